import javax.microedition.lcdui.Graphics;

/** A game font: the device's system font in white, measured and drawn in this one place. */
public class BitmapFont {
    public final Metrics metrics;
    private final javax.microedition.lcdui.Font face;

    /** The line height of a font, under both of the game's names for it. */
    public static final class Metrics {
        private final int height;

        Metrics(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Same value as getHeight, for callers that use this name.
         */
        public int height() {
            return getHeight();
        }
    }

    /** size and style are javax.microedition.lcdui.Font's SIZE_ and STYLE_ values. */
    public BitmapFont(int size, int style) {
        // The face is always proportional. getFont takes (face, style, size) in that order.
        face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        metrics = new Metrics(face.getHeight());
    }

    public int stringWidth(String s) {
        return face.stringWidth(s);
    }

    /** Any MIDP anchor, VCENTER (2) and 0 included. */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        // MIDP's drawString rejects VCENTER, so the text is drawn TOP-anchored half a line higher.
        // A 16 px line at y 100 gets its top at 92.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= metrics.getHeight() >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        // MIDP takes 0 as TOP|LEFT but rejects an anchor that names only one axis, so each missing
        // axis is filled in.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setFont(face);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, anchor);
    }
}
