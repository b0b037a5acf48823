package unnamed;

import com.mop.mopplayer.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas. Its loop runs one tick every 1000 / gameSpeed ms: it latches the keys, updates
 * the current screen and paints it. It also switches between the menu (screen 2) and the play
 * screen (screen 6), and keeps the saved settings and stats in a record store.
 */
public final class Game extends Canvas implements Runnable {
    public static final int screenWidth = 176;
    public static final int screenHeight = 208;
    /**
     * The area the play screen may use for its view.
     */
    public static final int areaLeft = 0;
    public static final int areaTop = 0;
    public static final int areaRight = screenWidth;
    public static final int areaBottom = screenHeight;
    public static int frameCount = 0;
    public static boolean paintEnabled = false;
    public static boolean updateEnabled = false;
    public static boolean inputEnabled = false;
    public static boolean paused = false;
    /**
     * The current screen: one of the two is set, the other is null.
     */
    static MenuScreen menuScreen = null;
    static GameScreen gameScreen = null;
    /**
     * The screen to switch to at the start of the next tick, or 0.
     */
    private static int nextScreen = 0;
    private static Graphics graphics = null;
    /**
     * Key bits: 0-9 digit keys, 10 '*', 11 '#', 12 up, 13 down, 14 left, 15 right, 16 left soft
     * key, 17 right soft key, 18 fire, 20 pointer. The first three are written by the key events,
     * the last three are latched from them once a tick.
     */
    private static int keysDown = 0;
    private static int keysWentDown = 0;
    private static int keysWentUp = 0;
    private static int justPressed = 0;
    private static int pressed = 0;
    private static int released = 0;
    private static final String storeName = "save";
    /**
     * Settings: slot 0 sound (1 off), slot 3 highest level reached. Stats: slots 1 to 7 best
     * seconds per level, slot 11 lives.
     */
    private static int[] settings = new int[4];
    private static int[] stats = new int[12];
    private final MIDlet midlet;

    public Game(MIDlet midlet) {
        this.midlet = midlet;
        loadData();
        setScreen(2);
    }

    public void run() {
        while (!GameMIDlet.exitRequested) {
            long start = System.currentTimeMillis();
            tick();
            long wait = 1000 / GameMIDlet.gameSpeed - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                break;
            }
        }
        paintEnabled = updateEnabled = inputEnabled = false;
        releaseScreen();
        this.midlet.notifyDestroyed();
    }

    private void tick() {
        if (nextScreen != 0) {
            releaseScreen();
            if (nextScreen == 2) {
                menuScreen = new MenuScreen();
            } else {
                gameScreen = new GameScreen();
            }
            nextScreen = 0;
        }
        if (inputEnabled) {
            synchronized (Game.class) {
                justPressed = keysWentDown;
                released = keysWentUp;
                pressed = keysDown | keysWentDown;
                keysWentDown = keysWentUp = 0;
            }
        }
        if (updateEnabled) {
            if (menuScreen != null) {
                menuScreen.update();
            } else {
                gameScreen.update();
            }
        }
        frameCount++;
        repaint();
        serviceRepaints();
    }

    private static void releaseScreen() {
        paintEnabled = false;
        if (menuScreen != null) {
            menuScreen.release();
            menuScreen = null;
        }
        if (gameScreen != null) {
            gameScreen.release();
            gameScreen = null;
        }
    }

    /**
     * Asks for screen 2 (the menu) or 6 (play). The switch happens once the running update has
     * returned: the old screen is released and the new one is created.
     */
    public static void setScreen(int id) {
        nextScreen = id;
    }

    protected void paint(Graphics g) {
        graphics = g;
        if (paintEnabled) {
            if (menuScreen != null) {
                menuScreen.paint(g);
            } else if (gameScreen != null) {
                gameScreen.paint(g);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        keyChanged(keyBit(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        keyChanged(keyBit(keyCode), false);
    }

    protected void pointerPressed(int x, int y) {
        keyChanged(20, true);
    }

    protected void pointerReleased(int x, int y) {
        keyChanged(20, false);
    }

    private static synchronized void keyChanged(int bit, boolean down) {
        if (bit < 0) {
            return;
        }
        if (down) {
            keysDown |= 1 << bit;
            keysWentDown |= 1 << bit;
        } else {
            keysDown &= ~(1 << bit);
            keysWentUp |= 1 << bit;
        }
    }

    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 10;
            case KEY_POUND:
                return 11;
            case -6:
                return 16;
            case -7:
                return 17;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 12;
            case DOWN:
                return 13;
            case LEFT:
                return 14;
            case RIGHT:
                return 15;
            case FIRE:
                return 18;
            default:
                return -1;
        }
    }

    /**
     * A key of mask went down since the last tick; -1 asks for any key.
     */
    public static boolean isJustPressed(int mask) {
        return (justPressed & mask) != 0;
    }

    /**
     * A key of mask is down in this tick.
     */
    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /**
     * A key of mask went up since the last tick.
     */
    public static boolean isReleased(int mask) {
        return (released & mask) != 0;
    }

    /**
     * The pointer is down in this tick.
     */
    public static boolean touchActive() {
        return isPressed(1 << 20);
    }

    public static void clearScreen(int color) {
        resetClip();
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void resetClip() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void useFont() {
        graphics.setFont(GraphicsUtil.font);
    }

    public static int readSetting(int slot) {
        return settings[slot];
    }

    public static void writeSetting(int slot, int value) {
        settings[slot] = value;
    }

    public static int getStat(int slot) {
        return stats[slot];
    }

    public static void setStat(int slot, int value) {
        stats[slot] = value;
    }

    static void loadData() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < settings.length; i++) {
                    settings[i] = in.readInt();
                }
                for (int i = 0; i < stats.length; i++) {
                    stats[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the settings and stats to the record store, where the next start reads them.
     */
    public static void saveData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < settings.length; i++) {
                out.writeInt(settings[i]);
            }
            for (int i = 0; i < stats.length; i++) {
                out.writeInt(stats[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
