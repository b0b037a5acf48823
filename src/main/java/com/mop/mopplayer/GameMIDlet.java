package com.mop.mopplayer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

/**
 * The MIDlet: creates the game canvas once, shows it full screen and runs its loop on a thread of
 * its own. The loop ends when exitRequested is set and then destroys the MIDlet.
 */
public final class GameMIDlet extends MIDlet {
    /**
     * Updates per second. Each screen sets its own rate when it is created.
     */
    public static int gameSpeed = 15;
    public static boolean exitRequested = false;
    private Game game = null;

    protected void startApp() {
        if (this.game == null) {
            this.game = new Game(this);
            this.game.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(this.game);
            new Thread(this.game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
