import javax.microedition.lcdui.Graphics;

/** A line of text shown on a strip across the middle of the screen for a while; one at a time. */
public final class Banner {
    private static final int SHOWN_MS = 1500;
    private static Banner current;
    private final String text;
    private int time;

    /** Becomes the current banner, shown after delay ms. */
    public Banner(String text, int delay) {
        this.text = text;
        // A negative time counts through the delay. render shows nothing until it reaches 0, then
        // shows the text for SHOWN_MS.
        time = -delay;
        // A new banner replaces any banner still showing.
        current = this;
    }

    public static void clear() {
        current = null;
    }

    public static void update(int dt) {
        if (current != null && (current.time += dt) > SHOWN_MS) {
            current = null;
        }
    }

    public static void render(Graphics g) {
        if (current != null && current.time >= 0) {
            // The strip is the font's line height plus 8 px, centred on the screen's middle row.
            int h = Resources.mainFont.metrics.getHeight() + 8;
            int y = ScreenInfo.height >> 1;
            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            g.setColor(0x0A1E3C);
            g.fillRect(0, y - (h >> 1), ScreenInfo.width, h);
            Resources.mainFont.drawString(g, current.text, ScreenInfo.width >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
