/*
 * Draws a sprite at a fixed point, offset by (time, dx, dy) key triples. Update advances the clock
 * and the sprite's own frames while playing. Paint picks the key segment for that time and blends
 * its offsets with Mover.between.
 */
import javax.microedition.lcdui.Graphics;

/** A sprite at a point, offset along (time, dx, dy) key triples as time goes on. */
public final class AnimSprite {
    private final Sprite sprite;
    private final int x, y, anchor, duration;
    private final int[] keys;
    private int elapsed;
    private boolean playing = true;

    public AnimSprite(Sprite sprite, int x, int y, int[] keys, int anchor, int duration) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.keys = keys;
        this.anchor = anchor;
        this.duration = duration;
    }

    public void update(int dt) {
        if (playing) {
            elapsed += dt;
            sprite.update(dt);
        }
    }

    public void paint(Graphics g) {
        int k = 0;
        // Finds the last key whose time has passed; with keys {0,0,0, 100,10,0} and elapsed 50, k
        // stays 0.
        while (k + 3 < keys.length && keys[k + 3] <= elapsed) {
            k += 3;
        }
        int dx = keys[k + 1], dy = keys[k + 2];
        // Past the final key, the offset holds that key's dx and dy.
        if (k + 3 < keys.length) {
            int t = elapsed - keys[k], span = keys[k + 3] - keys[k];
            dx = Mover.between(dx, keys[k + 4], t, span);
            dy = Mover.between(dy, keys[k + 5], t, span);
        }
        sprite.paint(g, x + dx, y + dy, anchor);
    }

    public boolean isFinished() {
        return elapsed >= duration;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
