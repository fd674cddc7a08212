import javax.microedition.lcdui.Image;

/** The menu's footer image and framed boxes (frames[6] covers a world not yet open). */
public final class Images {
    public static Image footer;
    /**
     * RoundState reads this box set through Game.panels, using index 6 for the panel border.
     */
    public static MenuLayout[] frames;
}
