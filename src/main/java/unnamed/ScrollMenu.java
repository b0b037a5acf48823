/*
 * Wraps text into lines and shows a window of them that keys move one line at a time. setText
 * fills lines and sets visibleLines from GraphicsUtil's font, so GraphicsUtil.setFont must run
 * before it. update reads the keys Game latches each tick and keeps scrollLine within 0 to
 * lines.length - visibleLines. paint draws visibleLines lines from scrollLine and relies on that
 * range.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of text that scrolls by whole lines: UP or 2 scrolls up, DOWN or 8 scrolls down.
 */
public final class ScrollMenu {
    public String[] lines = new String[0];
    public int scrollLine = 0;
    /**
     * How many lines fit in the box, at most lines.length.
     */
    public int visibleLines = 0;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int textColor;
    private final int outlineColor;

    public ScrollMenu(int x, int y, int width, int height, int textColor, int outlineColor, int unusedA, int unusedB, boolean unusedC) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
    }

    /**
     * Splits the text at each '|' and wraps every part to the box width.
     */
    public void setText(String text) {
        Vector wrapped = new Vector();
        int start = 0;
        // Running i one past the end emits the last part, or the whole text when it has no '|'; an
        // empty part becomes an empty line.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '|') {
                String part = text.substring(start, i);
                int lineStart = 0;
                for (int end = 1; end <= part.length(); end++) {
                    // end > lineStart + 1 keeps at least one character per line, so a character
                    // wider than the box gets a line of its own instead of an empty line.
                    if (end > lineStart + 1 && GraphicsUtil.stringWidth(part.substring(lineStart, end)) > this.width) {
                        wrapped.addElement(part.substring(lineStart, end - 1));
                        lineStart = end - 1;
                    }
                }
                wrapped.addElement(part.substring(lineStart));
                start = i + 1;
            }
        }
        this.lines = new String[wrapped.size()];
        wrapped.copyInto(this.lines);
        // Example: fontHeight 14 gives a 16-pixel step, so a 100-pixel box shows 6 lines, or fewer
        // when the text is shorter.
        this.visibleLines = Math.min(this.height / lineStep(), this.lines.length);
        this.scrollLine = 0;
    }

    private static int lineStep() {
        return GraphicsUtil.fontHeight + 2;
    }

    public void update() {
        // 4100 is bits 12 and 2 (up, digit 2); 8448 below is bits 13 and 8 (down, digit 8).
        if (Game.isJustPressed(4100) && this.scrollLine > 0) {
            this.scrollLine--;
        }
        if (Game.isJustPressed(8448) && this.scrollLine < this.lines.length - this.visibleLines) {
            this.scrollLine++;
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < this.visibleLines; i++) {
            GraphicsUtil.drawString(g, this.lines[this.scrollLine + i], this.x, this.y + i * lineStep(), this.textColor, this.outlineColor, 0);
        }
    }
}
