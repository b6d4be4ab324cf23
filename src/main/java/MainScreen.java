/*
 * Runs the game's one screen. The constructor raises a start count kept in PrefStore and loads
 * "/game.bin" into a SpriteAnimator. From that animator it builds a sprite, a text box and a
 * particle system, then starts its own thread. That thread calls repaint every frameDelay
 * milliseconds until shutdown clears running, and shutdown also writes the count back. Paint draws
 * the sprite, then the particles over it, then the text on top.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import cylalio.mobile.PrefStore;

public final class MainScreen extends GameScreen implements Runnable {

    MIDlet midlet;
    SpriteAnimator animator;
    short[] sprite;
    Font font;
    /**
     * Written by shutdown on the caller's thread and read by run's loop; volatile makes the stop
     * visible to the loop.
     */
    volatile boolean running;

    public MainScreen(MIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        // A failing read is ignored, so the count keeps its earlier value; on a fresh store getInt
        // gives 0 and the first start shows 1.
        try {
            this.attempts = PrefStore.getInstance(midlet).getInt("attempts", 0);
        } catch (Exception ignored) {
        }
        this.attempts++;
        this.animator = new SpriteAnimator(this);
        this.animator.loadResource("/game.bin");
        this.sprite = this.animator.createSprite(0, 0, 0, 0, 2, 0, -1, 0);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.textBox = new TextPaginator(this.animator);
        // The count is the text's one substitution, so the box shows how many times the game has
        // started.
        this.textBox.paginate(new short[]{0, 16, 176, 200, 104}, this.animator.textTable[0][1], this.font, 0, false,
                new String[]{Integer.toString(this.attempts)});
        this.particleSystems = new ParticleSystem[]{new ParticleSystem(this.screenWidth, this.screenHeight, this.animator)};
        this.particleSystems[0].initialize(120, 240, 0, -1, 3, 40, new int[]{10, 10, 1}, 0, 0);
        this.moreGames = new UrlLauncher(midlet);
        this.running = true;
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        this.animator.drawSprite(g, this.sprite);
        for (int i = 0; i < this.particleSystems.length; i++) {
            this.particleSystems[i].render(g, 1, 0, 0, 0, 0);
        }
        g.setFont(this.font);
        this.textBox.paint(g, 16, 176, 208, 104, 0, 0);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM0) {
            // The launcher gets a thread of its own, so keyPressed returns at once.
            new Thread(this.moreGames).start();
        } else if (getGameAction(keyCode) == FIRE) {
            this.textBox.advance();
        }
    }

    public void run() {
        while (this.running) {
            repaint();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void shutdown() {
        // running is cleared before the prefs are touched, so the loop stops even if saving
        // throws.
        this.running = false;
        try {
            PrefStore prefs = PrefStore.getInstance(this.midlet);
            prefs.putInt("attempts", this.attempts);
            prefs.save(false);
        } catch (Exception ignored) {
        }
    }
}
