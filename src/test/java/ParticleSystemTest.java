/*
 * Checks ParticleSystem with the same burst MainScreen builds. Render mode 1 lights pixels and,
 * once every particle has died, starts a new burst. Mode 0 sends dead particles back to the origin
 * with new life and ages the living by one. Modes 2 and 3 draw a sprite frame's command at each
 * particle.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ParticleSystemTest {

    static ParticleSystem burst() throws Exception {
        MainScreen screen = HeadlessHost.start();
        ParticleSystem particles = new ParticleSystem(240, 320, screen.animator);
        particles.initialize(120, 240, 0, -1, 3, 40, new int[]{10, 10, 1}, 0, 0);
        return particles;
    }

    @Test
    public void burstsLightPixelsAndStartAgainOnceAllHaveDied() throws Exception {
        ParticleSystem particles = burst();
        Image image = Image.createImage(240, 320);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        particles.render(graphics, 1, 0, 0, 0, 0);
        assertTrue(HeadlessHost.count(image, 0xFFFFFF, 100, 60, 40, 40) > 0);

        int renders = 1;
        // The cap of 100 keeps a burst that never dies from hanging the test; the assertion below
        // allows at most 31 renders.
        while (particles.anyAlive != 0 && renders < 100) {
            particles.render(graphics, 1, 0, 0, 0, 0);
            renders++;
        }
        assertTrue(renders <= 31);
        // Particles are numbered from 1 to particleCount, and positions are in thousandths of a
        // pixel.
        for (int i = 1; i <= particles.particleCount; i++) {
            assertEquals(particles.originX, particles.particles[i].x);
            assertEquals(particles.originY, particles.particles[i].y);
            assertTrue(particles.particles[i].life > 0);
        }
        // The new burst's origin lies in the lower half of the screen, from 160 up to 320 pixels
        // down.
        assertTrue(particles.originY >= 160 * 1000 && particles.originY < 320 * 1000);
    }

    @Test
    public void modeZeroSendsTheDeadHomeAndSpriteModesDrawFrames() throws Exception {
        ParticleSystem particles = burst();
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        particles.particles[1].life = 0;
        particles.particles[2].life = 5;
        particles.render(graphics, 0, 0, 0, 0, 0);
        assertEquals(120 * 1000, particles.particles[1].x);
        assertEquals(240 * 1000, particles.particles[1].y);
        // The dead particle comes back at the origin, 120000 by 240000, with more than 70 life,
        // while the live one with 5 drops to 4.
        assertTrue(particles.particles[1].life > 70);
        assertEquals(4, particles.particles[2].life);

        for (int mode = 2; mode <= 3; mode++) {
            particles = burst();
            Image image = Image.createImage(240, 320);
            // the second command of the sprite's first frame: its bar, 16 and 44 pixels off the particle
            particles.render(image.getGraphics(), mode, 0, 0, 0, 1);
            assertEquals("mode " + mode, 48 * 8, HeadlessHost.count(image, 0xFFCC33, 136, 124, 48, 8));
        }
    }
}
