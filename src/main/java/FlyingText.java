/*
 * Stores both ends scaled by 1024. Update adds the frame time and takes each coordinate from
 * Mover.between, which holds the target once duration has passed. Paint shifts the position back
 * to whole pixels.
 */
import javax.microedition.lcdui.Graphics;

/** A line of text flying from one point to another over a duration; x and y are pixels <<10. */
public final class FlyingText {
    public String text;
    public BitmapFont font;
    public int anchor, x, y;
    public boolean arrived;
    private final int fromX, fromY, toX, toY, duration;
    private int elapsed;

    public FlyingText(String text, BitmapFont font, int fromX, int fromY, int toX, int toY, int anchor, int duration) {
        this.text = text;
        this.font = font;
        this.anchor = anchor;
        this.fromX = x = fromX << 10;
        this.fromY = y = fromY << 10;
        this.toX = toX << 10;
        this.toY = toY << 10;
        this.duration = duration;
    }

    public void update(int dt) {
        elapsed += dt;
        x = Mover.between(fromX, toX, elapsed, duration);
        y = Mover.between(fromY, toY, elapsed, duration);
        // Set on the frame the elapsed time reaches duration; RoundState.updateTexts waits until
        // every text has set it.
        arrived = elapsed >= duration;
    }

    public void paint(Graphics g) {
        font.drawString(g, text, x >> 10, y >> 10, anchor);
    }
}
