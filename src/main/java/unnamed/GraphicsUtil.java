package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text, images, resource packs and small number helpers. A pack is a resource holding named
 * entries: a big-endian short count, then per entry its UTF name, an int length and the bytes.
 */
public final class GraphicsUtil {
    public static Font font = null;
    public static int fontHeight = 0;
    private static final Random random = new Random();

    /**
     * Picks the system font of the given size (0 is medium).
     */
    public static void setFont(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        fontHeight = font.getHeight();
    }

    public static int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Draws text with its top-left at x, y in color, outlined one pixel round in outlineColor.
     * Both colours are ARGB; the alpha byte is ignored.
     */
    public static void drawString(Graphics g, String text, int x, int y, int color, int outlineColor, int flags) {
        g.setFont(font);
        g.setColor(outlineColor & 0xFFFFFF);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color & 0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The entry names of a pack, in the order they are stored.
     */
    public static String[] listEntries(String pak) {
        try {
            DataInputStream in = openPack(pak);
            String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
                in.skipBytes(in.readInt());
            }
            in.close();
            return names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /**
     * The bytes of a pack entry, or null when the pack has no entry of that name.
     */
    public static byte[] readEntry(String pak, String name) {
        try {
            DataInputStream in = openPack(pak);
            for (int count = in.readShort(); count > 0; count--) {
                String entry = in.readUTF();
                int length = in.readInt();
                if (entry.equals(name)) {
                    byte[] data = new byte[length];
                    in.readFully(data);
                    in.close();
                    return data;
                }
                in.skipBytes(length);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static DataInputStream openPack(String pak) throws IOException {
        InputStream stream = GraphicsUtil.class.getResourceAsStream(pak);
        if (stream == null) {
            throw new IOException(pak);
        }
        return new DataInputStream(stream);
    }

    public static Image loadImage(String pak, String name) {
        byte[] data = readEntry(pak, name);
        return Image.createImage(data, 0, data.length);
    }

    public static Image loadImageFile(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(path);
        }
    }

    /**
     * A copy of the first len ints of a, followed by extra zeroed slots.
     */
    public static int[] growInts(int[] a, int len, int extra) {
        int[] grown = new int[len + extra];
        System.arraycopy(a, 0, grown, 0, len);
        return grown;
    }

    public static int isqrt(int n) {
        return (int) Math.sqrt(n);
    }

    /**
     * A non-negative random int.
     */
    public static int randomInt() {
        return random.nextInt() >>> 1;
    }
}
