/** Random piece kinds. */
public final class Dice {
    public static final int KINDS = 5;

    /** A random piece kind, 0..KINDS-1. */
    public static int roll() {
        // With KINDS 5 this yields kinds 0..4.
        return ScreenInfo.randomBetween(0, KINDS - 1);
    }
}
