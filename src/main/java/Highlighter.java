import javax.microedition.lcdui.Graphics;

/** Draws the cursor box: an outer and an inner edge, and a fill when asked. */
public final class Highlighter {
    public static void draw(Graphics g, int x, int y, int w, int h, int outer, int inner, int fill, boolean filled) {
        if (filled) {
            g.setColor(fill);
            // The fill sits inside both 1 px edges, 2 px in on each side.
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
        }
        g.setColor(outer);
        // drawRect covers w+1 pixels, hence w - 1 and w - 3.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(inner);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }
}
