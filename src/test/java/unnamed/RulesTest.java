/*
 * Unit tests of the game's building blocks: packs, frame animation, actor sequences and boxes, and
 * TileMap motion and sensing. Most tests build actors and a small map by hand without the
 * emulator, while the key and text tests start it for the canvas and fonts. The hand-made map has
 * 16-pixel cells, four across and four down, so the layer is 64 by 64 pixels.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public class RulesTest {
    /**
     * A 10 x 10 actor with one box of the given type.
     */
    private static Actor block(int x, int y, int type) {
        FrameAnimation anim = new FrameAnimation(null, 1);
        anim.addRegion(0, 0, 10, 10);
        Actor actor = new Actor(anim, 0, 1, 1);
        actor.addFrame(0, 0, 0, 0);
        // A single box of the given type covers the whole 10 by 10 region, so its box and frame
        // span x to x + 9.
        actor.createBoxes(0, type, 0, 0, 10, 10);
        actor.setPosition(x, y);
        return actor;
    }

    /**
     * Four by four cells: a kind-1 cell on the right of row 2, and a kind-2 floor in row 3.
     */
    private static TileMap map(Actor... actors) {
        // Row 2, column 3 is a kind-1 cell at pixels 48 to 63 across and 32 to 47 down; row 3 is a
        // kind-2 floor from y 48 to 63.
        short[][] kinds = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 1}, {2, 2, 2, 2}};
        short[][] none = new short[4][4];
        TileMap map = new TileMap();
        map.tileLayers = new TileLayer[]{new TileLayer(new FrameAnimation(null, 1), null, none, kinds, none, none, 16, 16, 0, 0, 16, 1, 5)};
        map.cameras = new Camera[]{new Camera(0, 16, 32, 32, 16, 16, 0, true)};
        map.actors = actors;
        return map;
    }

    @Test
    public void packsListTheirEntriesInOrder() {
        String[] names = GraphicsUtil.listEntries("/menu.pak");
        assertEquals(8, names.length);
        assertEquals("bg.png", names[0]);
        assertEquals("menuitem.png", names[7]);
        assertEquals(7, GraphicsUtil.listEntries("/MapData.pak").length);
        byte[] map = GraphicsUtil.readEntry("/MapData.pak", GraphicsUtil.listEntries("/MapData.pak")[0]);
        assertEquals(13, map[1]);
        // Asking a pack for a name it does not list returns null.
        assertNull(GraphicsUtil.readEntry("/menu.pak", "none.png"));
    }

    @Test
    public void frameAnimationKeepsItsCountWhileItGrows() {
        FrameAnimation anim = new FrameAnimation(null, 1);
        anim.addRegion(0, 0, 1, 1);
        anim.addRegionGrid(0, 16, 48, 32, 16, 16);
        // frameCount stays at 1 although regions were added; index 6 lies in the grid that was
        // added and has its 16 by 16 cell size.
        assertEquals(1, anim.frameCount);
        assertEquals(16, anim.width(6));
        assertEquals(16, anim.height(6));
    }

    @Test
    public void sequencesLoopOrStopAtTheirEnds() {
        Actor actor = block(0, 0, 3);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 0, 0, 0);
        actor.addAnim(0, new short[]{0, 1, 2});
        actor.addSequence(new short[]{0});
        actor.setAnim(0, 2);
        // After advance the frame is 0. atFrameEnd answers true only on its third call, leaving
        // frame 2, and atFrameStart then steps back the same way to 0. A one-frame sequence is at
        // its end at once.
        actor.advance();
        assertEquals(0, actor.frame);
        assertFalse(actor.atFrameEnd());
        assertFalse(actor.atFrameEnd());
        assertTrue(actor.atFrameEnd());
        assertEquals(2, actor.frame);
        assertFalse(actor.atFrameStart());
        assertFalse(actor.atFrameStart());
        assertTrue(actor.atFrameStart());
        assertEquals(0, actor.frame);
        actor.setAnim(1, 0);
        assertTrue(actor.atFrameEnd());
    }

    @Test
    public void boxesMirrorWhenFacingLeftAndTouchAtEdges() {
        FrameAnimation anim = new FrameAnimation(null, 1);
        anim.addRegion(0, 0, 20, 10);
        Actor actor = new Actor(anim, 0, 1, 1);
        actor.addFrame(0, 0, 0, 0);
        actor.createBoxes(0, 3, 2, 0, 5, 5);
        Actor left = block(-8, 0, 3);
        Actor right = block(15, 0, 3);
        // The left block spans -8 to 2 and the box starts at x 2, so sharing an edge counts as
        // overlap; facing left mirrors the box into the 20-pixel frame, at 13 to 18, which reaches
        // the right block at 15.
        assertTrue(Actor.overlaps(actor, 0, left, 0));
        assertFalse(Actor.overlaps(actor, 0, right, 0));
        actor.setDirection((byte) 2);
        assertFalse(Actor.overlaps(actor, 0, left, 0));
        assertTrue(Actor.overlaps(actor, 0, right, 0));
        assertFalse(Actor.overlaps(actor, 1, right, 0));
    }

    @Test
    public void solidActorsStopAtSolidCells() {
        Actor actor = block(20, 10, 3);
        Actor ghost = block(20, 10, 3);
        ghost.solid = false;
        TileMap map = map(actor, ghost);
        // Falling 30 from y 10 stops when the box bottom reaches 47, just above the floor at 48,
        // so y is 38. Moving right 20 then stops at x 38, where the box's right side meets the
        // kind-1 cell at 48.
        assertTrue(map.move(0, 0, 0, 30));
        assertEquals(38, actor.y);
        assertTrue(map.move(0, 0, 20, 0));
        assertEquals(38, actor.x);
        // probe grows the box by one pixel, so it reaches the kind-1 cell that stopped the move.
        assertTrue(map.probe(0, 0, 0, 1));
        // A non-solid actor moves the full 30 and 40 without checks and reports no stop.
        assertFalse(map.move(1, 0, 30, 40));
        assertEquals(50, ghost.x);
        assertEquals(50, ghost.y);
    }

    @Test
    public void senseFindsTheFloorAndWeight() {
        Actor actor = block(0, 37, 3);
        Actor weight = block(5, 30, 4);
        Actor other = block(5, 30, 3);
        TileMap map = map(actor, weight, other);
        // The box bottom is at 46: a reach of 1 ends at 47, above the floor, and a reach of 2
        // reaches row 3's kind-2 cells. Kind 1 is absent under columns 0 to 9.
        assertFalse(map.sense(0, 0, 1, -1, 0, -1));
        assertTrue(map.sense(0, 0, 2, -1, 0, -1));
        assertTrue(map.sense(0, 0, 2, 2, 0, -1));
        assertFalse(map.sense(0, 0, 2, 1, 0, -1));
        // Mode 2 matches the type-4 box of the weight at 5, 30, which overlaps the actor's box at
        // 0, 37; hiding the weight with drawn set to false removes the match.
        assertTrue(map.sense(0, 0, 0, 4, 0, 2));
        weight.drawn = false;
        assertFalse(map.sense(0, 0, 0, 4, 0, 2));
        assertTrue(map.touches(0, 0, 2, 0, -1));
    }

    @Test
    public void theCameraStaysInsideTheLayer() {
        TileMap map = map();
        // The clamp keeps x within 0 to 64 minus the camera width; 100 is cut to 32, so the camera
        // view is 32 wide.
        map.setCamera(0, 0, -10, -5);
        assertEquals(0, map.cameras[0].x);
        assertEquals(0, map.cameras[0].y);
        map.scrollBy(0, 0, 100, 100);
        assertEquals(32, map.cameras[0].x);
        assertEquals(32, map.cameras[0].y);
    }

    @Test
    public void keysArePressedOnceAndReleasedOnce() {
        start();
        // '9' maps to bit 9. isJustPressed and isReleased hold for a single tick, while isPressed
        // lasts until release; mask -1 covers every bit.
        int nine = 1 << 9;
        press('9');
        waitTicks(1);
        assertTrue(Game.isJustPressed(nine) && Game.isPressed(nine) && Game.isJustPressed(-1));
        waitTicks(1);
        assertFalse(Game.isJustPressed(nine));
        assertTrue(Game.isPressed(nine));
        release('9');
        waitTicks(1);
        assertTrue(Game.isReleased(nine));
        assertFalse(Game.isPressed(nine));
        waitTicks(1);
        assertFalse(Game.isReleased(nine));
    }

    @Test
    public void scrollTextWrapsToItsWidth() {
        start();
        GraphicsUtil.setFont(0);
        ScrollMenu text = new ScrollMenu(0, 0, 60, 3 * (GraphicsUtil.fontHeight + 2), -1, 0, 0, 0, false);
        String long_ = "abcdefghijklmnopqrstuvwxyz0123456789";
        // '|' breaks a line; the wrapped rest must keep every character in order, each line no
        // wider than 60.
        text.setText("ab|" + long_);
        assertEquals("ab", text.lines[0]);
        StringBuffer joined = new StringBuffer();
        for (int i = 1; i < text.lines.length; i++) {
            assertTrue(GraphicsUtil.stringWidth(text.lines[i]) <= 60);
            joined.append(text.lines[i]);
        }
        assertEquals(long_, joined.toString());
        assertEquals(3, text.visibleLines);
        text.setText("a");
        assertArrayEquals(new String[]{"a"}, text.lines);
        // visibleLines is capped by both the height, 3 lines, and the number of lines the text
        // has.
        assertEquals(1, text.visibleLines);
    }
}
