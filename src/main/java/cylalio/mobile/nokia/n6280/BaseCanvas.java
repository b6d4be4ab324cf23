package cylalio.mobile.nokia.n6280;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

// The Nokia 6280's canvas: the game draws on its whole 240x320 screen.
public abstract class BaseCanvas extends Canvas {

    public BaseCanvas(MIDlet midlet) {
        setFullScreenMode(true);
    }
}
