/*
 * Runs one round of a match-three board. startGame builds the board and settles it, then update is
 * called each frame with the elapsed dt, and render draws the current frame. update advances two
 * countdowns, acts on Input.pressed flags and steps a state machine that runs SWAP, then COLLAPSE,
 * then FALL, and loops back to COLLAPSE until nothing resolves and no cell is empty, before DONE
 * and READY. Key presses (via trySelect), taps and drags either move the selection or start a swap
 * by assigning STATE_SWAP directly. gravity, the timer arrays, hintCount, reshuffleStep and
 * gameOverReason are static, so all instances share them, and startGame must run before update or
 * render.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene {
    private Board board;
    private BoardView boardView;

    private LaneRenderer layout;

    // Selection
    private int cursorX, cursorY; // Cursor position
    private int selectedX, selectedY; // Selected cell 1
    /**
     * True while selectedX/selectedY hold a chosen first cell; each swap attempt and each entry to
     * READY clears it.
     */
    private boolean hasSelection;
    private int targetX, targetY; // Selected cell 2 (for swap)
    private boolean moveReady;

    /**
     * Resets the per-round counters and the clock, builds the board, runs it until it is stable,
     * centres the view and loads the hint and placement periods for this world and stage.
     */
    public final void startGame(int world, int stage) {

        gameOverReason = 0;

        // Touch devices keep their previous cursor; key devices restart the cursor at cell (0, 0).
        if (!Device.touch) {
            cursorX = 0;
            cursorY = 0;
        }

        // With turnPending true, the setState(STATE_READY) at the end turns gravity once if the
        // player holds item 5. For example, 1 becomes 2 before the first move.
        turnPending = true;
        gravity = 1;

        Timers.barShown = 0;
        Timers.barTarget = 0;

        // The round clock, in the same units as the dt passed to update; timeShown and timeMin
        // start equal to it so the display does not ease in from zero.
        long baseTime = 300000;
        Timers.timeLeft  = baseTime;
        Timers.timeMin   = baseTime;
        Timers.timeShown = baseTime;
        Timers.hintsUsed = 0;
        Timers.movesMade = 0;
        Timers.stepsTaken = 0;
        Timers.turnsTaken = 0;

        Input.init(Levels.setup(world, stage));

        board = new Board();

        layout = new LaneRenderer(ScreenInfo.width, Assets.tiles[0].frameWidth);
        boardView = new BoardView(layout);
        board.attach(world, stage, boardView);
        board.prepare();
        board.refresh();
        board.flush();
        board.refresh();
        board.prepare();
        board.flush();

        boolean resolved;
        boolean busy;

        // Repeats resolve, refresh, prepare and flush until nothing resolved and the board reports
        // busy false. The opening board therefore starts with no pending chains.
        do {
            // Only this opening loop passes true here; the swap and fall paths in update pass
            // false.
            board.setMatchRules(3, true);
            resolved = board.resolve(boardView); // collapse first-pop chains until stable
            board.refresh();
            board.prepare();
            board.flush();
            busy = board.isBusy();
        } while (resolved || busy);

        board.endOpening();

        boardView.attach(board);

        // Centres the board horizontally: with an area 240 wide, cells 24 wide and 8 columns,
        // boardPx is 192 and the offset is (240 - 192) >> 1 = 24. A board wider than the area
        // gives a negative offset, because >> keeps the sign.
        int boardPx = BoardView.cellWidth() * board.getCols();
        int offsetX = (boardView.getAreaWidth() - boardPx) >> 1;
        boardView.setBoardOffset(offsetX);
        boardView.layoutBoard();

        // Index 0 is the hint timer and index 1 the placement timer. timerStates holds 0 while
        // counting, 1 once tripped and 2 while waiting for the view before counting again.
        timeLimits = new int[2];
        timers = new int[2];
        timerStates = new int[2];

        for (int i = 0; i < 2; i++) {
            timers[i] = 0;
        }

        // A period of 0 or less disables that timer, because update advances only timers whose
        // limit is positive.
        timeLimits[0] = Levels.hintPeriod(world, stage);
        timeLimits[1] = Levels.placePeriod(world, stage);
        hintCount = Levels.hintCount(world, stage);

        setState(STATE_READY);
    }

    /**
     * Draws the board, then the gravity arrow, a random flash, the cursor highlight, the selection
     * and the banner, in that order, so later items paint over earlier ones.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);

        boardView.paint(g);

        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);

        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);

        // The arrow appears only while waiting for input in a running round, and only when gravity
        // can turn (item 5 held).
        if (state == STATE_READY && gameOverReason == 0 && board.getPlayer().hasItem(5)) {
            boardView.paintGravityArrow(g, gravity);
        }

        // On any frame where the roll comes out as 2, a random cell in 0..7 on each axis gets a
        // flash.
        int roll = ScreenInfo.randomBetween(1, 5);
        if (roll == 2) {
            int fx = ScreenInfo.randomBetween(0, 7);
            int fy = ScreenInfo.randomBetween(0, 7);
            boardView.flash(fx, fy, ScreenInfo.randomBetween(0, 1));
        }

        BoardView view = BoardView.instance();

        // cursorY of -1 means the cursor sits on the lane row rather than on a cell. Cells get a
        // cellWidth-by-cellWidth box centred on the cell's centre.
        if (Options.highlight && boardView.isReady()) {
            if (cursorY != -1) {
                Highlighter.draw(g,
                        view.columnX(cursorX) - (BoardView.cellWidth() >> 1),
                        view.rowY(cursorY) - (BoardView.cellHeight() >> 1),
                        BoardView.cellWidth(), BoardView.cellWidth(),
                        0xFF0000, 0x00FF00, 0xEEEEFF, false);
            } else {
                // The lane marker box is centred on laneX + laneShift horizontally and offsetY +
                // laneY vertically for the lane under the cursor.
                int size = BoardView.markerSize();
                g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                LaneRenderer lanes = view.getLanes();
                Highlighter.draw(g,
                        lanes.laneX[cursorX] + lanes.laneShift[cursorX] - (size >> 1),
                        lanes.offsetY + lanes.laneY[cursorX] - (size >> 1),
                        size, size,
                        0xFF0000, 0x00FF00, 0xEEEEFF, false);
            }
        }

        if (boardView.isReady() && hasSelection) {
            boardView.paintSelection(g, selectedX, selectedY);
        }

        Banner.render(g);
    }

    // State Updates
    private int state;

    /**
     * The state is stored before the switch, so a nested setState call (READY to RESHUFFLE_PICK)
     * leaves the later state in place. Entering FALL, COLLAPSE or SWAP through here only stores
     * the state.
     */
    private void setState(int s) {
        state = s;

        switch (s) {

        case STATE_READY:
            // Each entry to READY drops any selection and clears dirty, so input is accepted
            // again.
            board.flush();
            dirty = false;
            hasSelection = false;
            moveReady = false;

            // Without item 5, gravity is held at 1 (down).
            if (!board.getPlayer().hasItem(5)) {
                gravity = 1;
            } else {
                // turnPending lets gravity turn only once per committed swap, not on every
                // return to READY. The direction wraps from 3 back to 0.
                if (turnPending) {
                    gravity++;
                    if (gravity > 3)
                        gravity = 0;
                    turnPending = false;
                }
            }

            // With no legal move, the board is refilled one cell per frame by the RESHUFFLE_PICK
            // branch of update; return skips the rest of READY handling.
            if (!board.hasMoves()) {
                reshuffleStep = 0;
                Banner.clear();
                new Banner("Reshuffling", 0);
                setState(STATE_RESHUFFLE_PICK);
                return;
            }

            break;

        case STATE_FALL:
            break;

        case STATE_COLLAPSE:
            break;

        case STATE_SWAP:

            break;

        case STATE_DONE:
            // Fires only when the timer has tripped (state 1) and the view is idle. It places at a
            // random cell in columns 0..5 and rows 3..7 only if that cell is free, unlocked,
            // has no goal item and is still. The timer then parks at 2 whether or not it placed.
            if (timerStates[1] == 1 && boardView.isIdle()) {
                int x = ScreenInfo.randomBetween(0, 5);
                int y = ScreenInfo.randomBetween(3, 7);

                if (!board.isBlocked(x, y)) {
                    if (!board.cells[x][y].isLocked()) {
                        if (!board.cells[x][y].hasGoalItem()) {
                            if (!board.cells[x][y].isMoving()) {
                                boardView.placeAt(x, y);
                            }
                        }
                    }
                }

                System.out.println("x " + x + "y " + y);
                
                timerStates[1] = 2;
            }

            // Hints are scattered only when the hint timer has tripped and the view is settled;
            // until then the state stays at 1, and the next entry to DONE tries again.
            if (timerStates[0] == 1 && hintCount >= 0) {
                if (boardView.isSettled()) {
                    scatterHints();
                    timerStates[0] = 2;
                }
            }
            break;
        }
    }

    /**
     * Builds x,y pairs for hintCount hints and hands them to the view. One hint can fall in any
     * column, two hints take separate halves, and three take separate thirds. With 8 columns the
     * thirds are 0..2, 3..5 and 6..7, from 8 / 3 = 2 and 16 / 3 = 5. From the fourth hint on, x
     * keeps its value of 0. Rows are always chosen from the full height.
     */
    private void scatterHints() {
        int[] points = new int[hintCount << 1];

        for (int i = 0; i < hintCount; i++) {
            int x = 0;

            if (hintCount == 1) {
                x = ScreenInfo.randomBetween(0, board.cols - 1);
            } else if (hintCount == 2) {
                if (i == 0) {
                    x = ScreenInfo.randomBetween(0, board.cols >> 1);
                } else {
                    x = ScreenInfo.randomBetween((board.cols >> 1) + 1, board.cols - 1);
                }
            } else {
                if (i == 0) {
                    x = ScreenInfo.randomBetween(0, board.cols / 3);
                } else if (i == 1) {
                    x = ScreenInfo.randomBetween(board.cols / 3 + 1, (2 * board.cols) / 3);
                } else if (i == 2) {
                    x = ScreenInfo.randomBetween((2 * board.cols) / 3 + 1, board.cols - 1);
                }
            }

            int y = ScreenInfo.randomBetween(0, board.rows - 1);

            points[i << 1] = x;
            points[(i << 1) + 1] = y;
        }

        boardView.scatter(points);
    }

    /**
     * Advances one frame by dt and returns true only when the round has ended, with gameOverReason
     * set. Timers and view effects run in every state, and the state machine makes at most one
     * step per call.
     */
    public final boolean update(int dt) {
        // The placement timer collects dt until it exceeds its limit, then trips to 1 and restarts
        // from 0. setState(STATE_DONE) consumes the trip, and state 2 rearms once the view is
        // idle.
        if (timeLimits[1] > 0) {
            if (timerStates[1] == 0) {
                timers[1] += dt;
                if (timers[1] > timeLimits[1]) {
                    timerStates[1] = 1;
                    timers[1] = 0;
                }
            } else if (timerStates[1] == 2) {
                if (boardView.isIdle()) {
                    timerStates[1] = 0;
                }
            }
        }

        // Same cycle for the hint timer, except that it rearms when the view is settled rather
        // than idle.
        if (timeLimits[0] > 0) {
            if (timerStates[0] == 0) {
                timers[0] += dt;
                if (timers[0] > timeLimits[0]) {
                    timerStates[0] = 1;
                    timers[0] = 0;
                }
            } else if (timerStates[0] == 2) {
                if (boardView.isSettled()) {
                    timerStates[0] = 0;
                }
            }
        }

        // The clock runs only while the view reports ready.
        if (boardView.isReady()) {
            Timers.timeLeft -= dt;
            // The displayed time eases halfway toward the real value each frame. From 1000 toward
            // 900 it shows 950, then 925, and so on, snapping once the gap is under 5.
            Timers.timeShown = (Timers.timeShown + Timers.timeLeft) >> 1;
            if (Math.abs(Timers.timeShown - Timers.timeLeft) < 5) {
                Timers.timeShown = Timers.timeLeft;
            }
            if (Timers.timeLeft < Timers.timeMin) {
                Timers.timeMin = Timers.timeLeft;
            }
            // The bar eases only upward. From 0 toward 100 it shows 50, 75, 87, 93 and 96, then
            // 98, where the gap of 2 is under 4 and it snaps to 100.
            if (Timers.barShown < Timers.barTarget) {
                Timers.barShown = (Timers.barTarget + Timers.barShown) >> 1;
                if (Timers.barTarget - Timers.barShown < 4) {
                    Timers.barShown = Timers.barTarget;
                }
            }

            if (Timers.timeLeft <= 0) {
                Timers.timeLeft = 0;
                Timers.timeMin = 0;
            }

        }

        // Each handled Input.pressed flag is cleared here, so it acts once per press. Flag 3 is
        // cleared only once landPick reports that item 3 has landed, so it may last some frames.
        if (Input.pressed[4]) {
            board.clearLine();
            setState(STATE_COLLAPSE);
            Input.pressed[4] = false;
        }
        if (Input.pressed[0]) {
            board.unlockCells();
            setState(STATE_SWAP);
            Input.pressed[0] = false;
        }

        // landPick advances by dt each frame; once it lands, the board picks up at the view's pick
        // cell, and the collapse refills the hole.
        if (Input.pressed[3]) {
            boolean landed = boardView.landPick(dt);
            if (landed) {
                board.pickUp(boardView.pickX, boardView.pickY);
                boardView.clearPick();
                Input.pressed[3] = false;
                setState(STATE_COLLAPSE);
            }
        }

        if (Input.pressed[2]) {
            Board.clearHints();
            Input.pressed[2] = false;
        }

        if (Input.pressed[1]) {
            board.rebuild();
            Input.pressed[1] = false;
        }

        // The board animates only while gravity can turn; the player's own tick always runs.
        if (board.getPlayer().hasItem(5)) {
            board.animate(dt);
        }
        board.getPlayer().tick(dt);

        // These view and board effects run every frame, whatever the state, so animations and
        // banners keep moving during swaps and falls.
        boardView.playOpening(dt);

        boardView.moveFlights(dt);
        Banner.update(dt);
        boardView.landFlights();
        boardView.fadeFlashes(dt);
        board.popChargedLanes();

        if (boardView.moveCollected(dt)) {
            board.getPlayer().consume();
        }

        // While the swap animation runs, advance returns true and dirty blocks input. Once it
        // finishes, matches are resolved and COLLAPSE follows whether or not anything resolved.
        if (state == STATE_SWAP) {
            if (board.advance(STATE_SWAP, dt)) {
                dirty = true;
            } else {

                board.refresh();

                board.prepare();
                board.flush();
                board.setMatchRules(3, false);
                board.resolve(boardView);
                setState(STATE_COLLAPSE);
                Device.event(9, 0);

            }
            // Returning here means a frame spent in SWAP skips both game-over checks at the end of
            // update.
            return false;

        } else if (state == STATE_COLLAPSE) {
            // gravity is the slide direction: 0 right, 1 down, 2 left, 3 up. setState cycles it
            // through 0..3 only while the player holds item 5. Otherwise it is fixed at 1.
            switch (gravity) {
            case 0:
                board.slide(1, 0);
                break;
            case 1:
                board.slide(0, 1);
                break;
            case 2:
                board.slide(-1, 0);
                break;
            case 3:
                board.slide(0, -1);
                break;
            }
            // The slide result is refreshed and prepared before falling; dirty stays set so input
            // is blocked through the whole cascade.
            board.refresh();
            board.prepare();
            dirty = true;
            // Assigned directly rather than through setState, so the STATE_FALL case of setState
            // does not run here.
            state = STATE_FALL;
        }

        else if (state == STATE_FALL) {
            // When the fall ends, any new match starts another collapse. Otherwise the board loops
            // back to COLLAPSE while empty cells remain and goes to DONE only when it is full.
            if (board.advance(STATE_FALL, dt)) {
                dirty = true;
            } else {

                board.flush();
                board.refresh();
                setState(STATE_COLLAPSE);

                board.setMatchRules(3, false);

                boolean resolved = board.resolve(boardView);
                if (resolved) {
                    setState(STATE_COLLAPSE);
                    Device.event(9, 0);

                } else {
                    board.refresh();
                    board.prepare();
                    board.flush();
                    hasSelection = false;
                    moveReady = false;

                    if (board.hasEmptyCells()) {
                        setState(STATE_COLLAPSE);
                    } else {
                        setState(STATE_DONE);
                    }
                }
            }
        }

        else if (state == STATE_AFTER_FALL) {
            // The state is set to READY directly, so the READY entry in setState does not run:
            // gravity does not turn, and there is no no-moves check.
            if (board.advance(STATE_AFTER_FALL, dt)) {
                dirty = true;
            } else {
                state = STATE_READY;

                board.flush();

                dirty = false;
                hasSelection = false;
                moveReady = false;

            }

        } else if (state == STATE_DONE) {

            // The placement and hint work already ran when setState(STATE_DONE) was called, so
            // this branch only returns to READY.
            setState(STATE_READY);
        }

        else if (state != STATE_RESHUFFLE && state == STATE_RESHUFFLE_PICK) {
            dirty = true;

            int total = board.cols * board.rows;
            if (reshuffleStep < total) {
                int x = reshuffleStep % board.cols;
                int y = reshuffleStep / board.cols;
                reshuffleStep++;
                if (!board.isBlocked(x, y)) {
                    if (!board.cells[x][y].hasGoalItem()) {
                        board.cells[x][y].setKind(Dice.roll());
                    }
                }
            } else {
                reshuffleStep = 0;
                setState(STATE_COLLAPSE);
            }
        }

        // Depletion is checked first, so reason 1 wins when both conditions hold on the same
        // frame.
        if (board.getPlayer().isDepleted()) {
            gameOverReason = 1;
            return true;
        }

        if (Timers.timeLeft <= 0) {
            gameOverReason = 2;
            return true;
        }

        return false;
    }

    /**
     * On the lane row, confirming fires the lane under the cursor instead of selecting a cell.
     */
    public final void confirmSelection() {
        if (cursorY != -1) {
            trySelect(cursorX, cursorY);
        } else {
            board.fireLane(cursorX);
        }
    }

    /**
     * Ignored while the board is animating (dirty) or off the 8x8 grid. Choosing the selected cell
     * again deselects it. A non-adjacent choice moves the selection. An adjacent choice either
     * commits the swap or plays a swap-and-back, and both paths enter STATE_SWAP.
     */
    private void trySelect(int x, int y) {

        if (dirty) {
            return;
        }
        // The bounds are fixed at 8 by 8 here, not taken from board.cols or board.rows.
        if (x < 0 || y < 0 || x >= 8 || y >= 8) {
            return;
        }

        if (!hasSelection) {
            if (board.canSelect(x, y)) {
                selectedX = x;
                selectedY = y;
                hasSelection = true;
            }
        } else if (hasSelection) {

            if (x == selectedX && y == selectedY) {
                hasSelection = false;
                return;
            }

            if (board.canSelect(x, y)) {
                targetX = x;
                targetY = y;
                if (isAdjacent()) {
                    // A valid swap is applied and marked from both cells. turnPending makes the
                    // next READY turn gravity.
                    if (board.canSwap(selectedX, selectedY, targetX, targetY)) {
                        board.swap(selectedX, selectedY, targetX, targetY);
                        board.markMatch(selectedX, selectedY, targetX, targetY);
                        board.markMatch(targetX, targetY, selectedX, selectedY);
                        state = STATE_SWAP;
                        hasSelection = false;
                        moveReady = false;
                        turnPending = true;
                        Device.event(6, 0);
                    } else {
                        // An invalid swap is applied both ways with false and still enters
                        // STATE_SWAP. turnPending stays unchanged, so gravity does not turn.
                        board.applySwap(selectedX, selectedY, targetX, targetY, false);
                        board.applySwap(targetX, targetY, selectedX, selectedY, false);

                        state = STATE_SWAP;
                        hasSelection = false;
                        moveReady = false;
                    }
                } else {
                    // A selectable cell that is not adjacent becomes the new selection.
                    selectedX = targetX;
                    selectedY = targetY;
                    hasSelection = true;
                    moveReady = false;
                }
            }
        }

    }

    /**
     * Same selection rules as trySelect, mapped from pixels to cells. Unlike trySelect, a
     * committed swap here does not set turnPending, and tapping the selected cell again does not
     * deselect.
     */
    public final void onPointerPressed(int x, int y) {

        if (dirty) {
            return;
        }

        if (boardView.hit(x, y)) {
            int ox = boardView.originX();
            int oy = boardView.originY();

            // Pixels map to cells by integer division from the board origin. With origin 24 and
            // cells 24 wide, x = 80 gives (80 - 24) / 24 = 2. hit is checked first, so the
            // division starts inside the board.
            int nx = (x - ox) / BoardView.cellWidth();
            int ny = (y - oy) / BoardView.cellHeight();

            if (!hasSelection) {
                if (board.canSelect(nx, ny)) {
                    selectedX = nx;
                    selectedY = ny;
                    hasSelection = true;
                }
            } else if (hasSelection) {
                if (board.canSelect(nx, ny)) {
                    targetX = nx;
                    targetY = ny;
                    if (isAdjacent()) {
                        if (board.canSwap(selectedX, selectedY, targetX, targetY)) {
                            board.swap(selectedX, selectedY, targetX, targetY);
                            board.markMatch(selectedX, selectedY, targetX, targetY);
                            board.markMatch(targetX, targetY, selectedX, selectedY);
                            state = STATE_SWAP;
                            hasSelection = false;
                            moveReady = false;
                            Device.event(6, 0);
                        } else {
                            board.applySwap(selectedX, selectedY, targetX, targetY, false);
                            board.applySwap(targetX, targetY, selectedX, selectedY, false);

                            state = STATE_SWAP;
                            hasSelection = false;
                            moveReady = false;
                        }
                    } else {
                        selectedX = targetX;
                        selectedY = targetY;
                        hasSelection = true;
                        moveReady = false;
                    }
                }

            }
        }

    }

    /**
     * True only for orthogonal neighbours: (3,4) and (3,5) pass, (3,4) and (4,5) fail, and a cell
     * paired with itself fails.
     */
    private boolean isAdjacent() {

        if (selectedX == targetX) {
            if (Math.abs(targetY - selectedY) == 1) {
                return true;
            }
        } else if (selectedY == targetY) {
            if (Math.abs(targetX - selectedX) == 1) {
                return true;
            }
        }
        return false;
    }

    public final void fireLane(int lane) {
        board.fireLane(lane);
    }

    public final LaneRenderer getLayout() {
        return layout;
    }

    /**
     * 0 while playing, 1 when the player is depleted, 2 when the clock runs out.
     */
    public static int getGameOverReason() {
        return gameOverReason;
    }

    // Action States
    private static final int STATE_READY = 0;
    private static final int STATE_FALL = 1;
    private static final int STATE_COLLAPSE = 2;
    private static final int STATE_SWAP = 3;
    private static final int STATE_AFTER_FALL = 4;
    private static final int STATE_DONE = 5;
    private static final int STATE_RESHUFFLE = 6;
    private static final int STATE_RESHUFFLE_PICK = 7;

    /**
     * Slide direction 0..3 as used in the COLLAPSE branch; startGame sets it to 1 before play.
     */
    private static int gravity = 0;

    private static int gameOverReason = 0;

    private static int[] timeLimits;
    private static int[] timers;
    private static int[] timerStates;

    private static int hintCount = 0;

    /**
     * Row-major index of the next cell to refill during RESHUFFLE_PICK.
     */
    private static int reshuffleStep = 0;

    private boolean turnPending;
    /**
     * Set while swap, collapse or fall animations run; trySelect, onPointerPressed and onDrag
     * ignore input while it is set, and READY clears it.
     */
    private boolean dirty;

    /**
     * Unlike taps, a drag is ignored until the view reports ready. The end cell becomes the
     * selection and the start cell the target, and a drag that spans more than one cell swaps
     * nothing and only clears the selection.
     */
    public final void onDrag(int x1, int y1, int x2, int y2) {

        if (dirty) {
            return;
        }

        if (!boardView.isReady()) {
            return;
        }

        if (boardView.hit(x1, y1)) {
            int ox = boardView.originX();
            int oy = boardView.originY();

            int nx1 = (x1 - ox) / BoardView.cellWidth();
            int ny1 = (y1 - oy) / BoardView.cellHeight();

            int nx2 = (x2 - ox) / BoardView.cellWidth();
            int ny2 = (y2 - oy) / BoardView.cellHeight();

            // A drag that stays in one cell picks a neighbour along the larger movement axis. From
            // (100,50) to (90,52), dx is 10 and dy is 2, and x1 > x2, so nx1 moves one column
            // right. The start cell is then swapped with that neighbour.
            if (nx1 == nx2 && ny1 == ny2) {
                if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
                    if (x1 > x2) {
                        nx1++;
                    } else {
                        nx1--;
                    }

                } else {
                    if (y1 > y2) {
                        ny1++;
                    } else {
                        ny1--;
                    }

                }
            }

            if (board.canSelect(nx1, ny1) && board.canSelect(nx2, ny2)) {
                selectedX = nx2;
                selectedY = ny2;
                targetX = nx1;
                targetY = ny1;
                if (isAdjacent()) {
                    if (board.canSwap(selectedX, selectedY, targetX, targetY)) {
                        board.swap(selectedX, selectedY, targetX, targetY);
                        board.markMatch(selectedX, selectedY, targetX, targetY);
                        board.markMatch(targetX, targetY, selectedX, selectedY);
                        state = STATE_SWAP;
                        hasSelection = false;
                        moveReady = false;
                        turnPending = true;
                        Device.event(6, 0);
                        return;
                    } else {
                        board.applySwap(selectedX, selectedY, targetX, targetY, false);
                        board.applySwap(targetX, targetY, selectedX, selectedY, false);

                        // After an invalid swap the code falls through, so the selection is
                        // cleared as well.
                        state = STATE_SWAP;
                    }
                }

                hasSelection = false;
                moveReady = false;
            }
        }
    }

    public final int getSteps() {
        return board.getSteps();
    }

    public final int getTurns() {
        return board.getTurns();
    }

    /**
     * On the lane row (row -1), the new lane is clamped to 0..Input.size()-1 without wrapping. On
     * the grid, it wraps over 0..7 and returns the first unblocked column in the direction of
     * travel. From column 7 moving right with column 0 blocked, it tries 0, then returns 1. It
     * returns -1 when every other column in the row is blocked.
     */
    private int findFreeColumn(int col, int row, int direction) {
        int start = col;
        int newX = col + direction;

        if (row == -1) {
            int last = Input.size();

            System.out.println("char " + last + " " + newX);

            if (newX < 0) {
                newX = 0;
            } else if (last <= newX) {
                newX = last - 1;
            }
            return newX;
        } else {

            while (start != newX) {
                if (newX < 0) {
                    newX = 7;
                }
                if (newX > 7) {
                    newX = 0;
                }

                if (!board.isBlocked(newX, row)) {
                    return newX;
                }
                newX += direction;
            }
            return -1;
        }
    }

    /**
     * Rows wrap over -1..7, with -1 being the lane row, and reaching -1 stops the search there
     * instead of skipping past it. So moving up from row 0 or down from row 7 lands on the lane
     * row, and moving up from the lane row tries 7 first. Blocked cells are skipped.
     */
    private int findFreeRow(int col, int row, int direction) {
        int start = row;
        int newY = row + direction;

        while (start != newY) {
            if (newY < -1) {
                newY = 7;
            }
            if (newY > 7) {
                newY = -1;
            }

            if (newY == -1) {
                return -1;
            } else {
                if (board.isBlocked(col, newY)) {
                    newY += direction;
                } else {
                    return newY;
                }
            }
        }
        return -1;
    }

    /**
     * With no selection the cursor moves, and reaching the lane row resets cursorX to lane 0. With
     * a selection, the key instead picks the neighbouring cell through trySelect and the cursor
     * stays put.
     */
    public final void moveCursorUp() {
        if (!hasSelection) {
            cursorY = findFreeRow(cursorX, cursorY, -1);
            if (cursorY == -1) {
                cursorX = 0;
            }
        } else {
            trySelect(cursorX, cursorY - 1);
        }
    }

    public final void moveCursorDown() {
        if (!hasSelection) {
            cursorY = findFreeRow(cursorX, cursorY, +1);
            if (cursorY == -1) {
                cursorX = 0;
            }
        } else {
            trySelect(cursorX, cursorY + 1);
        }
    }

    /**
     * On the lane row, findFreeColumn clamps the move to the lanes that exist; with a selection,
     * the key tries the neighbouring cell instead.
     */
    public final void moveCursorLeft() {
        if (!hasSelection) {
            cursorX = findFreeColumn(cursorX, cursorY, -1);
        } else {
            trySelect(cursorX - 1, cursorY);
        }
    }

    public final void moveCursorRight() {
        if (!hasSelection) {
            cursorX = findFreeColumn(cursorX, cursorY, +1);
        } else {
            trySelect(cursorX + 1, cursorY);
        }
    }

}
