import javax.microedition.lcdui.Graphics;

/** Draws text cut to a width, colour gradients, and holds the theme of the world being played. */
public final class Painter {
    public static Background theme;

    /** Draws s, cutting characters off its end until it fits in width. */
    public static void drawText(Graphics g, BitmapFont font, String s, int x, int y, int width, int anchor) {
        // Stops at one character, which is drawn even when it is wider than width.
        while (s.length() > 1 && font.stringWidth(s) > width) {
            s = s.substring(0, s.length() - 1);
        }
        font.drawString(g, s, x, y, anchor);
    }

    /** Fills the box in steps bands from top to bottom, the colour going from fromRGB to toRGB. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int steps, int fromRGB, int toRGB) {
        for (int i = 0; i < steps; i++) {
            int top = y + h * i / steps;
            // Band edges come from h, so the bands tile the box with no gaps.
            int bottom = y + h * (i + 1) / steps;
            int color = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int a = (fromRGB >> shift) & 0xFF;
                int b = (toRGB >> shift) & 0xFF;
                // Each byte goes linearly from fromRGB in the first band to toRGB in the last;
                // with a single band, fromRGB is used.
                color |= (a + (b - a) * i / Math.max(1, steps - 1)) << shift;
            }
            g.setColor(color);
            g.fillRect(x, top, w, bottom - top);
        }
    }
}
