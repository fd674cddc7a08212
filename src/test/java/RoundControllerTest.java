/*
 * Tests RoundController's round and result screen through its static methods, advancing in 40 ms
 * steps and painting into one 240x320 image. A round is made to end by setting the player's goal
 * to 0 (won) or timeLeft to 1 (lost). Then the result's phases, bar, medals and particles are
 * checked. Two more tests check the keypad cursor's colour and a drag swap.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class RoundControllerTest {
    private final Graphics g = Image.createImage(240, 320).getGraphics();

    @BeforeClass
    public static void boot() {
        TestSupport.boot();
    }

    /** Advances the round until game over and its tail have passed; returns the result. */
    private static RoundState finish() {
        // 1000 frames of 40 ms, 40 s of game time, cap the wait.
        for (int i = 0; i < 1000; i++) {
            if (RoundController.advance(40)) {
                return RoundController.result;
            }
        }
        throw new AssertionError("the round did not end");
    }

    private void animate(int frames) {
        for (int i = 0; i < frames; i++) {
            RoundController.updateAnimation(40);
            RoundController.paintResult(g);
        }
    }

    private static int liveParticles(RoundState state) {
        int live = 0;
        for (int i = 0; i < state.particles.particles.length; i++) {
            int[] p = state.particles.particles[i];
            // A particle counts as live while its value at index 4 is below the one at index 5.
            live += p[4] < p[5] ? 1 : 0;
        }
        return live;
    }

    @Test
    public void wonScreenFillsTheBarShowsEarnedMedalsAndSparksOnce() {
        RoundController.start(0, 0);
        // With 150000 ms left, the bar must reach 150000 at phase 3, and each medal must show
        // exactly when its threshold is at most 150000.
        Timers.timeLeft = 150000;
        BoardView.instance().board.getPlayer().goal = 0;
        RoundState state = finish();
        assertTrue(state.won);
        assertEquals(RoundController.getScore(), state.score);
        for (int i = 0; i < 500 && state.phase < 3; i++) {
            animate(1);
        }
        assertEquals(3, state.phase);
        assertEquals(150000, state.barProgress);
        assertEquals(8, liveParticles(state));
        animate(5);
        // The count is the same 8 after five more frames, so no second burst was spawned.
        assertEquals(8, liveParticles(state));
        for (int m = 0; m < 3; m++) {
            assertEquals(state.medalThresholds[m] <= 150000, state.medalShown[m]);
        }
    }

    @Test
    public void lostScreenSlidesInWithTheRoundsScore() {
        RoundController.start(0, 0);
        Timers.timeLeft = 1;
        RoundState state = finish();
        assertFalse(state.won);
        assertEquals(RoundController.getScore(), state.score);
        // duration / 40 + 5 frames run the slide past its duration.
        animate(state.duration / 40 + 5);
        assertTrue(state.elapsed > state.duration);
    }

    @Test
    public void keypadDeviceShowsTheBoardCursor() {
        // As the start sets them on a device without touch.
        Device.touch = false;
        Options.highlight = true;
        Image screen = Image.createImage(240, 320);
        RoundController.start(0, 0);
        BoardView view = BoardView.instance();
        for (int i = 0; i < 100 && !view.isReady(); i++) {
            RoundController.advance(40);
        }
        RoundController.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, view.columnX(0) - (BoardView.cellWidth() >> 1),
                view.rowY(0) - (BoardView.cellHeight() >> 1), 1, 1);
        // 0xFF0000 at cell (0,0)'s top-left corner is the red cursor frame.
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void dragBetweenMatchingNeighboursSwapsThem() {
        RoundController.start(0, 0);
        BoardView view = BoardView.instance();
        for (int i = 0; i < 100 && !view.isReady(); i++) {
            RoundController.advance(40);
        }
        Board b = view.board;
        for (int i = 0; i < 128; i++) {
            // i 0..63 pairs each cell with its right neighbour (i >> 6 is 0, so tx = x + 1); i
            // 64..127 pairs it with the one below. Example: i = 70 gives x 6, y 0, tx 6, ty 1.
            int x = i & 7, y = (i >> 3) & 7, tx = x + (i >> 6 ^ 1), ty = y + (i >> 6);
            if (tx < 8 && ty < 8 && b.canSwap(x, y, tx, ty)) {
                int kind = b.cells[x][y].kind;
                RoundController.onDrag(view.columnX(x), view.rowY(y), view.columnX(tx), view.rowY(ty));
                // After the drag the moved kind sits at the target and one turn is counted.
                assertEquals(kind, b.cells[tx][ty].kind);
                assertEquals(1, Timers.turnsTaken);
                return;
            }
        }
        fail("no matching swap on the board");
    }
}
