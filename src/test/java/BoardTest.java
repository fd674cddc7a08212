/*
 * JUnit tests that drive GameScene and its Board through whole turns on the headless host. Before
 * each test a round of world 0 starts; a test may lay the cells from 8-character rows, act through
 * the scene's cursor methods and run the state machine in 40 ms updates until it rests. Checks
 * cover opening boards, matching and failed swaps, reshuffles, lane items, the round's end reasons
 * and run shapes. Results are read back through the Timers and LaneState counters.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    /** (x + y) % 5: no run and no move. */
    private static final String[] PLAIN = { "01234012", "12340123", "23401234", "34012340", "40123401",
            "01234012", "12340123", "23401234" };
    /** PLAIN on world 0's layout. */
    private static final String[] W0 = { PLAIN[0], PLAIN[1], "23#01c34", PLAIN[3], PLAIN[4], "0b2340#2",
            PLAIN[6], PLAIN[7] };
    private GameScene scene;
    private Board board;

    @BeforeClass
    public static void boot() {
        TestSupport.boot();
    }

    @Before
    public void start() {
        scene = new GameScene();
        scene.startGame(0, 0);
        board = BoardView.instance().board;
    }

    /** Sets the cells: digits kinds, 'a'..'e' locked kinds, '#' blocked, others empty. */
    private static void lay(Board b, String... rows) {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Indexes 0..4 are plain kinds and 5..9 ('a'..'e') are locked kinds. k % 5 maps
                // 'c' (index 7) to kind 2 with locked set. '#', '.' and other characters give -1,
                // so kind becomes -1 % 5 = -1 and locked stays false.
                int k = "01234abcde".indexOf(rows[y].charAt(x));
                Cell c = b.cells[x][y];
                c.blocked = rows[y].charAt(x) == '#';
                c.locked = k > 4;
                c.kind = k % 5;
            }
        }
    }

    private String kinds() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 64; i++) {
            // Column-major: i >> 3 is x and i & 7 is y, so the string lists column 0 from top to
            // bottom first.
            b.append(board.cells[i >> 3][i & 7].kind);
        }
        return b.toString();
    }

    private int state() throws Exception {
        // state is private, so reflection reads it; 0 is the READY state that play waits for.
        java.lang.reflect.Field f = GameScene.class.getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(scene);
    }

    /** Runs the machine until it rests in READY. */
    private void play() throws Exception {
        // i == 0 forces at least one update even when the scene already rests in READY before the
        // move takes effect. 3000 frames of 40 ms cap a machine that never rests at 120 s of game
        // time.
        for (int i = 0; i < 3000 && (i == 0 || state() != 0); i++) {
            scene.update(40);
        }
        assertEquals(0, state());
        assertFalse(board.hasEmptyCells());
        board.refresh();
        assertFalse(board.isBusy()); // no run left
    }

    /** The key cursor starts at (0, 0): select it and swap with (1, 0). */
    private void swapRight() {
        scene.confirmSelection();
        scene.moveCursorRight();
    }

    @Test
    public void everyOpeningHasNoRunAndNoHole() throws Exception {
        for (int w = 0; w < 3; w++) {
            scene.startGame(w, 0);
            board = BoardView.instance().board;
            play();
        }
    }

    @Test
    public void matchingSwapClearsAndRefillsEvenUnderBlockedAndLockedCells() throws Exception {
        // Swapping (0,0) and (1,0) turns row 0 "01004012" into "10004012", three 0s at x 1..3. The
        // '.' cells start empty: in row 3 directly below row 2's blocked (2,2) and locked (5,2),
        // and in row 6 below the locked (1,5).
        lay(board, "01004012", W0[1], W0[2], "34.12.40", W0[4], W0[5], "1.340.23", W0[7]);
        swapRight();
        assertEquals(1, Timers.turnsTaken);
        play();
        assertTrue(Timers.stepsTaken >= 3);
        assertTrue(LaneState.getCharge(0) >= 3);
        assertEquals(1, Timers.movesMade);
    }

    @Test
    public void failedSwapChangesNothingAndNoMoveBoardIsReshuffled() throws Exception {
        lay(board, W0);
        String before = kinds();
        // With W0 laid there is no move, so the swap of (0,0) and (1,0) must fail and animate
        // back.
        assertFalse(board.hasMoves());
        swapRight();
        boolean drawn = false;
        // Waits out state 3 while noting whether cell (1,0) is seen moving: the failed swap is
        // drawn even though the kinds end unchanged.
        for (int i = 0; i < 100 && state() == 3; i++) {
            scene.update(40);
            drawn |= board.cells[1][0].isMoving();
        }
        assertTrue(drawn);
        assertEquals(before, kinds());
        assertEquals(0, Timers.turnsTaken);
        play();
        // After the machine settles, the kinds differ and a move exists, which shows the no-move
        // board was reshuffled.
        assertFalse(before.equals(kinds()));
        assertTrue(board.hasMoves());
    }

    @Test
    public void chargedLaneFiresItsItem() throws Exception {
        LaneState.charge(0, LaneState.FULL);
        scene.update(40);
        assertEquals(1, LaneState.getState(0));
        LaneState.setState(0, 2); // the pop ended (LaneRenderer)
        // Moving up from row 0 and confirming fires lane 0, as the following asserts show: state 3
        // and charge 0.
        scene.moveCursorUp();
        scene.confirmSelection();
        assertEquals(3, LaneState.getState(0));
        assertEquals(0, LaneState.getCharge(0));
        scene.update(40);
        assertFalse(Input.pressed[0]);
        // W0 puts locked cells at (5,2) ('c') and (1,5) ('b'); after the item fires, both are
        // unlocked.
        assertFalse(board.cells[5][2].isLocked() || board.cells[1][5].isLocked());
        play();
    }

    @Test
    public void laneItemsWork() {
        // The hint grid is static, so it outlives any one board and has to be cleared explicitly.
        Board.hints[3][3] = true;
        Board.clearHints();
        assertFalse(Board.hints[3][3]);
        board.cells[3][7].goalItem = true;
        int steps = Timers.stepsTaken;
        board.clearLine();
        // One step is counted for each of the 8 cells in the cleared line.
        assertEquals(steps + 8, Timers.stepsTaken);
        assertFalse(board.cells[3][7].hasGoalItem());
        board.pickUp(0, 0);
        assertEquals(-1, board.cells[0][0].kind);
        int lockedKind = board.cells[5][2].kind;
        board.rebuild();
        assertEquals(lockedKind, board.cells[5][2].kind);
        board.refresh();
        assertFalse(board.isBusy());
    }

    @Test
    public void roundEndsOnGoalThenOnTime() {
        // Goal 0 ends the round on the next update with reason 1; a fresh round with 1 ms left
        // must end within 500 frames with reason 2.
        board.getPlayer().goal = 0;
        assertTrue(scene.update(40));
        assertEquals(1, GameScene.getGameOverReason());
        start();
        Timers.timeLeft = 1;
        boolean over = false;
        for (int i = 0; i < 500 && !over; i++) {
            over = scene.update(40);
        }
        assertTrue(over);
        assertEquals(2, GameScene.getGameOverReason());
    }

    @Test
    public void swapsMatchRunsOfFourAndLShapes() {
        // A bare Board attached at (0, 0) with null, outside any scene, so swap, markMatch and
        // resolve can be called directly.
        Board b = new Board();
        b.attach(0, 0, null);
        lay(b, PLAIN);
        assertFalse(b.hasMoves());
        // Row 0 "00301234" has a 3 at (2,0) and row 1 a 0 at (2,1). Swapping them gives
        // "00001234", four 0s, hence steps + 4.
        lay(b, "00301234", "12040123", "23401234", "34012340", "40123101", "01234044", "12340423", "23401434");
        assertTrue(b.hasMoves());
        // (0,0) and (1,0) both hold 0, so swapping them changes nothing and makes no run.
        assertFalse(b.canSwap(0, 0, 1, 0));
        int steps = Timers.stepsTaken;
        assertTrue(b.canSwap(2, 0, 2, 1)); // four in row 0
        b.swap(2, 0, 2, 1);
        b.markMatch(2, 0, 2, 1);
        assertTrue(b.resolve(null));
        assertEquals(steps + 4, Timers.stepsTaken);
        // Swapping (4,5) and (5,5) puts a 4 at (5,5). That gives 4s at x 5..7 in row 5 and at y
        // 5..7 in column 5, an L of 5 cells, so the total becomes steps + 9.
        assertTrue(b.canSwap(4, 5, 5, 5)); // an L
        b.swap(4, 5, 5, 5);
        b.refresh();
        b.resolve(null);
        assertEquals(steps + 9, Timers.stepsTaken);
        // A locked cell is neither swapped nor matched.
        lay(b, "a0041234", "12a40123", PLAIN[2], PLAIN[3], PLAIN[4], PLAIN[5], PLAIN[6], PLAIN[7]);
        // (2,1) now holds the locked 'a', so the swap that made four in a row above is refused.
        assertFalse(b.canSwap(2, 0, 2, 1));
        b.flush();
        b.refresh();
        assertFalse(b.isBusy());
    }
}
