/*
 * Starts the game through HeadlessHost and checks the whole screen. The repaint loop must run
 * until destroyApp and then stop, and the first start must be saved as "1". One paint must lay
 * down the sprite, the particles and the text, and the fire key must turn one page.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void startsDrawsTurnsPagesAndSavesTheStartCount() throws Exception {
        MainScreen screen = HeadlessHost.start();
        // The test treats sprite[12] as a counter that rises with each paint, so a rise shows the
        // loop is running.
        int ticks = screen.sprite[12];
        Thread.sleep(200);
        assertTrue(screen.sprite[12] > ticks);
        HeadlessHost.midlet.destroyApp(true);
        Thread.sleep(100);
        ticks = screen.sprite[12];
        Thread.sleep(200);
        assertEquals(ticks, screen.sprite[12]);

        assertEquals("1", HeadlessHost.savedPrefs().get("attempts"));

        // with the loop stopped, nothing else paints the screen
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        // the sprite's gradient, bar and image, less what the sparks may cover
        assertTrue(HeadlessHost.count(image, 0x002060, 0, 0, 240, 1) > 200);
        // The 48x8 bar must keep more than 343 of its 384 pixels, leaving room for up to 40 sparks
        // on it.
        assertTrue(HeadlessHost.count(image, 0xFFCC33, 0, 44, 240, 8) > 48 * 8 - 41);
        assertTrue(HeadlessHost.count(image, 0xFFFFFF, 208, 12, 16, 16) > 16 * 16 - 41);
        assertTrue(HeadlessHost.count(image, 0xFFFFFF, 16, 12, 100, 20) > 30);
        assertTrue(HeadlessHost.count(image, 0xFFFFFF, 16, 176, 208, 104) > 300);

        int page = screen.textBox.linesPerPage;
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        // One fire press moves the top line down by exactly one page.
        assertEquals(page, screen.textBox.topLine);
    }
}
