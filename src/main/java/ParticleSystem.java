/*
 * Simulates and draws a set of particles in fixed-point coordinates on a canvas of the given size,
 * either as single coloured pixels or as sprite frames drawn through a SpriteAnimator. initialize
 * must run before render: it allocates the particles and their frame rectangles, scales
 * acceleration, spread and origin, and places every particle at the origin. Each render call draws
 * every particle at its current position and then steps it, so it is both the draw and the update
 * for one frame. The mode argument picks the drawing style and how dead particles return: mode 0
 * respawns each one as it dies, and mode 1 relaunches the whole burst once all have died.
 */
import javax.microedition.lcdui.Graphics;

import cylalio.mobile.ResourceUtil;

public final class ParticleSystem {
    int width;
    int height;
    boolean active;
    int originX;
    int originY;
    int spread;
    int accelX;
    int accelY;
    boolean bounces;
    int particleCount;
    // fixed-point factor: positions and speeds are stored multiplied by this
    int scale = 1000;
    /**
     * Set to 1 during render when any particle still had life left this frame; 0 after a frame
     * means the burst is over.
     */
    int anyAlive;
    int colorIndex = 0;
    /**
     * One row per particle index: two random values within the frame ranges given to initialize,
     * then two fixed 4s, copied into the renderer's clipBounds before that particle's sprite is
     * drawn.
     */
    int[][] spriteFrames;
    SpriteAnimator renderer;
    Particle[] particles;

    public ParticleSystem(int w, int h, SpriteAnimator anim) {
        this.width = w;
        this.height = h;
        this.renderer = anim;
    }

    /**
     * Puts particles 1..particleCount at the origin with a random start step offset by -spread on
     * each axis, zero velocity and a short random life.
     */
    private void resetParticles() {
        int i = 1;
        while (i <= particleCount) {
            particles[i].x = originX;
            particles[i].y = originY;
            int range = spread * 2;
            particles[i].dx = -spread + ResourceUtil.randomInt(range);
            particles[i].dy = -spread + ResourceUtil.randomInt(range);
            particles[i].vx = 0;
            particles[i].vy = 0;
            particles[i].life = 30 - ResourceUtil.randomInt(29);
            particles[i].bounced = false;
            ResourceUtil.randomInt(7);
            i++;
        }
    }

    public final void initialize(int originX, int originY, int accelX, int accelY, int spread, int count, int[] scales, int frameRangeX, int frameRangeY) {
        this.active = false;
        this.particles = null;
        // Slot 0 is allocated, but the per-frame loops in render start at 1, so the particles
        // drawn are 1..count.
        this.particles = new Particle[count + 1];
        int i = 0;
        while (i < this.particles.length) {
            this.particles[i] = new Particle();
            i++;
        }
        // Integer division: with scale 1000 and scales[0] = 10 the factor is 100, so accelX 5
        // becomes 500, half a pixel per frame squared; an entry above 1000 gives factor 0, and a
        // zero entry throws ArithmeticException.
        this.accelX = accelX * (this.scale / scales[0]);
        this.accelY = accelY * (this.scale / scales[1]);
        this.spread = spread * (this.scale / scales[2]);
        this.particleCount = count;
        this.spriteFrames = null;
        this.spriteFrames = new int[this.particleCount + 1][4];
        int i2 = 0;
        while (true) {
            if (i2 > this.particleCount) {
                // The origin is scaled here, before resetParticles, because that call copies it
                // into every particle and needs it in fixed-point units.
                this.originX = originX * this.scale;
                this.originY = originY * this.scale;
                resetParticles();
                return;
            }
            int frameX = ResourceUtil.randomInt(frameRangeX);
            int frameY = ResourceUtil.randomInt(frameRangeY);
            this.spriteFrames[i2][0] = frameX;
            this.spriteFrames[i2][1] = frameY;
            this.spriteFrames[i2][2] = 4;
            this.spriteFrames[i2][3] = 4;
            i2++;
        }
    }

