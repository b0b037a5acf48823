/*
 * Fires on the menu, then checks that the game screen starts at level 0 in state 0, reaches state
 * 2 with coins present, and moves the player right while RIGHT is held.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class StartTest {
    @Test
    public void menuStartsTheFirstLevel() {
        start();
        waitForMenu();
        tap(FIRE);
        waitFor(() -> Game.gameScreen != null, 50);
        assertEquals(0, GameScreen.state);
        assertEquals(0, GameScreen.levelIndex);
        // the opening animation hands over to play
        waitFor(() -> GameScreen.state == 2, 400);
        assertTrue(Game.gameScreen.coinCount > 0);
        int x = player().x;
        hold(RIGHT, 6);
        assertTrue(player().x > x);
    }
}
