import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A world's background picture; Assets.loadStage makes the chosen world's one the painter's theme. */
public final class Background {
    /**
     * Shared by every instance and indexed by world. A world paints only after a Background for it
     * has been built.
     */
    private static final Image[] images = new Image[3];
    private final int id;

    public Background(int id) {
        this.id = id;
        images[id] = Text.loadImage("/gfxgame/bg/world" + id + ".png");
    }

    public int getBackgroundId() {
        return id;
    }

    /** Fills the screen with world id's background; the worlds have one layer each. */
    public static void paint(Graphics g, int layer, int id) {
        // Resets the clip so the picture covers the whole screen whatever clip was set before.
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        g.drawImage(images[id], 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
