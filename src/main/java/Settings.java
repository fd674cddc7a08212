/** Layout choices the start makes once from the screen: compactLayout is Options.compact. */
public final class Settings {
    /**
     * Static, so a value set at start holds for the rest of the run.
     */
    public static boolean compactLayout;
    public static boolean skipBackground;
}
