/** The round's clock (ms) and counters: GameScene resets them, the board counts into them. */
public final class Timers {
    public static long timeLeft, timeMin, timeShown;
    /** The goal's progress, 0..1024: barTarget as reached, barShown as drawn. */
    public static int barShown, barTarget;
    /**
     * GameScene resets these counters each round; tests compare them to a value taken before an
     * action.
     */
    public static int hintsUsed, movesMade, stepsTaken, turnsTaken;
}
