/*
 * Walks GameCanvas through its screens with 40 ms frames, painting into a 240x320 image: the logo,
 * FIRE to the menu, FIRE again to loading, then the round. Eleven paint-and-frame passes take
 * loading through to the round.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    @BeforeClass
    public static void boot() {
        TestSupport.boot();
    }

    @Test
    public void logoMenuLoadingRound() {
        GameCanvas canvas = new GameCanvas();
        Graphics g = Image.createImage(240, 320).getGraphics();
        canvas.frame(40);
        canvas.paint(g);
        assertEquals(GameCanvas.LOGO, canvas.screen);
        assertTrue(WorldMenu.isLogoLoaded());

        // getKeyCode turns the FIRE game action into a device key code, so the press goes through
        // keyPressed as a real key would.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(GameCanvas.MENU, canvas.screen);
        canvas.frame(40);
        canvas.paint(g);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.frame(40);
        assertEquals(GameCanvas.LOADING, canvas.screen);
        for (int i = 0; i < 11; i++) {
            canvas.paint(g);
            canvas.frame(40);
        }
        assertEquals(GameCanvas.ROUND, canvas.screen);
        canvas.paint(g);
        canvas.frame(40);
        canvas.paint(g);
    }
}
