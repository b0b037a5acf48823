package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames, each a region of an image. Regions are cut from the current image, which addImage
 * replaces. frameCount is the count the owner asked for; the storage grows past it as needed.
 */
public final class FrameAnimation {
    public final int frameCount;
    private Image image;
    private Image[] images;
    private int[] regions;
    private int size = 0;

    public FrameAnimation(Image image, int count) {
        this.image = image;
        this.frameCount = count;
        this.images = new Image[Math.max(count, 1)];
        this.regions = new int[this.images.length * 4];
    }

    public void addImage(Image image) {
        this.image = image;
    }

    /**
     * Adds a frame of the whole current image.
     */
    public void build() {
        addRegion(0, 0, this.image.getWidth(), this.image.getHeight());
    }

    public void addRegion(int x, int y, int width, int height) {
        if (this.size == this.images.length) {
            Image[] images = new Image[this.size * 2];
            System.arraycopy(this.images, 0, images, 0, this.size);
            this.images = images;
            this.regions = GraphicsUtil.growInts(this.regions, this.size * 4, this.size * 4);
        }
        this.images[this.size] = this.image;
        this.regions[this.size * 4] = x;
        this.regions[this.size * 4 + 1] = y;
        this.regions[this.size * 4 + 2] = width;
        this.regions[this.size * 4 + 3] = height;
        this.size++;
    }

    /**
     * Adds the cells of an area, row by row.
     */
    public void addRegionGrid(int x, int y, int width, int height, int cellWidth, int cellHeight) {
        for (int top = y; top + cellHeight <= y + height; top += cellHeight) {
            for (int left = x; left + cellWidth <= x + width; left += cellWidth) {
                addRegion(left, top, cellWidth, cellHeight);
            }
        }
    }

    public int width(int frame) {
        return this.regions[frame * 4 + 2];
    }

    public int height(int frame) {
        return this.regions[frame * 4 + 3];
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {
        drawFrame(g, frame, x, y, Sprite.TRANS_NONE);
    }

    void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        g.drawRegion(this.images[frame], this.regions[frame * 4], this.regions[frame * 4 + 1], width(frame), height(frame), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws text with one frame per character, frame char - firstChar, advance pixels apart.
     */
    public void drawText(Graphics g, char firstChar, int unusedA, String text, int x, int y, int advance, int unusedB, int anchor) {
        for (int i = 0; i < text.length(); i++) {
            drawFrame(g, text.charAt(i) - firstChar, x + i * advance, y);
        }
    }
}
