/*
 * Confirms that choosing menu item 6 ends the game's MIDlet and sets its exit flag, using the
 * shared emulator helpers to start and drive the menu.
 */
package unnamed;

import com.mop.mopplayer.GameMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class ExitTest {
    @Test
    public void theLastItemEndsTheMidlet() {
        start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        select(6);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet), 50);
        assertTrue(GameMIDlet.exitRequested);
    }
}
