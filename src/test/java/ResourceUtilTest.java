/*
 * Checks ResourceUtil's loaders and randomInt. A missing resource reads as null and a missing
 * image loads as a 1x1 image, while randomInt stays within 0 and the limit minus one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import cylalio.mobile.ResourceUtil;

public class ResourceUtilTest {

    @Test
    public void readsAndLoadsResourcesOrFallsBack() throws Exception {
        HeadlessHost.start();
        byte[] png = ResourceUtil.readResource("/png/logo.png");
        assertEquals(77, png.length);
        // The second byte of every PNG signature is 'P'.
        assertEquals('P', png[1]);
        assertNull(ResourceUtil.readResource("/missing.bin"));

        Image image = ResourceUtil.loadImage("/png/logo.png");
        assertEquals(16, image.getWidth());
        assertEquals(16, image.getHeight());
        image = ResourceUtil.loadImage("/missing.png");
        assertEquals(1, image.getWidth());
        assertEquals(1, image.getHeight());
    }

    @Test
    public void randomIntStaysBelowItsLimit() {
        boolean[] seen = new boolean[5];
        // A thousand draws should hit every one of the five values.
        for (int i = 0; i < 1000; i++) {
            int value = ResourceUtil.randomInt(5);
            assertTrue(value >= 0 && value < 5);
            seen[value] = true;
        }
        for (int i = 0; i < seen.length; i++) {
            assertTrue(seen[i]);
        }
        // A limit of 0 or below gives 0.
        assertEquals(0, ResourceUtil.randomInt(0));
        assertEquals(0, ResourceUtil.randomInt(-3));
    }
}
