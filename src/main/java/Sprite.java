/*
 * Steps through a flat int array of alternating frame indexes and durations in ms: update adds
 * elapsed time and advances the step, and paint draws the current step's frame. reset restores the
 * step, clock, finished flag and the playing state given at construction. copy builds a new sprite
 * over the same image and sequence whose playing state starts fresh.
 */
import javax.microedition.lcdui.Graphics;

/** Plays a sequence of (frame, ms) pairs from an image strip, once or in a loop. */
public final class Sprite {
    public ImageResource image;
    public boolean finished;
    private final int[] sequence;
    private final boolean loop;
    private final boolean startPlaying;
    private boolean playing;
    private int step;
    private int time;

    public Sprite(ImageResource image, int[] sequence, boolean playing, boolean loop) {
        this.image = image;
        this.sequence = sequence;
        this.startPlaying = playing;
        this.loop = loop;
        reset();
    }

    public void update(int dt) {
        if (!playing) {
            return;
        }
        time += dt;
        // One large dt can cross several entries, so the loop spends each whole duration and
        // carries the remainder. Example: {0,100,1,100} with time 250 goes to step 2 with 150
        // left, then to the end with 50: a loop restarts at step 0, otherwise the sprite stops as
        // finished.
        while (time >= sequence[step + 1]) {
            time -= sequence[step + 1];
            if (step + 2 < sequence.length) {
                step += 2;
            } else if (loop) {
                step = 0;
            } else {
                finished = true;
                playing = false;
                return;
            }
        }
    }

    public void paint(Graphics g, int x, int y, int anchor) {
        image.drawFrame(g, x, y, sequence[step], anchor);
    }

    public void reset() {
        step = 0;
        time = 0;
        finished = false;
        playing = startPlaying;
    }

    /** The same image and sequence, with its own playing state. */
    public Sprite copy() {
        return new Sprite(image, sequence, startPlaying, loop);
    }
}
