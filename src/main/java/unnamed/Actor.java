package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A game object drawn from parts of a FrameAnimation. A part is one region at an offset; a frame
 * is a list of parts (a frame that was never defined is part i alone); a sequence is a list of
 * frames. Boxes are rectangles relative to x, y, mirrored inside width when facing is 2.
 */
public final class Actor {
    public int x = 0;
    public int y = 0;
    /**
     * The size of the first part's region.
     */
    public int width = 0;
    public int height = 0;
    public int kind;
    /**
     * 0 faces right; 2 is mirrored and faces left.
     */
    public byte facing = 0;
    /**
     * The position in the current sequence, and that sequence.
     */
    public int frame = 0;
    public int currentAnim = 0;
    /**
     * Vertical speed in 1/256 pixel per tick.
     */
    public int velocity = 0;
    public int[] vars = null;
    public int[] counters = null;
    public int[] home = null;
    public int slope = 0;
    public int dirX = 0;
    public int dirY = 0;
    /**
     * enabled: painted. drawn: takes part in contacts. solid: stopped by solid tiles. awake: for
     * the update code.
     */
    public boolean enabled = true;
    public boolean drawn = true;
    public boolean solid = true;
    public boolean awake = true;
    private final FrameAnimation anim;
    /**
     * Per part: x offset, y offset, region.
     */
    private int[] parts;
    private int partCount = 0;
    private short[][] frames = new short[0][];
    private short[][] sequences = new short[0][];
    /**
     * Per box: type, x, y, width, height.
     */
    private int[] boxes;
    private int boxCount = 0;
    private int[] points = new int[0];

    public Actor(FrameAnimation anim, int kind, int partCapacity, int boxCapacity) {
        this.anim = anim;
        this.kind = kind;
        this.parts = new int[Math.max(partCapacity, 1) * 3];
        this.boxes = new int[Math.max(boxCapacity, 1) * 5];
    }

    /**
     * Adds a part: region of the animation drawn at dx, dy.
     */
    public void addFrame(int dx, int dy, int region, int flags) {
        if (this.partCount * 3 == this.parts.length) {
            this.parts = GraphicsUtil.growInts(this.parts, this.parts.length, this.parts.length);
        }
        this.parts[this.partCount * 3] = dx;
        this.parts[this.partCount * 3 + 1] = dy;
        this.parts[this.partCount * 3 + 2] = region;
        if (this.partCount == 0) {
            this.width = this.anim.width(region);
            this.height = this.anim.height(region);
        }
        this.partCount++;
    }

    /**
     * Makes frame index of the given parts.
     */
    public void defineAnim(int index, short[] frameParts) {
        if (index >= this.frames.length) {
            short[][] frames = new short[index + 1][];
            System.arraycopy(this.frames, 0, frames, 0, this.frames.length);
            this.frames = frames;
        }
        this.frames[index] = frameParts;
    }

    /**
     * Starts the sequence list at index with the given frames.
     */
    public void addAnim(int index, short[] sequence) {
        this.sequences = new short[index][];
        addSequence(sequence);
    }

    public void addSequence(short[] sequence) {
        short[][] sequences = new short[this.sequences.length + 1][];
        System.arraycopy(this.sequences, 0, sequences, 0, this.sequences.length);
        sequences[this.sequences.length] = sequence;
        this.sequences = sequences;
    }

    public void setAnim(int sequence, int frame) {
        this.currentAnim = sequence;
        this.frame = frame;
    }

    /**
     * Steps to the next frame, looping.
     */
    public void advance() {
        this.frame = (this.frame + 1) % this.sequences[this.currentAnim].length;
    }

    /**
     * Steps one frame toward the last without looping; true once the last frame was already
     * shown.
     */
    public boolean atFrameEnd() {
        if (this.frame < this.sequences[this.currentAnim].length - 1) {
            this.frame++;
            return false;
        }
        return true;
    }

    /**
     * Steps one frame back toward frame 0; true once frame 0 was already shown.
     */
    public boolean atFrameStart() {
        if (this.frame > 0) {
            this.frame--;
            return false;
        }
        return true;
    }

    /**
     * Starts the box list at index.
     */
    public void createBoxes(int index, int type, int x, int y, int width, int height) {
        this.boxCount = index;
        addBox(type, x, y, width, height);
    }

