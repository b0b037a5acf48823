package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class LevelTest {
    @Test
    public void inhalingPullsAnItemIn() {
        start();
        play(0, 3);
        face(0);
        Actor coin = nearest(20);
        int x = coin.x;
        assertTrue(coin.x - player().x < 60);
        tap('5');
        waitFor(() -> coin.x < x, 4);
        waitFor(() -> !coin.enabled, 10);
        assertEquals(1, Game.gameScreen.killCount);
    }
}