    private void drawParticle(Graphics g, int x, int y, int mode, int index, int group, int sequence, int frame, int part) {
        g.setClip(0, 0, this.width, this.height);
        // modes 0 and 1 draw single pixels, higher modes draw sprite frames
        if (mode < 2) {
            // A colorIndex outside 0..6 leaves the previous Graphics colour in place.
            switch (this.colorIndex) {
                case 0:
                    g.setColor(255, 255, 255);
                    break;
                case 1:
                    g.setColor(255, 0, 0);
                    break;
                case 2:
                    g.setColor(0, 255, 0);
                    break;
                case 3:
                    g.setColor(0, 0, 255);
                    break;
                case 4:
                    g.setColor(255, 255, 0);
                    break;
                case 5:
                    g.setColor(255, 0, 255);
                    break;
                case 6:
                    g.setColor(0, 255, 255);
                    break;
            }
            // y grows upwards in particle space, so flip it for the screen
            int screenY = (this.height * this.scale - y) / this.scale;
            // With height 160 and y 40000, screenY is (160000 - 40000) / 1000 = 120; x 25500 gives
            // screenX 25.
            int screenX = x / this.scale;
            g.drawLine(screenX, screenY, screenX, screenY);
            return;
        }
        if (mode == 3) {
            int screenY = (this.height * this.scale - y) / this.scale;
            int screenX = x / this.scale;
            // Each call overwrites active, so after render it reflects only the last particle
            // drawn; it stays true only if that sprite is at least 20 pixels below the bottom
            // edge.
            this.active = true;
            int i = 0;
            while (i < 4) {
                this.renderer.clipBounds[i] = this.spriteFrames[index][i];
                i++;
            }
            this.renderer.drawAnimationFrame(g, null, screenX, screenY, group, sequence, frame, part);
            if (screenY < this.height + 20) {
                this.active = false;
            }
            return;
        }
        int screenY = (this.height * this.scale - y) / this.scale;
        int screenX = x / this.scale;
        this.active = true;
        int i = 0;
        while (i < 4) {
            this.renderer.clipBounds[i] = this.spriteFrames[index][i];
            i++;
        }
        this.renderer.drawAnimationFrame(g, null, screenX, screenY, group, sequence, frame, part);
        if (screenY < this.height + 20) {
            this.active = false;
        }
    }

    public final void render(Graphics g, int mode, int group, int sequence, int frame, int part) {
        this.anyAlive = 0;
        int i = 1;
        while (i <= this.particleCount) {
            drawParticle(g, this.particles[i].x, this.particles[i].y, mode, i, group, sequence, frame, part);
            // The particle is drawn before it is stepped, so the first frame after a reset shows
            // it at the origin; x moves by its fixed start step plus a velocity that grows by
            // accelX every frame.
            this.particles[i].x += this.particles[i].dx;
            this.particles[i].x += this.particles[i].vx;
            this.particles[i].vx += this.accelX;
            if (!this.particles[i].bounced) {
                this.particles[i].y += this.particles[i].dy;
                this.particles[i].y += this.particles[i].vy;
                this.particles[i].vy += this.accelY;
            } else {
                // After a bounce, vertical motion is mirrored and vy becomes twice (vy - accelY)
                // each frame, so it grows geometrically: vy 100 with accelY -50 gives 300, then
                // 700.
                this.particles[i].y -= this.particles[i].dy;
                this.particles[i].y -= this.particles[i].vy;
                this.particles[i].vy = (this.particles[i].vy - this.accelY) * 2;
            }
            if (this.particles[i].y < 0 && this.bounces) {
                this.particles[i].bounced = true;
            }
            if (this.particles[i].life > 0) {
                this.particles[i].life--;
                this.anyAlive = 1;
            } else if (mode == 0) {
                this.particles[i].x = this.originX;
                this.particles[i].y = this.originY;
                int range = this.spread * 2;
                this.particles[i].dx = -this.spread + ResourceUtil.randomInt(range);
                this.particles[i].dy = -this.spread + ResourceUtil.randomInt(range);
                this.particles[i].vx = 0;
                this.particles[i].vy = 0;
                this.particles[i].life = 100 - ResourceUtil.randomInt(30);
                this.particles[i].bounced = false;
            }
            i++;
        }
        // once every particle has died, relaunch the burst from a random point
        if (mode > 0 && mode < 2 && this.anyAlive == 0) {
            this.originX = ResourceUtil.randomInt(this.width) * this.scale;
            this.originY = (this.height / 2 + ResourceUtil.randomInt(this.height / 2)) * this.scale;
            int i2 = 0;
            while (i2 < this.particles.length) {
                this.particles[i2].x = this.originX;
                this.particles[i2].y = this.originY;
                int range = this.spread * 2;
                this.particles[i2].dx = -this.spread + ResourceUtil.randomInt(range);
                this.particles[i2].dy = -this.spread + ResourceUtil.randomInt(range);
                this.particles[i2].vx = 0;
                this.particles[i2].vy = 0;
                this.particles[i2].life = 30 - ResourceUtil.randomInt(29);
                ResourceUtil.randomInt(7);
                this.particles[i2].bounced = false;
                i2++;
            }
            this.colorIndex = ResourceUtil.randomInt(6);
        }
    }
}
