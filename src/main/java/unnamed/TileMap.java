package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level: tile layers seen through cameras, and the actors that move over them. Actors are
 * named by their index into actors. Tile kinds: 0 empty, 1 solid, 2 solid floor, 3 level exit.
 */
public final class TileMap {
    public Camera[] cameras = null;
    public TileLayer[] tileLayers = null;
    public Actor[] actors = null;
    public boolean scrolling = true;

    public void init() {
        for (int i = 0; i < this.cameras.length; i++) {
            setCamera(i, 0, 0, 0);
        }
    }

    /**
     * Moves the camera's view to x, y, kept inside the layer.
     */
    public void setCamera(int cam, int layer, int x, int y) {
        Camera camera = this.cameras[cam];
        camera.x = Math.max(0, Math.min(x, this.tileLayers[layer].width() - camera.width));
        camera.y = Math.max(0, Math.min(y, this.tileLayers[layer].height() - camera.height));
    }

    public void scrollBy(int cam, int layer, int dx, int dy) {
        setCamera(cam, layer, this.cameras[cam].x + dx, this.cameras[cam].y + dy);
    }

    /**
     * Draws the visible layers through camera cam, each cell's below frame and then its tile.
     */
    public void drawLayer(Graphics g, int cam) {
        Camera camera = this.cameras[cam];
        g.setClip(camera.left, camera.top, camera.width, camera.height);
        for (int i = 0; i < this.tileLayers.length; i++) {
            TileLayer layer = this.tileLayers[i];
            if (!layer.visible) {
                continue;
            }
            int lastRow = Math.min((camera.y + camera.height - 1) / layer.tileHeight, layer.tiles.length - 1);
            for (int row = camera.y / layer.tileHeight; row <= lastRow; row++) {
                int lastCol = Math.min((camera.x + camera.width - 1) / layer.tileWidth, layer.tiles[row].length - 1);
                for (int col = camera.x / layer.tileWidth; col <= lastCol; col++) {
                    int sx = camera.left + col * layer.tileWidth - camera.x;
                    int sy = camera.top + row * layer.tileHeight - camera.y;
                    if (layer.below[row][col] > 0) {
                        layer.sheet.drawFrame(g, layer.below[row][col], sx, sy);
                    }
                    if (layer.tiles[row][col] > 0) {
                        layer.sheet.drawFrame(g, layer.tiles[row][col], sx, sy);
                    }
                }
            }
        }
        Game.resetClip();
    }

    /**
     * Paints the enabled actors of list through camera cam, clipped to its view.
     */
    public void drawActors(Graphics g, int cam, Actor[] list) {
        Camera camera = this.cameras[cam];
        g.setClip(camera.left, camera.top, camera.width, camera.height);
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null && list[i].enabled) {
                list[i].paint(g, camera.left - camera.x, camera.top - camera.y);
            }
        }
        Game.resetClip();
    }

    /**
     * Moves actor i by dx, then by dy, a pixel at a time; a solid actor stops at solid cells (its
     * body box: box 1, or box 0 when it has one box). True when a cell stopped it.
     */
    public boolean move(int i, int layer, int dx, int dy) {
        Actor actor = this.actors[i];
        if (!actor.solid) {
            actor.moveBy(dx, dy);
            return false;
        }
        int box = actor.boxCount() > 1 ? 1 : 0;
        boolean stopped = slide(actor, box, layer, dx, 0);
        return slide(actor, box, layer, 0, dy) || stopped;
    }

    private boolean slide(Actor actor, int box, int layer, int dx, int dy) {
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        for (int step = Math.abs(dx + dy); step > 0; step--) {
            if (cellIn(layer, actor.boxX(box) + sx, actor.boxY(box) + sy, actor.boxWidth(box), actor.boxHeight(box), -1)) {
                return true;
            }
            actor.moveBy(sx, sy);
        }
        return false;
    }

    /**
     * The box of actor i, grown by a pixel on every side, touches a cell of kind.
     */
    public boolean probe(int i, int box, int layer, int kind) {
        Actor actor = this.actors[i];
        return cellIn(layer, actor.boxX(box) - 1, actor.boxY(box) - 1, actor.boxWidth(box) + 2, actor.boxHeight(box) + 2, kind);
    }

    /**
     * Mode -1: the box of actor i, reaching reach pixels further down, overlaps a cell of kind (-1
     * any solid kind). Mode 2: the box overlaps a box of type kind of another drawn actor.
     */
    public boolean sense(int i, int box, int reach, int kind, int layer, int mode) {
        Actor actor = this.actors[i];
        if (mode == 2) {
            for (int j = 0; j < this.actors.length; j++) {
                Actor other = this.actors[j];
                if (j == i || other == null || !other.drawn) {
                    continue;
                }
                for (int k = 0; k < other.boxCount(); k++) {
                    if (other.boxType(k) == kind && Actor.overlaps(actor, box, other, k)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return cellIn(layer, actor.boxX(box), actor.boxY(box), actor.boxWidth(box), actor.boxHeight(box) + reach, kind);
    }

    /**
     * Both actors take part in contacts and their boxes overlap.
     */
    public boolean touches(int a, int boxA, int b, int boxB, int unused) {
        return this.actors[a].drawn && this.actors[b].drawn && Actor.overlaps(this.actors[a], boxA, this.actors[b], boxB);
    }

    /**
     * A cell of kind (-1: kind 1 or 2) lies under the rectangle.
     */
    private boolean cellIn(int layer, int left, int top, int width, int height, int kind) {
        TileLayer tiles = this.tileLayers[layer];
        int right = left + width - 1;
        int bottom = top + height - 1;
        for (int py = top; ; py = Math.min(py + tiles.tileHeight, bottom)) {
            for (int px = left; ; px = Math.min(px + tiles.tileWidth, right)) {
                int cell = tiles.kindAt(px, py);
                if (kind == -1 ? cell == 1 || cell == 2 : cell == kind) {
                    return true;
                }
                if (px == right) {
                    break;
                }
            }
            if (py == bottom) {
                return false;
            }
        }
    }
}
