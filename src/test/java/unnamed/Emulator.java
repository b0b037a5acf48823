package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game's MIDlet in MicroEmulator's headless mode, once per test JVM, and drives it
 * with key presses while its own loop runs.
 */
final class Emulator {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static Game canvas = null;

    static void start() {
        if (canvas == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.mop.mopplayer.GameMIDlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Game, 100);
            canvas = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            waitFor(() -> Game.menuScreen != null, 100);
        }
    }

    /**
     * Starts the MIDlet if it is not running, and brings it back to the main menu.
     */
    static void menu() {
        start();
        if (Game.gameScreen != null) {
            Game.setScreen(2);
            waitFor(() -> Game.menuScreen != null, 50);
        }
        if (MenuScreen.screenState != -1) {
            tap(RIGHT_SOFT);
        }
        waitForMenu();
    }

    /**
     * Waits for n ticks of the game loop.
     */
    static void waitTicks(int n) {
        for (int i = 0; i < n; i++) {
            int frame = Game.frameCount;
            long end = System.currentTimeMillis() + 5000;
            while (Game.frameCount == frame && System.currentTimeMillis() < end) {
                sleep();
            }
        }
    }

    /**
     * Waits up to ticks ticks for the condition, checking it after every tick; fails on time out.
     */
    static void waitFor(BooleanSupplier condition, int ticks) {
        assertTrue("timed out", poll(condition, ticks));
    }

    static boolean poll(BooleanSupplier condition, int ticks) {
        for (int i = 0; i < ticks; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            waitTicks(1);
        }
        return condition.getAsBoolean();
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        canvas.keyReleased(keyCode);
    }

    /**
     * Holds a key down for the given ticks, then lets it go.
     */
    static void hold(int keyCode, int ticks) {
        press(keyCode);
        waitTicks(ticks);
        release(keyCode);
        waitTicks(1);
    }

    static void tap(int keyCode) {
        hold(keyCode, 1);
    }

    /**
     * Waits for the menu's opening animation to end, when it starts to read keys.
     */
    static void waitForMenu() {
        waitFor(() -> Game.menuScreen != null && (Integer) get(MenuScreen.class, null, "phase") == 3, 400);
        waitTicks(1);
    }

    /**
     * Moves the menu's selection to item with the right key, then confirms it.
     */
    static void select(int item) {
        waitForMenu();
        while (selected() != item) {
            tap((item - selected() + 7) % 7 <= 3 ? RIGHT : LEFT);
            waitForMenu();
        }
        tap(FIRE);
    }

    static int selected() {
        return (Byte) get(MenuScreen.class, null, "selectedIndex");
    }

    /**
     * Pauses play and goes back to the menu with the right soft key.
     */
    static void backToMenu() {
        tap(RIGHT_SOFT);
        tap(RIGHT_SOFT);
        waitFor(() -> Game.menuScreen != null, 50);
    }

    /**
     * Starts a level with the given lives, as the menu does, skips its opening animation and
     * waits for the player to land.
     */
    static GameScreen play(int level, int lives) {
        waitTicks(1);
        GameScreen.levelIndex = level;
        GameScreen.lives = lives;
        Game.setScreen(6);
        return skipIntro();
    }

    /**
     * Waits for the play screen, skips its opening animation and waits for the player to land.
     */
    static GameScreen skipIntro() {
        waitFor(() -> Game.gameScreen != null && GameScreen.state == 0, 100);
        Game.gameScreen.setState(2);
        waitFor(() -> player().vars[1] == 1, 50);
        return Game.gameScreen;
    }

    /**
     * Puts the player at x, y between two ticks.
     */
    static void place(int x, int y) {
        waitTicks(1);
        player().setPosition(x, y);
        waitTicks(1);
    }

    /**
     * Makes the player full, as after swallowing, and spits it out.
     */
    static void spit() {
        player().home[0] = 2;
        player().vars[2] = 1;
        tap('5');
    }

    /**
     * Turns the player to face right (facing 0) or left (2) with a short walk.
     */
    static void face(int facing) {
        if (player().facing != facing) {
            hold(facing == 0 ? RIGHT : LEFT, 2);
        }
    }

    static Actor[] actors() {
        return (Actor[]) get(GameScreen.class, Game.gameScreen, "actors");
    }

    static Camera camera() {
        return ((Camera[]) get(GameScreen.class, Game.gameScreen, "cameras"))[0];
    }

    static Actor player() {
        return actors()[0];
    }

    /**
     * The actor of kind nearest the player.
     */
    static Actor nearest(int kind) {
        Actor found = null;
        for (Actor actor : actors()) {
            if (actor.kind == kind && (found == null || Math.abs(actor.x - player().x) < Math.abs(found.x - player().x))) {
                found = actor;
            }
        }
        return found;
    }

    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
