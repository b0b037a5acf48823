package unnamed;

/**
 * A grid of tiles, [row][col]: the sheet frame drawn in each cell, its collision kind, an extra
 * value and the frame drawn under the tile. Frame 0 is an empty cell.
 */
public final class TileLayer {
    public final FrameAnimation sheet;
    public final short[][] tiles;
    public final short[][] kinds;
    public final short[][] extra;
    public final short[][] below;
    public final int tileWidth;
    public final int tileHeight;
    public boolean visible = true;

    public TileLayer(FrameAnimation sheet, Object unusedA, short[][] tiles, short[][] kinds, short[][] extra, short[][] below,
                     int tileWidth, int tileHeight, int unusedB, int unusedC, int unusedD, int unusedE, int unusedF) {
        this.sheet = sheet;
        this.tiles = tiles;
        this.kinds = kinds;
        this.extra = extra;
        this.below = below;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public int width() {
        return this.tiles.length == 0 ? 0 : this.tiles[0].length * this.tileWidth;
    }

    public int height() {
        return this.tiles.length * this.tileHeight;
    }

    /**
     * The kind of the cell at a world point; 0 outside the grid.
     */
    int kindAt(int px, int py) {
        if (px < 0 || py < 0 || px >= width() || py >= height()) {
            return 0;
        }
        return this.kinds[py / this.tileHeight][px / this.tileWidth];
    }
}
