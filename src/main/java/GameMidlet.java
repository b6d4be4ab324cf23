/*
 * Shows a MainScreen canvas as soon as the MIDlet is constructed, and calls the canvas's shutdown
 * when the platform destroys the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet
{
    MainScreen canvas = new MainScreen(this);

    public GameMidlet()
    {
        Display display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }
    protected void startApp() throws MIDletStateChangeException
    {
    }
    protected void pauseApp()
    {
    }
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        canvas.shutdown();
    }
}
