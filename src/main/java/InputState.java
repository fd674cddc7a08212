/** Whether the pointer is held on the screen (the finger then covers the top bar), and where it went down. */
public final class InputState {
    static boolean held;
    static int startX, startY;

    public static void reset() {
        // Only held is cleared; startX and startY keep the last press.
        held = false;
    }

    public static void press(int x, int y) {
        held = true;
        // Kept so that pointerReleased can tell a drag from a tap.
        startX = x;
        startY = y;
    }

    public static void release() {
        held = false;
    }

    public static boolean hidesLabels() {
        return held;
    }
}
