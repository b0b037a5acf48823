package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a music resource. Without a working sound device the player stays null and nothing plays.
 */
public final class MidiPlayer {
    private Player player = null;

    /**
     * loopCount -1 loops for ever.
     */
    public MidiPlayer(String resource, String mimeType, int loopCount) {
        try {
            this.player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream(resource), mimeType);
            this.player.realize();
            this.player.setLoopCount(loopCount);
        } catch (Exception e) {
            this.player = null;
        }
    }

    public void play() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e) {
            this.player = null;
        }
    }

    /**
     * Stops the music and frees the player.
     */
    public void close() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
