import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMidlet once in MicroEmulator's headless host, as the phone would, and hands out its screen.
final class HeadlessHost {
    static GameMidlet midlet;
    static MainScreen screen;

    static synchronized MainScreen start() throws InterruptedException {
        if (screen == null) {
            Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"});
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            for (int wait = 0; wait < 100 && screen == null; wait++) {
                Thread.sleep(50);
                screen = (MainScreen) Display.getDisplay(midlet).getCurrent();
            }
        }
        return screen;
    }
}
