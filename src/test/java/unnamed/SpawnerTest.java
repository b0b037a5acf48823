package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

public class SpawnerTest {
    @Test
    public void spawnsWalkersAndFallsToEightFoodHits() {
        start();
        play(5, 3);
        Actor spawner = nearest(14);
        int length = actors().length;
        waitFor(() -> actors().length > length, 80);
        assertEquals(13, actors()[length].kind);

        // the player, as if it had swallowed a walker, spits food at the spawner until it breaks
        for (int tries = 0; tries < 30; tries++) {
            waitFor(() -> spawner.vars[0] != 1 && player().vars[1] == 1, 40);
            if (spawner.vars[0] == 3) {
                break;
            }
            place(spawner.x - 60);
            face(0);
            player().home[0] = 2;
            player().vars[2] = 1;
            tap('5');
            poll(() -> spawner.vars[0] != 0, 15);
        }
        assertEquals(3, spawner.vars[0]);
        assertEquals(40, spawner.vars[1]);
        waitFor(() -> GameScreen.levelIndex == 6, 120);
    }
}
