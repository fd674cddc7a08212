/** The menu's name for a BitmapFont. */
public final class Font extends BitmapFont {
    public Font(int size, int style) {
        super(size, style);
    }

    public int width(String s) {
        // This only renames stringWidth for the menu's calls.
        return stringWidth(s);
    }
}
