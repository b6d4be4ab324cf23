import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameMidletTest {

    static int count(int[] rgb, int color, int x, int y, int width, int height) {
        int found = 0;
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) {
                if ((rgb[row * 240 + column] & 0xFFFFFF) == color) {
                    found++;
                }
            }
        }
        return found;
    }

    @Test
    public void startsDrawsTurnsPagesAndSavesTheStartCount() throws Exception {
        MainScreen screen = HeadlessHost.start();
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        assertEquals(0x002060, rgb[0] & 0xFFFFFF);
        assertEquals(48 * 8, count(rgb, 0xFFCC33, 0, 44, 240, 8));
        assertEquals(16 * 16, count(rgb, 0xFFFFFF, 208, 12, 16, 16));
        assertTrue(count(rgb, 0xFFFFFF, 16, 12, 100, 20) > 30);
        assertTrue(count(rgb, 0xFFFFFF, 16, 176, 208, 104) > 300);

        int page = screen.menu.linesPerPage;
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertEquals(page, screen.menu.topLine);

        int ticks = screen.sprite[12];
        Thread.sleep(200);
        assertTrue(screen.sprite[12] > ticks);
        HeadlessHost.midlet.destroyApp(true);
        Thread.sleep(100);
        ticks = screen.sprite[12];
        Thread.sleep(200);
        assertEquals(ticks, screen.sprite[12]);

        RecordStore store = RecordStore.openRecordStore("Prefs", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        String saved = null;
        for (int pairs = in.readInt(); pairs > 0; pairs--) {
            String key = in.readUTF();
            String value = in.readUTF();
            if (key.equals("attempts")) {
                saved = value;
            }
        }
        assertEquals("1", saved);
    }
}
