/*
 * Helpers over MIDP resources: draw passes straight to Painter.drawText, loadImage turns any
 * creation failure into null, and readLines reads a whole resource stream into a growing byte
 * buffer, decodes it as UTF-8 and splits it into trimmed lines.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Loads images and text resources, and draws the menu's text. */
public final class Text {
    public static void draw(Graphics g, Font font, String s, int x, int y, int width, int anchor) {
        Painter.drawText(g, font, s, x, y, width, anchor);
    }

    /** The image at that resource path, or null when it is missing. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The lines of a UTF-8 text resource, or null when it is missing. */
    public static String[] readLines(String path) {
        InputStream in = Text.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            // Each read fills from length up to the buffer's end, and a full buffer doubles before
            // the next read. A 1500-byte resource first fills 1024 bytes, grows to 2048, then
            // reads the remaining 476; the loop ends when read returns 0 or -1.
            for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0;) {
                length += n;
                if (length == buffer.length) {
                    byte[] larger = new byte[length * 2];
                    System.arraycopy(buffer, 0, larger, 0, length);
                    buffer = larger;
                }
            }
            in.close();
            String text = new String(buffer, 0, length, "UTF-8");
            java.util.Vector lines = new java.util.Vector();
            int start = 0;
            // Splits on '\n', and trim also drops a '\r' before it, so CRLF text gives the same
            // lines. Empty lines in the middle stay as "", but a final '\n' adds no trailing line
            // because start then equals the text's length.
            for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
                lines.addElement(text.substring(start, end).trim());
            }
            if (start < text.length()) {
                lines.addElement(text.substring(start).trim());
            }
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
