/**
 * The 8x8 board: pieces, runs, gravity, swaps, the lane items' work. GameScene drives it: refresh
 * marks the runs, resolve removes them (or re-rolls them in the quiet opening), slide moves pieces
 * one cell, prepare brings new pieces in, advance draws the moves, flush ends the drawing at once.
 */
public final class Board {
    public final int cols = 8, rows = 8;
    public final Cell[][] cells = new Cell[8][8];
    /**
     * Static, so it is shared by every board. clearHints empties it without needing a board.
     */
    public static boolean[][] hints = new boolean[8][8];
    /** ms, wraps every 720: bobs the gravity arrow (BoardView reads it as degrees). */
    public int arrowTime;
    private Player player;
    private BoardView view;
    private int minRun = 3;
    private boolean quiet;
    // The gravity side of the last slide: new pieces come from the other side.
    private int gx, gy = 1;

    /** Builds the stage's cells with a random piece in every open (or locked) cell, and the player. */
    public void attach(int world, int stage, BoardView view) {
        this.view = view;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                Cell c = cells[x][y] = new Cell();
                char ch = Levels.cell(world, stage, x, y);
                // '#' cells never hold a piece. Locked 'L' cells still get one.
                c.blocked = ch == '#';
                c.locked = ch == 'L';
                if (!c.blocked) {
                    c.kind = Dice.roll();
                }
            }
        }
        player = new Player(Levels.goal(world, stage), Levels.gravity(world, stage));
    }

    public int getCols() {
        return cols;
    }

    public Player getPlayer() {
        return player;
    }

    /** Off the board or a blocked cell. */
    public boolean isBlocked(int x, int y) {
        // The bounds are tested first, so cells is never indexed off the board.
        return x < 0 || y < 0 || x >= cols || y >= rows || cells[x][y].blocked;
    }

    // A cell pieces can enter and leave: on the board, not blocked, not locked.
    private boolean open(int x, int y) {
        return !isBlocked(x, y) && !cells[x][y].locked;
    }

    /** An open cell holding a piece: it can be selected, swapped, matched and removed. */
    public boolean canSelect(int x, int y) {
        return open(x, y) && cells[x][y].kind >= 0;
    }

    // The one run-finder: true when (x, y) lies in a line of minRun or more of one kind (rows and
    // columns apart, so runs of four and L/T shapes count); with set, the lines' cells are marked.
    private boolean mark(int x, int y, boolean set) {
        boolean found = false;
        // d 0 scans the row (a 1, b 0), d 1 the column. A cell that cannot be selected is never
        // part of a run.
        for (int d = 0; d < 2 && canSelect(x, y); d++) {
            int a = 1 - d, b = d, lo = 0, hi = 0;
            while (same(x, y, x - a * (lo + 1), y - b * (lo + 1))) {
                lo++;
            }
            while (same(x, y, x + a * (hi + 1), y + b * (hi + 1))) {
                hi++;
            }
            // The cell itself counts once: one like piece on each side gives 1 + 1 + 1 = 3, a run
            // at the default minRun.
            if (lo + hi + 1 >= minRun) {
                found = true;
                for (int i = -lo; set && i <= hi; i++) {
                    cells[x + a * i][y + b * i].marked = true;
                }
            }
        }
        return found;
    }

    private boolean same(int x, int y, int u, int v) {
        // Only (u, v) is checked here; callers reach this only after canSelect(x, y) held.
        return canSelect(u, v) && cells[u][v].kind == cells[x][y].kind;
    }

    // Swaps two cells' pieces with their goal items.
    private static void exchange(Cell a, Cell b) {
        int k = a.kind;
        a.kind = b.kind;
        b.kind = k;
        boolean f = a.goalItem;
        a.goalItem = b.goalItem;
        b.goalItem = f;
    }

    private boolean matches(int x1, int y1, int x2, int y2) {
        if (!canSelect(x1, y1) || !canSelect(x2, y2)) {
            return false;
        }
        // A trial swap undone at once, so the board is left as it was.
        exchange(cells[x1][y1], cells[x2][y2]);
        boolean run = mark(x1, y1, false) || mark(x2, y2, false);
        exchange(cells[x1][y1], cells[x2][y2]);
        return run;
    }

    /** The swap would line up a run. Every swap the player tries comes here: counts Timers.movesMade. */
    public boolean canSwap(int x1, int y1, int x2, int y2) {
        // Counts every attempt, including swaps that line up nothing.
        Timers.movesMade++;
        return matches(x1, y1, x2, y2);
    }

    /** Some swap of neighbours would line up a run. */
    public boolean hasMoves() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                // Only right and down neighbours are tried, so each neighbouring pair is tested
                // once. Pairs off the board fail canSelect.
                if (matches(x, y, x + 1, y) || matches(x, y, x, y + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Commits a swap (a turn), drawn as the two pieces trading places. */
    public void swap(int x1, int y1, int x2, int y2) {
        Timers.turnsTaken++;
        applySwap(x1, y1, x2, y2, true);
    }

    /** The piece of (x1, y1) heads for (x2, y2): with commit the two trade places, else it goes there and back. */
    public void applySwap(int x1, int y1, int x2, int y2, boolean commit) {
        Cell a = cells[x1][y1], b = cells[x2][y2];
        // Offsets are in 1/1024 of a cell: one cell to the right is dx 1024.
        int dx = (x2 - x1) << 10, dy = (y2 - y1) << 10;
        if (commit) {
            exchange(a, b);
            // After the exchange each cell holds the other's piece, so it starts drawn at the
            // piece's old cell and advance brings it home.
            a.offX = dx;
            a.offY = dy;
            b.offX = -dx;
            b.offY = -dy;
        } else {
            // Only the go target is set. advance clears it once the piece gets there, so the piece
            // comes back to rest.
            a.goX = dx;
            a.goY = dy;
        }
    }

    /** Marks the runs the swap of these two cells made. */
    public void markMatch(int x1, int y1, int x2, int y2) {
        // Both cells, since the swap can make a run through either one.
        mark(x1, y1, true);
        mark(x2, y2, true);
    }

    /** Marks every run on the board (the chains left by the last step). */
    public void refresh() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                mark(x, y, true);
            }
        }
    }

    /** The run length the run-finder looks for, and quiet (the opening: resolve re-rolls, unseen). */
    public void setMatchRules(int minRun, boolean quiet) {
        this.minRun = minRun;
        this.quiet = quiet;
    }

    /** Removes the marked pieces (quiet: gives them new kinds instead); true when there were any. */
    public boolean resolve(BoardView view) {
        boolean any = false;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                Cell c = cells[x][y];
                if (c.marked) {
                    c.marked = false;
                    any = true;
                    // New kinds can line up fresh runs, so refresh has to be run again after this.
                    if (quiet) {
                        c.kind = Dice.roll();
                    } else {
                        remove(x, y, view);
                    }
                }
            }
        }
        return any;
    }

    // A piece leaves in play: it charges its kind's lane item, counts, and hands on its goal item.
    private void remove(int x, int y, BoardView to) {
        Cell c = cells[x][y];
        // Charges by kind before kind is cleared to -1 below.
        LaneState.charge(c.kind, 1);
        Timers.stepsTaken++;
        if (c.goalItem) {
            c.goalItem = false;
            to.collect(x, y);
        }
        // -1 marks the cell empty.
        c.kind = -1;
    }

    /** One step of gravity: every piece with an empty open cell on side (dx, dy) moves into it. */
    public void slide(int dx, int dy) {
        // Kept for prepare (where new pieces enter) and for clearLine.
        gx = dx;
        gy = dy;
        // The far side first, so each piece moves one cell and the ones behind follow.
        for (int i = 0; i < cols * rows; i++) {
            int a = dx + dy > 0 ? 7 - (i >> 3) : i >> 3, b = i & 7;
            int x = dx != 0 ? a : b, y = dx != 0 ? b : a;
            Cell c = cells[x][y];
            // Only an unlocked piece moves in. Locked pieces, blocked cells and the board's edge
            // hold back the cells behind them.
            if (open(x, y) && c.kind < 0 && canSelect(x - dx, y - dy)) {
                exchange(c, cells[x - dx][y - dy]);
                // The piece is drawn one cell back, where it came from.
                c.offX = -dx << 10;
                c.offY = -dy << 10;
            }
        }
    }

    /** New pieces enter the empty open cells nothing can slide into (edge, blocked or locked cell behind). */
    public void prepare() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                Cell c = cells[x][y];
                // An empty cell with an open cell behind it waits for slide to fill it. Only entry
                // cells get new pieces.
                if (open(x, y) && c.kind < 0 && !open(x - gx, y - gy)) {
                    c.kind = Dice.roll();
                    // The new piece starts drawn one cell outside, on the side it enters from.
                    c.offX = -gx << 10;
                    c.offY = -gy << 10;
                }
            }
        }
    }

    /** Moves the drawn offsets toward rest (a swap 150 ms a cell, a slide 100 ms); true while any moves. */
    public boolean advance(int state, int dt) {
        // In 1/1024 cell units: dt 50 gives 341 a frame for a swap (about 3 frames a cell) and 512
        // for a slide. At least 1, so a tiny dt still moves.
        int step = Math.max(1, (dt << 10) / (state == 3 ? 150 : 100));
        boolean moving = false;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                Cell c = cells[x][y];
                c.offX = toward(c.offX, c.goX, step);
                c.offY = toward(c.offY, c.goY, step);
                // Clearing the target at arrival turns a go-there-and-back move into its return to
                // 0.
                if (c.offX == c.goX && c.offY == c.goY) {
                    c.goX = 0;
                    c.goY = 0;
                }
                moving |= c.isMoving();
            }
        }
        return moving;
    }

    private static int toward(int v, int target, int step) {
        return v < target ? Math.min(v + step, target) : Math.max(v - step, target);
    }

    /** Ends every drawn move at once. */
    public void flush() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                Cell c = cells[x][y];
                c.offX = c.offY = c.goX = c.goY = 0;
            }
        }
    }

    /** A run is marked (resolve has work) or a piece is still drawn moving. */
    public boolean isBusy() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (cells[x][y].marked || cells[x][y].isMoving()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An empty open cell still waits for a piece. */
    public boolean hasEmptyCells() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (open(x, y) && cells[x][y].kind < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ends the opening: resolve works in play from now on, and the last round's hints go. */
    public void endOpening() {
        quiet = false;
        clearHints();
    }

    /** Each frame: a charging lane whose item is fully charged pops. */
    public void popChargedLanes() {
        for (int lane = 0; lane < LaneState.getCount(); lane++) {
            // Only a lane in state 0 can pop, and only when its item's charge has reached FULL.
            if (LaneState.getState(lane) == 0 && LaneState.getCharge(LaneState.getItem(lane)) >= LaneState.FULL) {
                LaneState.setState(lane, 1);
            }
        }
    }

    /** Fires a ready lane: its item's Input.pressed flag is set and its charge spent. */
    public void fireLane(int lane) {
        if (LaneState.getState(lane) == 2) {
            int item = LaneState.getItem(lane);
            LaneState.setState(lane, 3);
            Input.pressed[item] = true;
            // Spends one FULL charge.
            LaneState.charge(item, -LaneState.FULL);
        }
    }

    public void animate(int dt) {
        // Stays in 0..719.
        arrowTime = (arrowTime + dt) % 720;
    }

    public int getSteps() {
        return Timers.stepsTaken;
    }

    public int getTurns() {
        return Timers.turnsTaken;
    }

    /** Item 0: unlocks every locked cell. */
    public void unlockCells() {
        // Every cell is cleared, whether it was locked or not.
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                cells[x][y].locked = false;
            }
        }
    }

    /** Item 1: new pieces, with no run, in the open cells that carry no goal item. */
    public void rebuild() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (canSelect(x, y) && !cells[x][y].goalItem) {
                    // Re-rolls until no run passes through this cell, using the current minRun and
                    // its neighbours at that moment.
                    do {
                        cells[x][y].kind = Dice.roll();
                    } while (mark(x, y, false));
                }
            }
        }
    }

    /** Item 2: removes the scattered hints. */
    public static void clearHints() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                hints[x][y] = false;
            }
        }
    }

    /** Item 3: removes the piece at (x, y) and collects its goal item. */
    public void pickUp(int x, int y) {
        if (canSelect(x, y)) {
            remove(x, y, view);
        }
    }

    /** Item 4: clears the row (or column) on the gravity side. */
    public void clearLine() {
        // Down gravity clears row 7, up row 0; right clears column 7, left column 0.
        int line = gx + gy > 0 ? 7 : 0;
        for (int i = 0; i < 8; i++) {
            int x = gx != 0 ? line : i, y = gx != 0 ? i : line;
            // Empty and locked cells on the line are skipped.
            if (canSelect(x, y)) {
                remove(x, y, view);
            }
        }
    }
}
