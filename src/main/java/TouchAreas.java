import java.util.Vector;

/** The screen's touch areas for this frame: each a box with an id and a parameter. */
public final class TouchAreas {
    /**
     * Areas are kept in order; find searches backwards, so later areas lie on top.
     */
    private static final Vector areas = new Vector();

    public static void setArea(int x, int y, int w, int h, int id, int param) {
        areas.addElement(new int[] { x, y, w, h, id, param });
    }

    /** anchor as in MIDP for the point (x, y): 3 centres the box on it. */
    public static void addArea(int x, int y, int w, int h, int anchor, int id, int param) {
        // Bit 1 is HCENTER and 8 is RIGHT; LEFT leaves x alone. For w = 5, w >> 1 moves x by 2.
        if ((anchor & 1) != 0) {
            x -= w >> 1;
        } else if ((anchor & 8) != 0) {
            x -= w;
        }
        // Bit 2 is VCENTER and 32 is BOTTOM; TOP leaves y alone.
        if ((anchor & 2) != 0) {
            y -= h >> 1;
        } else if ((anchor & 32) != 0) {
            y -= h;
        }
        setArea(x, y, w, h, id, param);
    }

    public static void clear() {
        areas.removeAllElements();
    }

    /** {id, param} of the last area set under the point, or null. */
    public static int[] find(int x, int y) {
        for (int i = areas.size() - 1; i >= 0; i--) {
            int[] a = (int[]) areas.elementAt(i);
            // Right and bottom edges are excluded, so two boxes that touch never both match one
            // point.
            if (x >= a[0] && y >= a[1] && x < a[0] + a[2] && y < a[1] + a[3]) {
                return new int[] { a[4], a[5] };
            }
        }
        return null;
    }
}
