import javax.microedition.lcdui.Graphics;

/** Moves a sprite from one point to another over a duration, after a delay, ending exactly on the target. */
public class Mover {
    public int x, y, targetX, targetY;
    private final Sprite sprite;
    private final int fromX, fromY, anchor, duration;
    private int elapsed;

    /** delay -1 means none. */
    public Mover(Sprite sprite, int fromX, int fromY, int toX, int toY, int anchor, int duration, int delay) {
        this.sprite = sprite;
        this.fromX = x = fromX;
        this.fromY = y = fromY;
        this.targetX = toX;
        this.targetY = toY;
        this.anchor = anchor;
        this.duration = duration;
        // A delay starts the clock negative, so between holds the start point until the delay has
        // passed.
        this.elapsed = delay > 0 ? -delay : 0;
    }

    public void update(int dt) {
        elapsed += dt;
        // The sprite keeps animating during the delay as well.
        sprite.update(dt);
        x = between(fromX, targetX, elapsed, duration);
        y = between(fromY, targetY, elapsed, duration);
    }

    /** The point from a to b at time t of duration, held at a before 0 and at b from duration on. */
    static int between(int a, int b, int t, int duration) {
        if (t <= 0) {
            return a;
        }
        // A linear step: with a 0, b 100 and t 250 of 1000, the result is 25.
        return t >= duration ? b : a + (b - a) * t / duration;
    }

    public void paint(Graphics g) {
        sprite.paint(g, x, y, anchor);
    }

    public boolean isFinished() {
        // The delay counts here, so this is false until delay plus duration has passed.
        return elapsed >= duration;
    }
}
