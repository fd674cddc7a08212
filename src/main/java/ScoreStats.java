/** A finished round's figures, filled by Resources.onRoundEnd. */
public final class ScoreStats {
    /**
     * Static, so it holds the last finished round's score until the next round's end writes it
     * again.
     */
    public static int score;
    /** The time left at the end, in ms. */
    public static long playTime;
}
