import java.util.Random;

/** The screen's size, the game's random numbers, the sine table and the lane items' frame sequences. */
public final class ScreenInfo {
    public static int width, height;

    /** Sprite sequences (frame, ms pairs) of the lane items' idle loop and pop; set by Assets.loadTables. */
    public static int[] idleFrames, popFrames;

    /** sin * 1024 for 0..359 degrees; made by Assets.loadTables. */
    static int[] sineTable;

    private static final Random random = new Random();

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    /** A random number from a to b, both included. */
    public static int randomBetween(int a, int b) {
        // b - a + 1 makes b reachable; b below a gives nextInt a bound of zero or less, and it
        // throws.
        return a + random.nextInt(b - a + 1);
    }

    /** sin(degrees) * 1024. */
    public static int sine(int degrees) {
        // The double modulo maps negative angles too: -90 gives ((-90 % 360) + 360) % 360 = 270.
        return sineTable[((degrees % 360) + 360) % 360];
    }
}
