/*
 * Menu tests run through the shared emulator. They select items by index, read the menu's private
 * fields by reflection, and check settings and records after a reload from the in-memory record
 * store.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class MenuTest {
    /**
     * Ends level 1 with '#' after the given seconds of play.
     */
    private static void finishLevelOne(int seconds) {
        play(0, 3);
        // Play time is kept in ticks at 14 per second, so 50 seconds is 700 ticks; '#' then ends
        // the level.
        Game.gameScreen.elapsedTicks = seconds * 14;
        tap('#');
        waitFor(() -> GameScreen.levelIndex == 1, 100);
        skipIntro();
        backToMenu();
    }

    @Test
    public void recordsKeepTheBestTimeOfEachLevel() {
        menu();
        finishLevelOne(50);
        select(3);
        assertEquals(3, MenuScreen.screenState);
        assertEquals(50, GameScreen.bestTimes[0]);
        assertEquals(0, GameScreen.bestTimes[1]);
        tap(RIGHT_SOFT);

        finishLevelOne(80);
        select(3);
        // The slower 80-second run must not replace the stored 50.
        assertEquals(50, GameScreen.bestTimes[0]);
    }

    @Test
    public void selectionWrapsAndConfirmOpensTheItem() {
        menu();
        int first = selected();
        // first + 1 taps of LEFT wrap the seven items from first past 0 to 6; for example, from 0
        // a single tap gives 6.
        for (int i = 1; i <= first + 1; i++) {
            tap(LEFT);
            waitForMenu();
        }
        assertEquals(6, selected());
        // Two RIGHT taps from 6 wrap through 0 to 1, and one LEFT brings the selection back to 0,
        // which starts level 0 with 3 lives.
        tap(RIGHT);
        waitForMenu();
        tap(RIGHT);
        waitForMenu();
        assertEquals(1, selected());
        tap(LEFT);
        waitForMenu();
        tap(FIRE);
        skipIntro();
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(3, GameScreen.lives);
    }

    @Test
    public void soundToggleIsSaved() {
        menu();
        select(2);
        assertEquals(2, MenuScreen.screenState);
        boolean on = MenuScreen.soundOn;
        tap(LEFT_SOFT);
        assertEquals(!on, MenuScreen.soundOn);
        // Writing a junk value and then reloading shows that toggling the sound saved setting 0.
        Game.writeSetting(0, 7);
        Game.loadData();
        assertEquals(on ? 1 : 0, Game.readSetting(0));
        tap(LEFT_SOFT);
        assertEquals(on, MenuScreen.soundOn);
        tap(RIGHT_SOFT);
        assertEquals(-1, MenuScreen.screenState);
    }

    @Test
    public void helpScrollsWithinItsLines() {
        menu();
        select(4);
        ScrollMenu text = (ScrollMenu) get(MenuScreen.class, Game.menuScreen, "menu");
        assertTrue(text.lines.length > 12);
        assertTrue(text.visibleLines < text.lines.length);
        tap(UP);
        assertEquals(0, text.scrollLine);
        tap('8');
        tap(DOWN);
        assertEquals(2, text.scrollLine);
        for (int i = 0; i < text.lines.length; i++) {
            tap(DOWN);
        }
        assertEquals(text.lines.length - text.visibleLines, text.scrollLine);
        tap('2');
        assertEquals(text.lines.length - text.visibleLines - 1, text.scrollLine);
        tap(RIGHT_SOFT);
        assertEquals(-1, MenuScreen.screenState);

        select(5);
        assertEquals(0, text.scrollLine);
        assertTrue(text.lines.length >= 5);
        assertFalse(text.lines[0].equals(text.lines[1]));
    }
}
