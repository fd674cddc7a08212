import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** Draws the round (top bar, time bar, lane items, grid, goal counter) and runs its flights and flashes. */
public final class BoardView {
    private static final int FLASH_MS = 300;
    /**
     * The last view built is the one instance() returns.
     */
    private static BoardView current;

    private final LaneRenderer lanes;
    Board board;
    private int gridX, gridY;
    /** The opening hop's time; 0 once it is over. */
    private int hop;
    private boolean ready;
    /** Movers: goal items dropping onto cells, hints flying to cells, goal items flying to the counter. */
    private final Vector drops = new Vector(), hintFlights = new Vector(), collected = new Vector();
    /** Item 3's flight to the cell (pickX, pickY); null when none. */
    private Mover pick;
    public int pickX, pickY;
    private final int[][] flashTime = new int[8][8], flashKind = new int[8][8];

    public BoardView(LaneRenderer lanes) {
        this.lanes = lanes;
        current = this;
    }

    public static BoardView instance() {
        return current;
    }

    public static int cellWidth() {
        return Assets.tiles[0].frameWidth;
    }

    public static int cellHeight() {
        // Cells are square: the height is the piece frame's width too.
        return Assets.tiles[0].frameWidth;
    }

    public static int markerSize() {
        return Resources.laneImages[0].frameWidth;
    }

    public void attach(Board board) {
        this.board = board;
    }

    public int getAreaWidth() {
        return ScreenInfo.width;
    }

    public void setBoardOffset(int x) {
        gridX = x;
    }

    /** The lane strip right under the top bar, the grid under the strip. */
    public void layoutBoard() {
        int size = markerSize();
        int top = LaneRenderer.getBarSize();
        // A lane item is drawn centred at offsetY + laneY: its top then sits on the bar's bottom.
        lanes.offsetY = top + (size >> 1) - lanes.laneY[0];
        // The grid starts 2 px below the lane strip.
        gridY = top + size + 2;
        // laneX holds the left edge of each lane's column; the items are drawn centred on it.
        for (int i = 0; i < 5; i++) {
            lanes.laneShift[i] = size >> 1;
        }
    }

    public LaneRenderer getLanes() {
        return lanes;
    }

    public int originX() {
        return gridX;
    }

    public int originY() {
        return gridY;
    }

    public int columnX(int col) {
        return gridX + col * cellWidth() + (cellWidth() >> 1);
    }

    public int rowY(int row) {
        return gridY + row * cellHeight() + (cellHeight() >> 1);
    }

    public boolean hit(int x, int y) {
        return x >= gridX && y >= gridY && x < gridX + board.cols * cellWidth() && y < gridY + board.rows * cellHeight();
    }

