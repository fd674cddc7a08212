/** The menu's name for a Mover. */
public final class SpriteMover extends Mover {
    public SpriteMover(Sprite sprite, int fromX, int fromY, int toX, int toY, int anchor, int duration, int delay) {
        // Passes every argument on unchanged, so all behaviour is Mover's.
        super(sprite, fromX, fromY, toX, toY, anchor, duration, delay);
    }
}
