import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image strip of square frames, each as wide as the image is high; or one whole-image frame. */
public final class ImageResource {
    public Image image;
    public int frameWidth;
    public int height;
    public int frames;

    public ImageResource(String path) {
        this(Text.loadImage(path));
    }

    public ImageResource(Image image) {
        this(image, false);
    }

    public ImageResource(Image image, boolean whole) {
        this.image = image;
        height = image.getHeight();
        // Strips use square frames. A 96x24 strip gives 4 frames of 24 px.
        frameWidth = whole ? image.getWidth() : height;
        frames = image.getWidth() / frameWidth;
    }

    public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
        // Anchor 0 becomes 20, which is TOP | LEFT.
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, height, 0, x, y, anchor == 0 ? 20 : anchor);
    }
}