    public void paint(Graphics g) {
        int cw = cellWidth();
        // World names are texts 62 onward, one per world. Text 29 is used when no theme is set.
        String name = Painter.theme != null ? Texts.strings[62 + Painter.theme.getBackgroundId()] : Texts.strings[29];
        lanes.paintRow(g, 0, 0, name, board.getSteps());
        // The time bar's fill in 1/1024 of 300000 ms: 150000 ms shown gives 512.
        lanes.paintLanes(g, 0, (int) ((300000 - Timers.timeShown) * 1024 / 300000));
        lanes.paintLanes(g, 1, hop);

        // The clip cuts off pieces and dropping goal items drawn outside the grid.
        g.setClip(gridX, gridY, board.cols * cw, board.rows * cw);
        for (int x = 0; x < board.cols; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (!board.isBlocked(x, y)) {
                    g.setColor(((x + y) & 1) == 0 ? 0x1C2C48 : 0x26385A);
                    g.fillRect(gridX + x * cw, gridY + y * cw, cw, cw);
                }
            }
        }
        // Pieces after every background, so a sliding piece is not covered by its neighbour's.
        for (int x = 0; x < board.cols; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.isBlocked(x, y)) {
                    continue;
                }
                Cell c = board.cells[x][y];
                int cx = columnX(x), cy = rowY(y);
                // 1/1024-cell offsets become pixels: offX 512 on a 16 px cell is 8 px.
                int px = cx + (c.offX * cw >> 10), py = cy + (c.offY * cw >> 10);
                if (c.kind >= 0) {
                    Assets.tiles[0].drawFrame(g, px, py, c.kind, 3);
                }
                if (c.hasGoalItem()) {
                    Assets.tiles[1].drawFrame(g, px, py, 1, 3);
                }
                if (c.isLocked()) {
                    Assets.tiles[1].drawFrame(g, px, py, 0, 3);
                }
                if (Board.hints[x][y]) {
                    // Hints and flashes stay at the cell's rest position, not the piece's drawn
                    // one.
                    Assets.tiles[1].drawFrame(g, cx, cy, 2, 3);
                }
                int t = flashTime[x][y];
                if (t > 0) {
                    if (flashKind[x][y] == 0) {
                        Assets.tiles[1].drawFrame(g, cx, cy, 3, 3);
                    } else {
                        // A sparkle whose arms shrink as the flash fades.
                        int r = t * cw / (FLASH_MS << 1);
                        g.setColor(0xFFFFFF);
                        g.drawLine(cx - r, cy, cx + r, cy);
                        g.drawLine(cx, cy - r, cx, cy + r);
                    }
                }
            }
        }
        paint(g, drops);
        // Drops are drawn inside the grid clip. The hints and item 3 fly in from the lanes and top
        // bar, so the clip is reset first.
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        paint(g, hintFlights);
        if (pick != null) {
            pick.paint(g);
        }

        // The goal counter on a strip under the grid: the item, the count left, the progress bar.
        Player p = board.getPlayer();
        int cy = counterY();
        g.setColor(0x1C2C48);
        g.fillRect(gridX, cy - (cw >> 1), board.cols * cw, cw);
        Assets.tiles[1].drawFrame(g, counterX(), cy, 1, 3);
        (p.pulse > 0 ? Resources.largeFont : Resources.mainFont).drawString(g, "" + p.goal, gridX + cw + 4, cy, 6);
        // The bar runs from the fourth column to the grid's right edge, less 4 px.
        int bx = gridX + 3 * cw, bw = (board.cols - 3) * cw - 4;
        g.setColor(0xFFFFFF);
        g.drawRect(bx, cy - 4, bw, 8);
        g.setColor(p.pulse > 0 ? 0xFFFFFF : 0xFFD040);
        // barShown is in 1/1024: 512 fills half the inner width.
        g.fillRect(bx + 2, cy - 2, (bw - 3) * Timers.barShown >> 10, 5);
        paint(g, collected);
    }

    private int counterX() {
        return gridX + (cellWidth() >> 1);
    }

    private int counterY() {
        return gridY + board.rows * cellHeight() + 2 + (cellHeight() >> 1);
    }

    /** The gravity arrow at the grid's centre, pointing 0 right, 1 down, 2 left, 3 up, bobbing that way. */
    public void paintGravityArrow(Graphics g, int direction) {
        int dx = direction == 0 ? 1 : direction == 2 ? -1 : 0;
        int dy = direction == 1 ? 1 : direction == 3 ? -1 : 0;
        int s = cellWidth() >> 1;
        // Turns the 1024-scaled sine into a bob of at most 3 px along the arrow's direction.
        int bob = ScreenInfo.sine(board.arrowTime) * 3 >> 10;
        int cx = gridX + (board.cols * cellWidth() >> 1) + dx * bob;
        int cy = gridY + (board.rows * cellHeight() >> 1) + dy * bob;
        g.setColor(0xFFE060);
        // The tip is half a cell ahead of the centre along (dx, dy). The two base corners are half
        // a cell behind it, half a cell to each side.
        g.fillTriangle(cx + dx * s, cy + dy * s, cx - dx * s - dy * s, cy - dy * s + dx * s, cx - dx * s + dy * s, cy - dy * s - dx * s);
    }

    public void paintSelection(Graphics g, int x, int y) {
        int cw = cellWidth();
        int left = columnX(x) - (cw >> 1), top = rowY(y) - (cw >> 1);
        // Two white edges with a dark one inside: seen on every piece colour.
        Highlighter.draw(g, left, top, cw, cw, 0xFFFFFF, 0xFFFFFF, 0, false);
        g.setColor(0x000000);
        g.drawRect(left + 2, top + 2, cw - 5, cw - 5);
    }

    /** A short flash at a cell: kind 0 the flash overlay, kind 1 a sparkle. */
    public void flash(int x, int y, int kind) {
        flashTime[x][y] = FLASH_MS;
        flashKind[x][y] = kind;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isIdle() {
        return drops.isEmpty();
    }

    public boolean isSettled() {
        return hintFlights.isEmpty();
    }

    /** A goal item drops from above the grid onto the cell, which carries it once it lands. */
    public void placeAt(int x, int y) {
        // Starts one cell above the grid and takes 100 ms per row fallen plus 200: 200 ms for row
        // 0, 900 ms for row 7.
        fly(drops, 1, columnX(x), gridY - cellHeight(), columnX(x), rowY(y), 100 * (y + 2), -1);
    }

    /** Hints fly from the top bar to the cells of the (x, y) pairs, one after another. */
    public void scatter(int[] points) {
        // Each flight leaves 150 ms after the one before. A trailing unpaired value is ignored.
        for (int i = 0; i + 1 < points.length; i += 2) {
            fly(hintFlights, 2, ScreenInfo.width >> 1, LaneRenderer.getBarSize() >> 1, columnX(points[i]), rowY(points[i + 1]), 500, (i >> 1) * 150);
        }
    }

    /** A goal item removed at the cell flies to the goal counter. */
    public void collect(int x, int y) {
        fly(collected, 1, columnX(x), rowY(y), counterX(), counterY(), 500, -1);
    }

    /** Item 3 flies from its lane to a cell with a goal item, else to a piece; true once it is there. */
    public boolean landPick(int dt) {
        if (pick == null) {
            int best = -1;
            int n = board.cols * board.rows;
            // A random start point makes ties go to a random cell: only a strictly better cell
            // replaces the one already chosen.
            int start = ScreenInfo.randomBetween(0, n - 1);
            for (int i = 0; i < n; i++) {
                int x = (start + i) % n % board.cols, y = (start + i) % n / board.cols;
                if (!board.isBlocked(x, y)) {
                    Cell c = board.cells[x][y];
                    // Goal items rank first, then unlocked pieces. If no cell scores above 0, the
                    // first unblocked cell scanned is taken.
                    int v = c.hasGoalItem() ? 2 : c.kind >= 0 && !c.isLocked() ? 1 : 0;
                    if (v > best) {
                        best = v;
                        pickX = x;
                        pickY = y;
                    }
                }
            }
            int lane = 0;
            // The last lane holding item 3 wins; lane 0 is used if none does.
            for (int l = 0; l < LaneState.getCount(); l++) {
                if (LaneState.getItem(l) == 3) {
                    lane = l;
                }
            }
            // Starts at the lane item's drawn centre: its column plus shift, and the strip's
            // offset plus the lane's y.
            pick = new Mover(new Sprite(Resources.laneImages[3], ScreenInfo.idleFrames, true, true),
                    lanes.laneX[lane] + lanes.laneShift[lane], lanes.offsetY + lanes.laneY[lane],
                    columnX(pickX), rowY(pickY), 3, 500, -1);
        }
        // The target stays fixed until clearPick, however many times this is called.
        pick.update(dt);
        return pick.isFinished();
    }

    public void clearPick() {
        pick = null;
    }

    /** The opening hop of the lane items; the view is ready once it is over. */
    public void playOpening(int dt) {
        if (!ready) {
            hop += dt;
            // The hop lasts 341 ms plus 30 ms per extra lane: 461 ms with 5 lanes. hop goes back
            // to 0 so the lanes are then drawn at rest.
            if (hop >= 341 + 30 * (LaneState.getCount() - 1)) {
                hop = 0;
                ready = true;
            }
        }
    }

    /** Moves the dropping goal items and the flying hints. */
    public void moveFlights(int dt) {
        update(drops, dt);
        update(hintFlights, dt);
    }

    /** Lands what has arrived: dropped goal items fill their cells, hints show on theirs. */
    public void landFlights() {
        land(drops, false);
        land(hintFlights, true);
    }

    /** Fades the flashes. */
    public void fadeFlashes(int dt) {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Taking the smaller value stops the time going below 0.
                flashTime[x][y] -= Math.min(dt, flashTime[x][y]);
            }
        }
    }

    /** Moves the collected goal items; true when one reached the counter (one a call, the rest wait). */
    public boolean moveCollected(int dt) {
        update(collected, dt);
        for (int i = 0; i < collected.size(); i++) {
            // Only the first finished item is removed. Others already there wait for later calls,
            // so the counter sees one arrival per call.
            if (((Mover) collected.elementAt(i)).isFinished()) {
                collected.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    private void fly(Vector v, int frame, int fromX, int fromY, int toX, int toY, int ms, int delay) {
        v.addElement(new Mover(new Sprite(Assets.tiles[1], new int[] { frame, ms }, false, false), fromX, fromY, toX, toY, 3, ms, delay));
    }

    private static void update(Vector v, int dt) {
        for (int i = 0; i < v.size(); i++) {
            ((Mover) v.elementAt(i)).update(dt);
        }
    }

    private static void paint(Graphics g, Vector v) {
        for (int i = 0; i < v.size(); i++) {
            ((Mover) v.elementAt(i)).paint(g);
        }
    }

    private void land(Vector v, boolean hint) {
        // Backwards, so a removal does not skip the next element.
        for (int i = v.size() - 1; i >= 0; i--) {
            Mover m = (Mover) v.elementAt(i);
            if (m.isFinished()) {
                // The target is a cell's centre, so the division gives its column and row.
                int x = (m.targetX - gridX) / cellWidth(), y = (m.targetY - gridY) / cellHeight();
                if (hint) {
                    Board.hints[x][y] = true;
                    Timers.hintsUsed++;
                } else {
                    board.cells[x][y].goalItem = true;
                }
                v.removeElementAt(i);
            }
        }
    }
}
