package unnamed;

/**
 * A view of a tile layer. x, y is the world position of its top-left corner; left, top is where it
 * sits on the screen.
 */
public final class Camera {
    public int x = 0;
    public int y = 0;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    /**
     * How far the view sits below the top band, when a map shorter than the view is centred.
     * drawMarker and playEffect in GameScreen add it when they turn a world y into a screen y.
     */
    public final short extraTop;

    public Camera(int left, int top, int width, int height, int bandLeft, int bandTop, int unusedA, boolean unusedB) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.extraTop = (short) (top - bandTop);
    }
}