    public void addBox(int type, int x, int y, int width, int height) {
        if (this.boxCount * 5 == this.boxes.length) {
            this.boxes = GraphicsUtil.growInts(this.boxes, this.boxes.length, this.boxes.length);
        }
        int[] box = {type, x, y, width, height};
        System.arraycopy(box, 0, this.boxes, this.boxCount * 5, 5);
        this.boxCount++;
    }

    public void addPoint(int x, int y) {
        this.points = GraphicsUtil.growInts(this.points, this.points.length, 2);
        this.points[this.points.length - 2] = x;
        this.points[this.points.length - 1] = y;
    }

    int boxCount() {
        return this.boxCount;
    }

    int boxType(int box) {
        return this.boxes[box * 5];
    }

    /**
     * The box's left edge in the world, mirrored inside width when facing is 2.
     */
    int boxX(int box) {
        if (this.facing == 2) {
            return this.x + this.width - this.boxes[box * 5 + 1] - this.boxes[box * 5 + 3];
        }
        return this.x + this.boxes[box * 5 + 1];
    }

    int boxY(int box) {
        return this.y + this.boxes[box * 5 + 2];
    }

    int boxWidth(int box) {
        return this.boxes[box * 5 + 3];
    }

    int boxHeight(int box) {
        return this.boxes[box * 5 + 4];
    }

    /**
     * The two boxes overlap or touch at an edge. A box the actor does not have touches nothing.
     */
    public static boolean overlaps(Actor a, int boxA, Actor b, int boxB) {
        return boxA < a.boxCount && boxB < b.boxCount && a.boxX(boxA) <= b.boxX(boxB) + b.boxWidth(boxB) && b.boxX(boxB) <= a.boxX(boxA) + a.boxWidth(boxA)
                && a.boxY(boxA) <= b.boxY(boxB) + b.boxHeight(boxB) && b.boxY(boxB) <= a.boxY(boxA) + a.boxHeight(boxA);
    }

    /**
     * facing ^= b: setDirection(2) turns round.
     */
    public void setDirection(byte b) {
        this.facing ^= b;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public int centerX() {
        return this.x + (this.width >> 1);
    }

    public int centerY() {
        return this.y + (this.height >> 1);
    }

    /**
     * A copy with its own position, state and flags, sharing parts, frames and boxes.
     */
    public Actor copy() {
        Actor actor = new Actor(this.anim, this.kind, 1, 1);
        actor.parts = this.parts;
        actor.partCount = this.partCount;
        actor.frames = this.frames;
        actor.sequences = this.sequences;
        actor.boxes = this.boxes;
        actor.boxCount = this.boxCount;
        actor.points = this.points;
        actor.x = this.x;
        actor.y = this.y;
        actor.width = this.width;
        actor.height = this.height;
        actor.facing = this.facing;
        actor.frame = this.frame;
        actor.currentAnim = this.currentAnim;
        actor.velocity = this.velocity;
        actor.vars = copyOf(this.vars);
        actor.counters = copyOf(this.counters);
        actor.home = copyOf(this.home);
        actor.enabled = this.enabled;
        actor.drawn = this.drawn;
        actor.solid = this.solid;
        actor.awake = this.awake;
        return actor;
    }

    private static int[] copyOf(int[] values) {
        return values == null ? null : GraphicsUtil.growInts(values, values.length, 0);
    }

    /**
     * Draws the current frame at x, y.
     */
    public void paint(Graphics g) {
        paint(g, 0, 0);
    }

    /**
     * Draws the current frame at x + offsetX, y + offsetY.
     */
    void paint(Graphics g, int offsetX, int offsetY) {
        int frameIndex = this.sequences[this.currentAnim][this.frame];
        short[] frameParts = frameIndex < this.frames.length ? this.frames[frameIndex] : null;
        int count = frameParts == null ? 1 : frameParts.length;
        for (int i = 0; i < count; i++) {
            int part = (frameParts == null ? frameIndex : frameParts[i]) * 3;
            int region = this.parts[part + 2];
            int dx = this.parts[part];
            if (this.facing == 2) {
                dx = this.width - dx - this.anim.width(region);
            }
            this.anim.drawFrame(g, region, this.x + offsetX + dx, this.y + offsetY + this.parts[part + 1], this.facing == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }
    }
}
