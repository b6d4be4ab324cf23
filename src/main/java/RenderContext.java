import javax.microedition.lcdui.Graphics;

// What TextPaginator draws its text box with: the graphics, the box's mode, speed and colours.
public final class RenderContext {
    Graphics graphics;
    // 0 page, 1 typewriter, 2 line by line, 3 typewriter that scrolls
    int mode = 0;
    int scrollSpeed = 0;
    // 0 plain, 1 outlined
    int renderMode = 0;
    int color = 0xFFFFFF;
    int outlineStyle = 32;
    int outlineDepth = 1;
    int outlineColor = 0x000000;
    int pageTimer = 0;
    int stepLines = 0;

    /**
     * Keeps the graphics and modes for the text drawn next and clips to the box; the height comes
     * after scrollSpeed, not after width.
     */
    public final void draw(Graphics graphics, int x, int y, int width, Object background, int mode, int scrollSpeed, int height, int renderMode) {
        this.graphics = graphics;
        this.mode = mode;
        this.scrollSpeed = scrollSpeed;
        this.renderMode = renderMode;
        graphics.setClip(x, y, width, height);
    }
}
