/*
 * Starts the emulator, takes the nearest actor of kind 14 and checks that it adds a new actor of
 * kind 13. It then places the player 60 units left of it and spits until its vars[0] reaches 3,
 * after which level index 6 must follow.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class SpawnerTest {
    @Test
    public void spawnsWalkersAndBreaksUnderFoodHits() {
        start();
        play(5, 3);
        Actor spawner = nearest(14);
        int length = actors().length;
        waitFor(() -> actors().length > length, 80);
        assertEquals(13, actors()[length].kind);

        // the player, as if it had swallowed a walker, spits food at the spawner until it breaks
        int hits = 0;
        for (int tries = 0; tries < 30; tries++) {
            waitFor(() -> spawner.vars[0] != 1 && player().vars[1] == 1, 40);
            if (spawner.vars[0] == 3) {
                break;
            }
            assertTrue(spawner.vars[1] < 45);
            place(spawner.x - 60, 150);
            face(0);
            int damage = spawner.vars[1];
            spit();
            if (poll(() -> spawner.vars[1] > damage, 15)) {
                hits++;
            }
        }
        assertEquals(3, spawner.vars[0]);
        // Each counted hit must raise vars[1] by exactly 5, so eight hits give 40, still under the
        // bound of 45 checked before every spit.
        assertEquals(5 * hits, spawner.vars[1]);
        assertTrue(hits >= 8);
        waitFor(() -> GameScreen.levelIndex == 6, 120);
    }
}
