import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** The result screen of one round: what RoundController lays out, animates and paints. */
public final class RoundState {
    public boolean won;
    public int elapsed, duration, score, phase;
    public long time;
    public Vector texts = new Vector();
    public int[] medalX;
    public int medalY, barX, barY, barWidth, barHeight, barProgress, barTarget, barTargetX;
    public int panelX, panelTop, panelHeight, lowerPanelTop, lowerPanelHeight;
    public Mover[] medalMovers;
    public Sprite[] medalSprites;
    /** The time left (ms, against the bar's 300000) that earns each medal. */
    public int[] medalThresholds = {60000, 120000, 180000};
    public boolean[] medalShown = new boolean[3];
    public ParticleSystem particles;
    public ImageResource particleImage;
    public Sprite failAnimation;
    public LaneRenderer scoreBar;

    public RoundState(boolean won, int duration, LaneRenderer scoreBar) {
        this.won = won;
        this.duration = duration;
        this.scoreBar = scoreBar;
        // Minus binds tighter than shift, so this is (width - bar width) >> 1, then << 10. For
        // example, 176 and 120 give 28 px, which is 28672.
        barTargetX = ScreenInfo.width - Resources.barBackground.getWidth() >> 1 << 10;
        if (!won) {
            ImageResource strip = Resources.failImage;
            // Frames and ms alternate, each frame showing for 100 ms; 3 frames give
            // {0,100,1,100,2,100}.
            int[] sequence = new int[strip.frames << 1];
            for (int f = 0; f < strip.frames; f++) {
                sequence[f << 1] = f;
                sequence[(f << 1) + 1] = 100;
            }
            failAnimation = new Sprite(strip, sequence, true, true);
        }
    }

    /** Moves every text, and the panels in from the right; true once there are texts and all of them have arrived. */
    public boolean updateTexts(int dt) {
        // The panels come to rest two borders in, as RoundController paints them that narrower.
        panelX = Math.max(Game.panels[6].getBorder() << 11, panelX - (ScreenInfo.width << 10) * dt / 500);
        // With no texts yet this stays false, so the result screen does not move on early.
        boolean arrived = texts.size() > 0;
        for (int i = texts.size() - 1; i >= 0; i--) {
            FlyingText text = (FlyingText) texts.elementAt(i);
            text.update(dt);
            arrived &= text.arrived;
        }
        return arrived;
    }

    /** The two soft-key buttons along the bottom, pushed down by offset. */
    public void paintOverlay(Graphics g, int offset) {
        // A positive offset pushes the buttons below the bottom edge.
        int bottom = ScreenInfo.height + offset;
        g.drawImage(Resources.buttons[0].image, 0, bottom, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(Resources.buttons[1].image, ScreenInfo.width, bottom, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
