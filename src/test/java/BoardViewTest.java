/*
 * Tests BoardView on a 240x320 off-screen image: hit testing and the selection frame, the flights
 * of collected, placed and scattered items until they land, the opening hop, and the lane touch
 * areas. What was drawn is checked through single pixels and through the areas TouchAreas holds
 * after a paint.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardViewTest {
    private GameScene scene;
    private BoardView view;

    @BeforeClass
    public static void boot() {
        TestSupport.boot();
    }

    @Before
    public void startRound() {
        scene = new GameScene();
        scene.startGame(0, 0);
        view = BoardView.instance();
    }

    /** A selectable cell without a goal item, searched from the bottom right (the key cursor sits at 0, 0). */
    private int[] freeCell() {
        Board b = view.board;
        // Both loops stop before 0, so a cell in column 0 or row 0, where the key cursor sits, is
        // never returned.
        for (int x = 7; x > 0; x--) {
            for (int y = 7; y > 0; y--) {
                if (b.canSelect(x, y) && !b.cells[x][y].hasGoalItem()) {
                    return new int[] { x, y };
                }
            }
        }
        throw new AssertionError("no free cell");
    }

    private int pixel(int x, int y) {
        // Renders the whole scene into a fresh image on each call and masks off the alpha byte.
        Image image = Image.createImage(240, 320);
        scene.render(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private void land() {
        // Each pass moves the flights by 40 ms and then lands those that arrived; 100 passes cap
        // the wait.
        for (int i = 0; i < 100 && !(view.isIdle() && view.isSettled()); i++) {
            view.moveFlights(40);
            view.landFlights();
        }
    }

    @Test
    public void tapOnACellSelectsThatCell() {
        while (!view.isReady()) {
            view.playOpening(40);
        }
        int[] c = freeCell();
        int x = view.columnX(c[0]), y = view.rowY(c[1]);
        // Half a cell: with columnX and rowY at a cell's centre, (x - corner, y - corner) is its
        // top-left corner.
        int corner = BoardView.cellWidth() >> 1;
        assertTrue(view.hit(x, y));
        assertFalse(view.hit(view.originX() - 1, y));
        assertFalse(view.hit(x, view.originY() - 1));
        // Before the tap the corner isn't white; after it the selection frame paints it white.
        assertTrue(pixel(x - corner, y - corner) != 0xFFFFFF);
        scene.onPointerPressed(x, y);
        // the selection frame's outer edge runs along the cell's corner
        assertEquals(0xFFFFFF, pixel(x - corner, y - corner));
    }

    @Test
    public void eachCollectedItemReachesTheCounterOnce() {
        // Two items are collected, and over 100 frames of 40 ms moveCollected must report exactly
        // two arrivals.
        view.collect(2, 3);
        view.collect(5, 6);
        int arrived = 0;
        for (int i = 0; i < 100; i++) {
            if (view.moveCollected(40)) {
                arrived++;
            }
        }
        assertEquals(2, arrived);
    }

    @Test
    public void readyOnlyOnceTheOpeningHopIsOver() {
        assertFalse(view.isReady());
        // 200 ms isn't enough; 20 more frames of 40 ms bring the total to 1000 ms, by which time
        // the view is ready.
        view.playOpening(200);
        assertFalse(view.isReady());
        for (int i = 0; i < 20; i++) {
            view.playOpening(40);
        }
        assertTrue(view.isReady());
    }

    @Test
    public void placedItemFillsItsCellWhenItLands() {
        int[] c = freeCell();
        view.placeAt(c[0], c[1]);
        assertFalse(view.isIdle());
        view.moveFlights(40);
        view.landFlights();
        // After one 40 ms frame the item is still in flight, so its cell has no goal item yet.
        assertFalse(view.board.cells[c[0]][c[1]].hasGoalItem());
        land();
        assertTrue(view.isIdle());
        assertTrue(view.board.cells[c[0]][c[1]].hasGoalItem());
    }

    @Test
    public void scatteredHintsLandOnTheirCells() {
        Board.clearHints();
        int used = Timers.hintsUsed;
        // The array holds x, y pairs: hints land at (1,2) and (6,7), adding 2 to hintsUsed.
        view.scatter(new int[] { 1, 2, 6, 7 });
        assertFalse(view.isSettled());
        land();
        assertTrue(view.isSettled());
        assertTrue(Board.hints[1][2] && Board.hints[6][7]);
        assertEquals(used + 2, Timers.hintsUsed);
    }

    private int[] laneAreaAt(int lane) {
        LaneRenderer l = view.getLanes();
        TouchAreas.clear();
        view.paint(Image.createImage(240, 320).getGraphics());
        // Painting registers the areas; the probe is the lane's x plus its shift, at offsetY +
        // laneY.
        return TouchAreas.find(l.laneX[lane] + l.laneShift[lane], l.offsetY + l.laneY[lane]);
    }

    @Test
    public void laneTouchAreasFollowRemove() {
        int n = LaneState.getCount();
        assertTrue(n >= 2);
        int second = LaneState.getItem(1);
        // 27 is the lanes' area id and the param is the lane index. After remove(0) the old last
        // index has no area, and item 1 moves to index 0.
        assertArrayEquals(new int[] { 27, n - 1 }, laneAreaAt(n - 1));
        LaneState.remove(0);
        assertNull(laneAreaAt(n - 1));
        assertEquals(second, LaneState.getItem(0));
        assertArrayEquals(new int[] { 27, 0 }, laneAreaAt(0));
    }
}
