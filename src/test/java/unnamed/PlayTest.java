/*
 * Play tests drive the running MIDlet through the shared emulator. Each starts a level from the
 * menu and then checks movement, the camera, player states, lives and saved progress. Key codes
 * '1', '2', '4', '5', '6', '0' and '#' go to the canvas like the arrow keys, and results are read
 * from actor fields after waiting whole ticks.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class PlayTest {
    @Test
    public void newGameStartsLevelOneAndContinueTheSavedLevel() {
        menu();
        select(0);
        skipIntro();
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(3, GameScreen.lives);
        // '#' ends the current level and moves on to the next one.
        tap('#');
        waitFor(() -> GameScreen.levelIndex == 1, 100);
        skipIntro();
        GameScreen.lives = 2;
        // Setting 3 is cleared before backToMenu, so the Continue item can only restore level 1
        // and 2 lives if leaving play saved them.
        Game.writeSetting(3, 0);
        backToMenu();
        select(1);
        skipIntro();
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(2, GameScreen.lives);
    }

    @Test
    public void walkingMovesThePlayerAndTheCameraFollows() {
        menu();
        play(0, 3);
        Camera camera = camera();
        int x = player().x;
        // Holding RIGHT for 25 ticks moves the player more than 100 pixels, enough to scroll the
        // camera off 0 while keeping the player inside its view.
        hold(RIGHT, 25);
        assertTrue(player().x > x + 100);
        assertEquals(0, player().facing);
        assertTrue(camera.x > 0);
        assertTrue(player().x > camera.x && player().x < camera.x + camera.width);
        x = player().x;
        hold('4', 5);
        assertTrue(player().x < x);
        assertEquals(2, player().facing);
    }

    @Test
    public void aJumpRisesAndLandsOnTheFloor() {
        menu();
        play(0, 3);
        int floor = player().y;
        tap('1');
        waitFor(() -> player().y < floor - 40, 10);
        waitFor(() -> player().y == floor && player().vars[1] == 1, 30);
    }

    @Test
    public void takeOffAndFly() {
        menu();
        play(0, 3);
        tap('2');
        // tap waits one tick, so vars[1] is already 4 after a single '2'.
        assertEquals(4, player().vars[1]);
        int y = player().y;
        hold('2', 8);
        assertTrue(player().y < y - 30);
        int x = player().x;
        hold('6', 6);
        assertTrue(player().x > x);
        // '5' ends the flight, and the player must come back to vars[1] 1 with zero velocity.
        tap('5');
        waitFor(() -> player().vars[1] == 1 && player().velocity == 0, 60);
    }

    @Test
    public void swallowAWalkerAndSpitItAtTheNext() {
        menu();
        play(4, 3);
        Actor walker = nearest(13);
        face(0);
        // Waiting until the walker faces left, toward the right-facing player, makes it walk into
        // range of the inhale from 55 pixels away.
        waitFor(() -> walker.facing == 2, 40);
        place(walker.x - 55, 150);
        tap('5');
        waitFor(() -> player().home[0] == 2, 10);
        assertFalse(walker.enabled);
        waitFor(() -> player().vars[0] == 4, 10);
        place(1045, 150);
        Actor next = nearest(13);
        assertTrue(next != walker);
        face(0);
        waitFor(() -> next.facing == 0, 60);
        place(1045, 150);
        tap('5');
        waitFor(() -> next.vars[0] == 2, 10);
        assertFalse(next.drawn);
        // knocked away, it is removed and sleeps until it can come back at its home
        int bottom = ((TileLayer[]) get(GameScreen.class, Game.gameScreen, "tileLayers"))[0].height();
        waitFor(() -> !next.enabled && !next.awake, 15);
        assertTrue(next.y < bottom);
    }

    /**
     * Puts the player where the walker walks into it on the next tick.
     */
    private static void meet(Actor walker) {
        // The gap of 24 pixels in the walker's facing direction makes the walker reach the player
        // on the next tick.
        waitTicks(1);
        player().setPosition(walker.facing == 0 ? walker.x + 24 : walker.x - 24, 150);
    }

    @Test
    public void hitsAndFallsCostLivesUntilGameOver() {
        menu();
        play(0, 2);
        Actor walker = nearest(13);
        meet(walker);
        waitFor(() -> player().vars[0] == 8, 3);
        assertEquals(1, player().vars[3]);
        int x = player().x;
        waitFor(() -> player().vars[0] != 8, 12);
        assertTrue(player().x != x);

        // the eighth hit kills and the player starts again at the level's start
        player().vars[3] = 7;
        meet(walker);
        waitFor(() -> player().vars[0] == 9, 3);
        assertEquals(1, GameScreen.lives);
        waitFor(() -> player().vars[1] == 1, 60);
        assertEquals(player().home[2], player().x);

        // a fall off the map costs the last life
        place(15 * 16 + 8, 150);
        waitFor(() -> GameScreen.state == 1, 60);
        assertEquals(0, GameScreen.lives);
        // Once lives reach 0, state 1 waits for '0', which goes back to the menu.
        tap('0');
        waitFor(() -> Game.menuScreen != null, 10);
    }

    @Test
    public void pauseStopsPlayAndTheMenuSavesTheGame() {
        menu();
        play(2, 2);
        tap(LEFT_SOFT);
        assertTrue(Game.paused);
        int ticks = Game.gameScreen.elapsedTicks;
        waitTicks(5);
        assertEquals(ticks, Game.gameScreen.elapsedTicks);
        tap(LEFT_SOFT);
        assertFalse(Game.paused);
        waitTicks(2);
        assertTrue(Game.gameScreen.elapsedTicks > ticks);

        Game.writeSetting(3, 0);
        backToMenu();
        // Both values are cleared after leaving play, so the reload proves that backToMenu stored
        // level 2 in setting 3 and in stat 11.
        Game.writeSetting(3, 0);
        Game.setStat(11, 0);
        Game.loadData();
        assertEquals(2, Game.readSetting(3));
        assertEquals(2, Game.getStat(11));
    }
}
