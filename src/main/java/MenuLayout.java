import javax.microedition.lcdui.Graphics;

/**
 * A framed box: an edge of a border's width around a fill, drawn with Graphics. The menu's layout,
 * Game.panels and Images.frames are all this box.
 */
public final class MenuLayout {
    private final int border, fill, edge;

    /** data: border width, fill colour, edge colour. */
    public MenuLayout(int[] data) {
        border = data[0];
        fill = data[1];
        edge = data[2];
    }

    /**
     * margin, getBorder and inset all return the same border width.
     */
    public int margin() {
        return border;
    }

    public int getBorder() {
        return border;
    }

    public int inset() {
        return border;
    }

    /** The fill at (x, y, w, h) with the edge around it, outside; the menu draws no box selected (sel -1). */
    public void draw(Graphics g, int x, int y, int w, int h, int sel) {
        g.setColor(edge);
        // The edge is drawn first as the larger rectangle. The fill then covers its middle, which
        // leaves a border-wide frame outside the box.
        g.fillRect(x - border, y - border, w + (border << 1), h + (border << 1));
        g.setColor(fill);
        g.fillRect(x, y, w, h);
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        draw(g, x, y, w, h, -1);
    }

    public void draw(Graphics g, int x, int y, int w, int h) {
        draw(g, x, y, w, h, -1);
    }
}
