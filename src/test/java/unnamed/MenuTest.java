package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

public class MenuTest {
    /**
     * Ends level 1 with '#' after the given seconds of play.
     */
    private static void finishLevelOne(int seconds) {
        play(0, 3);
        Game.gameScreen.elapsedTicks = seconds * 14;
        tap('#');
        waitFor(() -> GameScreen.levelIndex == 1, 100);
        skipIntro();
        backToMenu();
    }

    @Test
    public void recordsKeepTheBestTimeOfEachLevel() {
        start();
        finishLevelOne(50);
        select(3);
        assertEquals(3, MenuScreen.screenState);
        assertEquals(50, GameScreen.bestTimes[0]);
        assertEquals(0, GameScreen.bestTimes[1]);
        tap(RIGHT_SOFT);

        finishLevelOne(80);
        select(3);
        assertEquals(50, GameScreen.bestTimes[0]);
    }
}
