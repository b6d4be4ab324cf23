/*
 * Static helpers that produce random integers and load bundled resources as bytes or images,
 * turning failures into a null array or a 1x1 image. The private instance only supplies a Class
 * for getResourceAsStream, and one shared Random serves randomInt.
 */
package cylalio.mobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ResourceUtil {
    private static ResourceUtil instance = new ResourceUtil();
    private static Random random = new Random();

    private ResourceUtil() {
    }

    public static int randomInt(int limit) {
        if (limit <= 0) {
            return 0;
        }

        int value;
        // Example: limit 10 and nextInt -37 give remainder -7, which is negated to 7, so results
        // lie from 0 to limit-1.
        if ((value = random.nextInt() % limit) < 0) {
            value = -value;
        }

        return value;
    }

    public static byte[] readResource(String name) {
        byte[] result = null;

        try {
            // A missing resource leaves in null, and the resulting exception makes the method
            // return null.
            InputStream in = instance.getClass().getResourceAsStream(name);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int read = 0;

            while ((read = in.read(temp)) != -1) {
                buffer.write(temp, 0, read);
            }

            result = buffer.toByteArray();
            in.close();
        } catch (Exception ignored) {
        }

        return result;
    }

    public static Image loadImage(String name) {
        Image image;
        try {
            image = Image.createImage(name);
        } catch (Exception ignored) {
            image = Image.createImage(1, 1);
        }

        return image;
    }
}
