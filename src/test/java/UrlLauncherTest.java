/*
 * Presses the 0 key and waits for the emulator to report the link that UrlLauncher hands to the
 * phone, collecting every message text in shown.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class UrlLauncherTest {
    /**
     * Static so the listener's anonymous class can append to it.
     */
    static String shown = "";

    @Test
    public void theZeroKeyHandsTheLinkToThePhone() throws Exception {
        MainScreen screen = HeadlessHost.start();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown = shown.concat(text);
            }
        });
        screen.keyPressed(Canvas.KEY_NUM0);
        // Polls at most 40 times 50 ms, two seconds, because the launcher runs on its own thread.
        for (int wait = 0; wait < 40 && shown.indexOf(screen.moreGames.url) < 0; wait++) {
            Thread.sleep(50);
        }
        assertTrue(shown, shown.indexOf("http://wap.publisher.example/m/m.jsp?gid=14") >= 0);
    }
}
