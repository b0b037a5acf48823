/*
 * Level tests run through the shared emulator, which keeps one MIDlet alive across tests, so each
 * test first calls menu() to get back to the main menu. Each then starts a level with play(level,
 * lives) and finds actors by kind with nearest. It moves the player with place, which acts between
 * two ticks, and waits on actor fields or the screen's static state instead of fixed delays.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class LevelTest {
    @Test
    public void inhalingPullsAnItemIn() {
        menu();
        play(0, 3);
        face(0);
        // face(0) turns the player right first, but the check only limits how far the item can be
        // to the right, at 60 pixels.
        Actor coin = nearest(20);
        int x = coin.x;
        assertTrue(coin.x - player().x < 60);
        tap('5');
        // The pull shows as the item's x dropping below its start within 4 ticks, toward the
        // right-facing player; then it must be disabled and counted once.
        waitFor(() -> coin.x < x, 4);
        waitFor(() -> !coin.enabled, 10);
        assertEquals(1, Game.gameScreen.collectedCount);
    }

    @Test
    public void collectingEveryItemOpensTheDoorToTheNextLevel() {
        menu();
        GameScreen screen = play(0, 3);
        Actor door = nearest(10);
        Actor last = null;
        // Kind-20 actors are visited in array order, and the player is placed on each one before
        // the current one, so the last is left and the door can be checked while one item remains.
        for (Actor item : actors()) {
            if (item.kind == 20) {
                if (last != null) {
                    place(last.x, last.y);
                    // A new final local is needed because the lambda cannot capture last, which
                    // the loop reassigns.
                    Actor taken = last;
                    waitFor(() -> !taken.enabled, 3);
                }
                last = item;
            }
        }
        assertEquals(screen.coinCount - 1, screen.collectedCount);
        assertFalse(door.enabled);
        place(last.x, last.y);
        waitFor(() -> screen.collectedCount == screen.coinCount, 3);
        // The door must be enabled with vars[0] above 16 before the player is placed at an offset
        // of 6, 20 from it.
        waitFor(() -> door.vars[0] > 16 && door.enabled, 30);
        place(door.x + 6, door.y + 20);
        waitFor(() -> GameScreen.state == 3, 3);
        waitFor(() -> GameScreen.levelIndex == 1, 40);
        // The stored best time is elapsed ticks divided by 14, so 700 ticks are kept as 50.
        assertEquals(screen.elapsedTicks / 14, GameScreen.bestTimes[0]);
        skipIntro();
        // skipIntro returns Game.gameScreen, which must be a new object for level 1.
        assertTrue(Game.gameScreen != screen);
    }

    @Test
    public void buttonsSwitchTheirBeams() {
        menu();
        play(2, 3);
        Actor button = nearest(4);
        Actor stone = nearest(11);
        Actor beam = nearest(41);
        // Standing at the button's x at height 150 hides the beam; 60 pixels to the left it shows
        // again within 3 ticks.
        place(button.x, 150);
        waitFor(() -> !beam.drawn, 10);
        place(button.x - 60, 150);
        waitFor(() -> beam.drawn, 3);

        // a stone pulled onto the button keeps it down
        face(0);
        place(button.x + 2, 150);
        // Up to three inhales, each waiting for vars[1] to return to 1, until the kind-11 actor is
        // no more than 8 pixels right of the button.
        for (int i = 0; i < 3 && stone.x > button.x + 8; i++) {
            tap('5');
            waitFor(() -> player().vars[1] == 1, 10);
        }
        // With the player away from the button, the beam stays hidden for 3 more ticks and
        // button.vars[0] is 2, so the pulled stone holds it down.
        place(beam.x - 30, 150);
        waitFor(() -> !beam.drawn, 10);
        waitTicks(3);
        assertFalse(beam.drawn);
        assertEquals(2, button.vars[0]);
        place(beam.x + 30, 150);
        assertEquals(3, GameScreen.lives);

        // walking into a beam that is on costs a life, and play goes on from the start
        Actor other = nearest(44);
        assertTrue(other.drawn);
        place(other.x - 40, 150);
        press(RIGHT);
        // Holding RIGHT walks into the shown kind-44 beam. The test checks that the player enters
        // vars[0] 9, loses one life once vars[1] is back to 1, and ends up more than 200 pixels
        // left of that beam.
        waitFor(() -> player().vars[0] == 9, 10);
        waitFor(() -> player().vars[1] == 1, 60);
        release(RIGHT);
        assertEquals(2, GameScreen.lives);
        assertTrue(player().x < other.x - 200);
    }

    @Test
    public void theBossFallsToAProjectileAndEndsTheLastLevel() {
        menu();
        play(6, 3);
        Actor boss = nearest(1);
        place(440, 102);
        face(0);
        // The spit is fired only once the boss's x is inside the camera's right edge.
        waitFor(() -> camera().x + camera().width > boss.x, 40);
        spit();
        waitFor(() -> boss.vars[0] == 1, 10);
        waitFor(() -> boss.vars[0] == 3, 30);
        place(boss.x - 10, 150);
        waitFor(() -> GameScreen.state == 3, 3);
        waitFor(() -> GameScreen.levelIndex == 0, 40);
    }

    @Test
    public void theSpiderClimbsAndTheBeaPatrols() {
        menu();
        play(3, 3);
        Actor spider = nearest(3);
        int top = spider.y;
        // The spider must get down to y 140 and then climb back to within 3 pixels of its starting
        // y.
        waitFor(() -> spider.y >= 140, 40);
        waitFor(() -> spider.y <= top + 3, 40);

        play(1, 3);
        Actor bea = nearest(2);
        int left = bea.home[0];
        int right = bea.home[2];
        waitFor(() -> bea.facing == 2, 40);
        waitFor(() -> bea.facing == 0, 40);
        // The patrol bounds are the bea's home[0] and home[2], with 6 pixels of slack, checked on
        // each of 40 ticks after it has turned both ways.
        for (int i = 0; i < 40; i++) {
            waitTicks(1);
            assertTrue(bea.x >= left - 6 && bea.x <= right + 6);
        }
    }

    @Test
    public void fishGoAwayWhenTouchedAndFallOnTheSpawnersMap() {
        menu();
        play(1, 3);
        Actor fish = nearest(21);
        place(fish.x, fish.y);
        waitFor(() -> !fish.enabled, 3);
        // vars[3] staying 0 shows that touching the fish did not count as a hit.
        assertEquals(0, player().vars[3]);

        play(5, 3);
        // x 62 * 16 is 992, the left edge of column 62.
        place(62 * 16, 150);
        Actor falling = nearest(21);
        waitFor(() -> falling.y > 100 && falling.vars[0] == 1, 100);
        assertEquals(8, player().vars[0]);
    }

    @Test
    public void theHedgehogCannotBeSwallowedButAProjectileKnocksItAway() {
        menu();
        play(3, 3);
        Actor hedgehog = nearest(15);
        face(0);
        waitFor(() -> hedgehog.facing == 0, 80);
        place(hedgehog.x - 50, 150);
        tap('5');
        waitFor(() -> player().vars[1] == 1, 10);
        // home[0] not being 2 means the player is not full after inhaling, so the hedgehog was not
        // swallowed.
        assertFalse(player().home[0] == 2);
        assertTrue(hedgehog.enabled);
        place(hedgehog.x - 50, 150);
        spit();
        waitFor(() -> hedgehog.vars[0] == 2, 10);
        waitFor(() -> !hedgehog.enabled, 20);
    }
}
