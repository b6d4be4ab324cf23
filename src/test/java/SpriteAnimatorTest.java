/*
 * Tests SpriteAnimator against the shipped "/game.bin". Its tables must load, and a stream that
 * yields one byte per read must give the same tables. The first frame must draw its bar, logo and
 * text, and frame flags must stop, wrap, turn or reverse the animation. Sprites are stepped by
 * drawing them with null graphics and reading the frame from sprite[7].
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteAnimatorTest {

    // Loads SpriteAnimator anew, and hands it its resources a byte a read, as a phone's stream may.
    static final class ByteByByte extends ClassLoader {
        /**
         * The parent is the test's own loader, which also supplies the class file and the
         * resources.
         */
        ByteByByte() {
            super(SpriteAnimatorTest.class.getClassLoader());
        }

        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only SpriteAnimator is defined here; every other class comes from the parent, so
            // MainScreen stays the type the reloaded constructor takes.
            if (!name.equals("SpriteAnimator")) {
                return super.loadClass(name, resolve);
            }
            // A second request returns the class already defined, since defineClass fails on a
            // name this loader already holds.
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try {
                    byte[] code = Files.readAllBytes(Paths.get(getParent().getResource("SpriteAnimator.class").toURI()));
                    loaded = defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return loaded;
        }

        /**
         * Streams asked of this loader give at most one byte per read call, so loadResource must
         * loop on short reads to match the normal load.
         */
        public InputStream getResourceAsStream(String name) {
            return new FilterInputStream(getParent().getResourceAsStream(name)) {
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    return super.read(buffer, offset, Math.min(length, 1));
                }
            };
        }
    }

    static SpriteAnimator load() throws Exception {
        SpriteAnimator animator = new SpriteAnimator(HeadlessHost.start());
        assertTrue(animator.loadResource("/game.bin"));
        return animator;
    }

    // Draws the sprite without graphics the given number of times and gives its frame.
    static int frameAfter(SpriteAnimator animator, short[] sprite, int draws) {
        for (int i = 0; i < draws; i++) {
            animator.drawSprite(null, sprite);
        }
        return sprite[7];
    }

    @Test
    public void loadsTheShippedResourceAndDrawsItsFrames() throws Exception {
        SpriteAnimator animator = load();
        assertEquals("/png/logo.png", animator.imagePaths[0]);
        assertEquals("Welcome", animator.textTable[0][0]);
        assertEquals(5, animator.frameIndexTable.length);
        assertEquals(3, animator.frameDurations.length);
        assertEquals(15, animator.commandTable.length);
        assertFalse(new SpriteAnimator(HeadlessHost.start()).loadResource("/missing.bin"));

        // The reloaded class is a different class from SpriteAnimator as seen here, so it is
        // reached by reflection; a cast would throw ClassCastException.
        Class<?> reloaded = new ByteByByte().loadClass("SpriteAnimator");
        Object slow = reloaded.getConstructor(MainScreen.class).newInstance(HeadlessHost.start());
        assertEquals(Boolean.TRUE, reloaded.getMethod("loadResource", String.class).invoke(slow, "/game.bin"));
        Field durations = reloaded.getDeclaredField("frameDurations");
        Field commands = reloaded.getDeclaredField("commandTable");
        durations.setAccessible(true);
        commands.setAccessible(true);
        // Equal durations and an equal command count show that the byte-at-a-time load read the
        // whole file.
        assertArrayEquals(animator.frameDurations, (byte[]) durations.get(slow));
        assertEquals(animator.commandTable.length, ((short[][]) commands.get(slow)).length);

        short[] sprite = animator.createSprite(0, 0, 0, 0, 2, 0, -1, 0);
        Image image = Image.createImage(240, 320);
        animator.drawSprite(image.getGraphics(), sprite);
        assertEquals(48 * 8, HeadlessHost.count(image, 0xFFCC33, 16, 44, 48, 8));
        // In the first frame the bar sits at 16,44 and not at 96,44.
        assertEquals(0, HeadlessHost.count(image, 0xFFCC33, 96, 44, 48, 8));
        assertEquals(16 * 16, HeadlessHost.count(image, 0xFFFFFF, 208, 12, 16, 16));
        assertTrue(HeadlessHost.count(image, 0xFFFFFF, 16, 12, 100, 20) > 30);

        // With the draw above, frameDurations[0] draws have run, so the next draw shows the
        // following frame with its bar moved to 96,44.
        frameAfter(animator, sprite, animator.frameDurations[0] - 1);
        image = Image.createImage(240, 320);
        animator.drawSprite(image.getGraphics(), sprite);
        assertEquals(48 * 8, HeadlessHost.count(image, 0xFFCC33, 96, 44, 48, 8));
        assertEquals(0, HeadlessHost.count(image, 0xFFCC33, 16, 44, 48, 8));
    }

    @Test
    public void framesStopWrapTurnOrRunBackwardsByTheirFlags() throws Exception {
        SpriteAnimator animator = load();
        // frames 2, 3 and 4, ten draws each
        short[] stop = animator.createSprite(0, 0, 0, 0, 1, 0, -1, 0);
        // Flag 1 stops on the last frame: after 20 draws it is at frame 4 but not done, and only
        // after it has stayed there does isSpriteDone turn true.
        assertEquals(4, frameAfter(animator, stop, 20));
        assertFalse(SpriteAnimator.isSpriteDone(stop));
        assertEquals(4, frameAfter(animator, stop, 40));
        assertTrue(SpriteAnimator.isSpriteDone(stop));

        // Flag 2 wraps: 30 draws bring frame 2 back, and with last argument 2 the sprite reports
        // done after 60 draws.
        short[] wrap = animator.createSprite(0, 0, 0, 0, 2, 0, -1, 2);
        assertEquals(2, frameAfter(animator, wrap, 30));
        assertFalse(SpriteAnimator.isSpriteDone(wrap));
        assertEquals(2, frameAfter(animator, wrap, 30));
        assertTrue(SpriteAnimator.isSpriteDone(wrap));

        // Flag 4 turns at the ends: 2, 3, 4 and back to 3 after 30 draws, then 2, then 3, and it
        // is never done.
        short[] turn = animator.createSprite(0, 0, 0, 0, 4, 0, -1, 0);
        assertEquals(3, frameAfter(animator, turn, 30));
        assertEquals(2, frameAfter(animator, turn, 10));
        assertEquals(3, frameAfter(animator, turn, 10));
        assertFalse(SpriteAnimator.isSpriteDone(turn));

        // A negative flag starts at the last frame and runs down: 3 after 10 draws, and after 20
        // more it has wrapped back to 4.
        short[] backwards = animator.createSprite(0, 0, 0, 0, -2, 0, -1, 0);
        assertEquals(4, backwards[7]);
        assertEquals(3, frameAfter(animator, backwards, 10));
        assertEquals(4, frameAfter(animator, backwards, 20));

        // paused is static and shared by every animator, so the finally block resets it even when
        // the assertion fails.
        SpriteAnimator.paused = true;
        try {
            assertEquals(4, frameAfter(animator, backwards, 30));
        } finally {
            SpriteAnimator.paused = false;
        }
    }
}
