/** The menu's name for the string table: the same array as Texts.strings. */
public final class Labels {
    /**
     * Because this is a shared array, a change made through either name shows in both.
     */
    public static String[] texts;
}
