import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMidlet once in MicroEmulator's headless host, as the phone would, and hands out its screen.
final class HeadlessHost {
    static GameMidlet midlet;
    static MainScreen screen;

    static synchronized MainScreen start() throws InterruptedException {
        // Starts the emulator once per JVM; every test shares this midlet, its screen and its
        // record store.
        if (screen == null) {
            Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"});
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            // Waits up to 100 × 50 ms = 5 s for the midlet to show its screen; gives null if it
            // never does.
            for (int wait = 0; wait < 100 && screen == null; wait++) {
                Thread.sleep(50);
                screen = (MainScreen) Display.getDisplay(midlet).getCurrent();
            }
        }
        return screen;
    }

    // The pairs that PrefStore saved in the phone's "Prefs" record store.
    static Hashtable savedPrefs() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Prefs", false);
        // Record 1 holds a pair count, then key and value strings, each in modified UTF-8.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // The record's bytes are already copied, so the store can close before parsing.
        store.closeRecordStore();
        Hashtable pairs = new Hashtable();
        for (int count = in.readInt(); count > 0; count--) {
            pairs.put(in.readUTF(), in.readUTF());
        }
        return pairs;
    }

    // How many pixels of the image's box have the colour.
    static int count(Image image, int color, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        int found = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The alpha byte is masked off, so only the RGB value is compared.
            if ((rgb[i] & 0xFFFFFF) == color) {
                found++;
            }
        }
        return found;
    }
}
