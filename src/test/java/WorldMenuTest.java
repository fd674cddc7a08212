/*
 * Tests WorldMenu's logo, world cursor, loading steps and advance counts, plus Text's null results
 * for missing resources, after booting the headless host. Pixels are read from an off-screen
 * 240x320 image, and touch areas from TouchAreas after each paint.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class WorldMenuTest {
    @BeforeClass
    public static void boot() {
        TestSupport.boot();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void logoLettersFlyInAndSettleInARow() {
        WorldMenu.loadLogo();
        assertTrue(WorldMenu.isLogoLoaded());
        assertEquals(64, WorldMenu.getLogoHeight());
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        WorldMenu.paintLogo(g);
        // Before any update (40,30) is white. After 4000 ms of updates both (40,30) and (200,30)
        // show the letters' colour 0xF0A020, so the letters span the row.
        assertEquals(0xFFFFFF, pixel(screen, 40, 30));
        for (int t = 0; t < 4000; t += 40) {
            WorldMenu.updateLogo(40);
        }
        WorldMenu.paintLogo(g);
        assertEquals(0xF0A020, pixel(screen, 40, 30));
        assertEquals(0xF0A020, pixel(screen, 200, 30));
    }

    @Test
    public void cursorWrapsOverOpenWorldsAndTapChoosesASlot() {
        WorldMenu menu = new WorldMenu();
        menu.init();
        int open = Chapters.count();
        // From a fresh init, previous wraps to the last open world, count - 1, and next wraps from
        // there back to 0.
        menu.selectPrevious();
        menu.confirmSelection();
        assertEquals(open - 1, menu.getSelected());
        menu.selectNext();
        menu.confirmSelection();
        assertEquals(0, menu.getSelected());

        menu.init();
        assertEquals(-1, menu.getSelected());
        // Scrolls until updateScroll returns other than -1 or a world is selected. Each frame
        // repaints so that the area at (120,60), id 24 with param 0, can be tapped once it scrolls
        // under that point.
        while (menu.updateScroll(40) == -1 && menu.getSelected() == -1) {
            TouchAreas.clear();
            menu.paint(Image.createImage(240, 320).getGraphics());
            int[] area = TouchAreas.find(120, 60);
            if (area != null) {
                assertArrayEquals(new int[] { 24, 0 }, area);
                menu.setSelected(area[1]);
            }
        }
        assertEquals(0, menu.getSelected());
    }

    @Test
    public void loadingStartsTheRoundAndEndsOnTheEleventhStep() {
        WorldMenu menu = new WorldMenu();
        menu.init();
        menu.setSelected(0);
        menu.setChapterLevel(0, 0);
        // loadStep returns false ten times and true on the eleventh; after that, background 0 and
        // score 0 are set.
        for (int i = 0; i < 10; i++) {
            assertFalse(menu.loadStep());
        }
        assertTrue(menu.loadStep());
        assertEquals(0, Painter.theme.getBackgroundId());
        assertEquals(0, RoundController.getScore());
        RoundController.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void advanceCountsThenStepsThroughTheWorlds() {
        WorldMenu menu = new WorldMenu();
        // A fresh menu's advance(5) returns 6. With world 0 selected, 20 steps move to world 1 and
        // chapter 1, and the call that returns -1 leaves world 2 selected.
        assertEquals(6, menu.advance(5));
        menu.setSelected(0);
        assertEquals(0, menu.advance(20));
        assertEquals(1, menu.getSelected());
        assertEquals(1, menu.getChapter());
        assertEquals(0, menu.advance(20));
        assertEquals(-1, menu.advance(20));
        assertEquals(2, menu.getSelected());
    }

    @Test
    public void aMissingImageLoadsAsNull() {
        // Both helpers turn a missing resource into null instead of throwing.
        assertNull(Text.loadImage("/gfxmenu/missing.png"));
        assertNull(Text.readLines("/missing.txt"));
    }
}
