/*
 * Drives the whole game from one canvas. Run calls frame with the elapsed time, repaints, waits
 * for the paint, then sleeps out the rest of a 40 ms step. The screen field picks the state: a key
 * or tap leaves the logo, a chosen world loads step by step, the round runs until RoundController
 * reports its end, and the result screen leads to loading or the menu. Frame, paint and the input
 * handlers all lock the canvas, so none sees another's half-done change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The full-screen canvas: a 40 ms frame loop through logo, world menu, loading, round and result. */
public final class GameCanvas extends Canvas implements Runnable {
    static final int LOGO = 0, MENU = 1, LOADING = 2, ROUND = 3, RESULT = 4;

    volatile boolean running = true;
    int screen = LOGO;
    final WorldMenu menu = new WorldMenu();
    /** Whether the pointer went down on the board, so that its release may be a drag. */
    private boolean dragging;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Caps the step at 100 ms, so a 700 ms stall moves the game only 100 ms.
            frame((int) Math.min(now - last, 100));
            last = now;
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - now;
            try {
                // Sleeps what is left of 40 ms after frame and paint, but at least 5 ms: a 32 ms
                // frame sleeps 8, and a 50 ms frame still sleeps 5.
                Thread.sleep(Math.max(5, 40 - spent));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of the current screen's work. */
    synchronized void frame(int dt) {
        Game.frameTime = dt;
        // The setup repeats on each frame while ScreenInfo.sineTable is null; it reads the canvas
        // size and pointer support before any screen draws.
        if (ScreenInfo.sineTable == null) {
            ScreenInfo.width = getWidth();
            ScreenInfo.height = getHeight();
            Device.touch = hasPointerEvents();
            // A screen under 176 px wide gets the compact layout, and one 128 px or narrower also
            // skips the background: 128 wide gives both, 176 neither.
            Settings.compactLayout = Options.compact = ScreenInfo.width < 176;
            Settings.skipBackground = ScreenInfo.width <= 128;
            // Touch devices start with the cursors hidden.
            Options.highlight = !Device.touch;
            Assets.loadTables();
            Assets.loadFonts();
        }
        switch (screen) {
        case LOGO:
            if (!WorldMenu.isLogoLoaded()) {
                WorldMenu.loadLogo();
            }
            WorldMenu.updateLogo(dt);
            break;
        case MENU:
            menu.updateScroll(dt);
            // A chosen world starts at stage 0, and loading begins on the next frame.
            if (menu.getSelected() >= 0) {
                menu.setChapterLevel(menu.getSelected(), 0);
                screen = LOADING;
            }
            break;
        case LOADING:
            // loadStep is called once per frame until it reports done.
            if (menu.loadStep()) {
                screen = ROUND;
            }
            break;
        case ROUND:
            if (RoundController.advance(dt)) {
                screen = RESULT;
            }
            break;
        default:
            RoundController.updateAnimation(dt);
        }
    }

    protected synchronized void paint(Graphics g) {
        // Areas are cleared before every paint and registered again by what is drawn, so taps are
        // matched against the last frame shown.
        TouchAreas.clear();
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        switch (screen) {
        case LOGO:
            g.setColor(0x185A7B);
            g.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
            WorldMenu.paintLogo(g);
            // Resets the clip for the prompt after the logo is drawn.
            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            Resources.mainFont.drawString(g, "Press any key", ScreenInfo.width >> 1, WorldMenu.getLogoHeight() + 20, Graphics.HCENTER | Graphics.TOP);
            break;
        case MENU:
            menu.paint(g);
            break;
        case LOADING:
            menu.paint(g);
            Resources.mainFont.drawString(g, "Loading...", ScreenInfo.width >> 1, ScreenInfo.height - 4, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        case ROUND:
            RoundController.paint(g);
            break;
        default:
            RoundController.paintResult(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Keys drive the game from now on: the menu's and the board's cursors are shown.
        Options.highlight = true;
        switch (screen) {
        case LOGO:
            openMenu();
            break;
        case MENU:
            if (action == UP) {
                menu.selectPrevious();
            } else if (action == DOWN) {
                menu.selectNext();
            } else if (action == FIRE) {
                menu.confirmSelection();
            }
            break;
        case ROUND:
            if (action == LEFT) {
                RoundController.moveCursorLeft();
            } else if (action == RIGHT) {
                RoundController.moveCursorRight();
            } else if (action == UP) {
                RoundController.moveCursorUp();
            } else if (action == DOWN) {
                RoundController.moveCursorDown();
            } else if (action == FIRE) {
                RoundController.confirmSelection();
            }
            break;
        case RESULT:
            leaveResult();
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        InputState.press(x, y);
        int[] area = TouchAreas.find(x, y);
        switch (screen) {
        case LOGO:
            openMenu();
            break;
        case MENU:
            // area holds an id and its parameter. Id 24 is a world slot, taken only for worlds
            // already open: with two open, only slots 0 and 1 respond.
            if (area != null && area[0] == 24 && area[1] < Chapters.count()) {
                menu.setSelected(area[1]);
            }
            break;
        case ROUND:
            // Id 27 fires a lane and 31 returns to the menu; any other tap goes to the board and
            // may start a drag.
            if (area != null && area[0] == 27) {
                RoundController.fireLane(area[1]);
            } else if (area != null && area[0] == 31) {
                openMenu();
            } else {
                RoundController.onPointerPressed(x, y);
                dragging = true;
            }
            break;
        case RESULT:
            leaveResult();
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        InputState.release();
        // A release counts as a drag only after a board press in a round, and only if the pointer
        // moved from where it went down.
        if (dragging && screen == ROUND && (x != InputState.startX || y != InputState.startY)) {
            RoundController.onDrag(InputState.startX, InputState.startY, x, y);
        }
        dragging = false;
    }

    private void openMenu() {
        Assets.loadBase();
        Assets.loadMenus();
        Assets.loadIcons();
        Assets.loadData();
        menu.init();
        screen = MENU;
    }

    /** A won round goes on to the next world, which opens; after the last world or a lost round, the menu. */
    private void leaveResult() {
        if (RoundController.getGameOverReason() == 1 && menu.advance(20) >= 0) {
            Chapters.open(menu.getSelected());
            menu.setChapterLevel(menu.getSelected(), 0);
            screen = LOADING;
        } else {
            openMenu();
        }
    }
}
