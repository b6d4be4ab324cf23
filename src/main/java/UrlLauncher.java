/*
 * Runnable that asks the platform, through the given MIDlet, to open a fixed URL, silently
 * discarding any IOException from that request.
 */
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public final class UrlLauncher implements Runnable {
    MIDlet midlet;
    String url = "http://wap.publisher.example/m/m.jsp?gid=14";

    public UrlLauncher(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        try {
            midlet.platformRequest(url);
        } catch (IOException ignored) {
        }
    }
}
