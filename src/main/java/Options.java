/** Layout choices: compact (the same value as Settings.compactLayout) and highlight (keys drive the game: the cursors are shown). */
public final class Options {
    public static boolean compact;
    /**
     * Any key press sets this true; it starts true only on devices without touch.
     */
    public static boolean highlight;
}
