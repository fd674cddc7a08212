/** The game's string table, loaded by Assets.loadMenus from /texts.txt; Labels.texts is the same array. */
public final class Texts {
    /**
     * This is the same array as Labels.texts, so writing an entry changes both.
     */
    public static String[] strings;
}
