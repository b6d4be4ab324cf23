import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator {
    /**
     * Command ids are held in command[0]. CMD_IF_EXEC redirects to the entry at command[1].
     */
    static final short CMD_IF_EXEC = 1024;
    static final short CMD_image = 1;
    static final short CMD_imagetiled = 2;
    static final short CMD_text = 4;
    static final short CMD_fillrect = 6;
    static final short CMD_gradcolv = 7;
    static final short CMD_gradcolh = 8;
    static final short CMD_linerect = 9;
    static final short CMD_lineset = 10;
    static final short CMD_linegradv = 11;
    static final short CMD_linegradh = 12;
    static final short CMD_texturesrc = 16;
    static final short CMD_updatebgtxt = 17;
    static final short CMD_polytranstxt_3 = 18;
    static final short CMD_polytranswin_3 = 19;
    public static boolean paused;
    int clipX;
    int clipY;
    boolean clipEnabled;
    MainScreen host;
    String[] imagePaths;
    String[][] textTable;
    /**
     * Frame entries give the first command index here and the last, inclusive, in frameLimitTable.
     */
    short[] frameIndexTable;
    short[] frameLimitTable;
    byte[] frameDurations;
    byte[] auxBytes;
    short[][] commandTable;
    Image[] images;
    int baseIndex;
    boolean useCustomClip;
    int[] clipBounds;

    public SpriteAnimator(MainScreen mainscreen) {
        clipX = 0;
        clipY = 0;
        clipEnabled = true;
        new SpriteTables();
        useCustomClip = false;
        clipBounds = new int[4];
        host = mainscreen;
    }

    public final boolean loadResource(String path) {
        InputStream input = getClass().getResourceAsStream(path);
        boolean loaded = false;
        try {
            DataInputStream data = new DataInputStream(input);
            // Sections may come in any order. An unknown type byte consumes nothing, so the next
            // byte is read as a section type.
            for (short sectionCount = data.readShort(); sectionCount > 0; sectionCount--) {
                byte sectionType = data.readByte();
                if (sectionType == 1) {
                    short imageCount = data.readShort();
                    imagePaths = new String[imageCount];
                    // There are two more slots than paths. ensureImage can load only indices below
                    // imageCount.
                    images = new Image[imageCount + 2];
                    for (int index = 0; index < imageCount; index++) {
                        imagePaths[index] = "";
                        for (short nameLength = data.readShort(); nameLength > 0; nameLength--) {
                            // Names are read as one byte per character, unlike text lines, which
                            // use readUTF.
                            imagePaths[index] = imagePaths[index].concat(String.valueOf((char) data.readByte()));
                        }

                        imagePaths[index] = "/png/".concat(imagePaths[index]);
                    }

                }
                if (sectionType == 2) {
                    short groupCount = data.readShort();
                    textTable = new String[groupCount][];
                    for (int group = 0; group < groupCount; group++) {
                        short lineCount = data.readShort();
                        textTable[group] = new String[lineCount];
                        for (int line = 0; line < lineCount; line++) {
                            textTable[group][line] = data.readUTF();
                        }

                    }

                }
                if (sectionType == 3) {
                    short tableSize = data.readShort();
                    frameIndexTable = new short[tableSize];
                    for (int index = 0; index < tableSize; index++) {
                        frameIndexTable[index] = data.readShort();
                    }

                    tableSize = data.readShort();
                    frameLimitTable = new short[tableSize];
                    for (int index = 0; index < tableSize; index++) {
                        frameLimitTable[index] = data.readShort();
                    }

                    // frameIndexTable nests three levels: group to first sequence, sequence to
                    // first frame, frame to first command. This picks the first frame of group 0's
                    // first sequence, which is where frameDurations starts.
                    baseIndex = frameIndexTable[frameIndexTable[0]];
                }
                if (sectionType == 4) {
                    short durationCount = data.readShort();
                    frameDurations = new byte[durationCount];
                    data.readFully(frameDurations);
                }
                if (sectionType == 5) {
                    short auxCount = data.readShort();
                    auxBytes = new byte[auxCount];
                    data.readFully(auxBytes);
                }
                if (sectionType == 6) {
                    short commandCount = data.readShort();
                    commandTable = new short[commandCount][];
                    for (int command = 0; command < commandCount; command++) {
                        short commandLength;
                        // A length of zero or less leaves the entry null, and drawCommand skips
                        // null commands.
                        if ((commandLength = data.readShort()) > 0) {
                            commandTable[command] = new short[commandLength];
                            for (int part = 0; part < commandLength; part++) {
                                commandTable[command][part] = data.readShort();
                            }

                        }
                    }

                }
            }

            // Any read failure, including a missing resource or a negative count, lands in the
            // catch and returns false. Tables read before the failure stay in place.
            loaded = true;
        } catch (Exception exception) {
        } finally {
            try {
                // This is also reached with a null stream for a missing resource, and the
                // resulting exception is ignored.
                input.close();
            } catch (Exception closeError) {
            }
        }
        return loaded;
    }

    private boolean ensureImage(int index) {
        if (images[index] != null) {
            return true;
        }
        try {
            images[index] = Image.createImage(imagePaths[index]);
        } catch (Exception exception) {
        }
        return images[index] != null;
    }

    public final void releaseImage(int index) {
        images[index] = null;
    }

    public final void releaseAllImages() {
        for (int index = 0; index < images.length; index++) {
            images[index] = null;
        }

    }

    // A sprite is a short[15] holding position, frame range, timing and loop state.
    public final short[] createSprite(int x, int y, int group, int sequence, int flags, int minFrame,
            int maxFrame, int loopLimit) {
        // Slots: 0 and 1 position, 2 group, 3 sequence, 4 start offset, 5 sequence entry in
        // frameIndexTable, 6 last drawn frame, 7 current frame, 8 and 9 first and last frame, 10
        // tick within frame, 11 flags whose sign is the direction, 12 total ticks, 13 loop count
        // or -1 when stopped, 14 loop limit.
        short[] sprite = new short[15];
        sprite[0] = (short) x;
        sprite[1] = (short) y;
        sprite[2] = (short) group;
        // -1 marks that no frame has been drawn yet.
        sprite[6] = -1;
        // initSprite always returns true, so a sprite is always returned.
        if (!initSprite(sprite, sequence, flags, minFrame, maxFrame, loopLimit)) {
            return null;
        } else {
            return sprite;
        }
    }

    private boolean initSprite(short[] sprite, int sequence, int flags, int minFrame, int maxFrame, int loopLimit) {
        short group = sprite[2];
        sprite[3] = (short) sequence;
        sprite[5] = (short) (frameIndexTable[group] + sequence);
        // 65535 keeps the previous flags
        if (flags != 65535) {
            sprite[11] = (short) flags;
        }
        sprite[10] = 0;
        sprite[12] = 0;
        sprite[14] = (short) loopLimit;
        if (minFrame < 0) {
            minFrame = 0;
        }
        if (maxFrame < 0) {
            // A negative maxFrame means up to the last frame of the sequence.
            maxFrame = frameLimitTable[sprite[5]] - frameIndexTable[sprite[5]];
        }
        // Negative flags play backwards, so playback starts at maxFrame.
        if (sprite[11] >= 0) {
            sprite[4] = (short) minFrame;
        } else {
            sprite[4] = (short) maxFrame;
        }
        sprite[8] = (short) (minFrame + frameIndexTable[sprite[5]]);
        sprite[9] = (short) (maxFrame + frameIndexTable[sprite[5]]);
        sprite[7] = (short) (frameIndexTable[sprite[5]] + sprite[4]);
        sprite[13] = 0;
        return true;
    }

    private void drawImageClip(Graphics graphics, int x, int y, int imageIndex, int srcX, int srcY,
            int width, int height) {
        // The image is loaded before the null check, so a null Graphics preloads images without
        // drawing.
        if (ensureImage(imageIndex)) {
            if (graphics == null) {
                return;
            }
            // The custom clip overrides the source rectangle of every image command.
            if (useCustomClip) {
                srcX = clipBounds[0];
                srcY = clipBounds[1];
                width = clipBounds[2];
                height = clipBounds[3];
            }
            graphics.clipRect(x, y, width, height);
            // Shifting the image by the source offset puts (srcX, srcY) at (x, y), and the clip
            // shows only a width by height window.
            graphics.drawImage(images[imageIndex], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawTiledImage(Graphics graphics, int x, int y, int imageIndex, int srcX, int srcY,
            int tileWidth, int tileHeight, int columns, int rows) {
        if (ensureImage(imageIndex)) {
            if (graphics == null) {
                return;
            }
            int startX = x;
            for (int row = 0; row < rows; row++) {
                int tileX = startX;
                for (int column = 0; column < columns; column++) {
                    // The clip is reset per tile for the same reason: clipRect would otherwise
                    // narrow the clip left by the previous tile.
                    graphics.setClip(clipX, clipY, host.screenWidth, host.screenHeight);
                    graphics.clipRect(tileX, y, tileWidth, tileHeight);
                    graphics.drawImage(images[imageIndex], tileX - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
                    tileX += tileWidth;
                }

                y += tileHeight;
            }

        }
    }

    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int style,
            int depth, int color, int outlineColor, int anchor) {
        if (graphics == null) {
            return;
        }
        int directions[][] = {
            {
                1, 1
            }, {
                0, 1
            }, {
                -1, 1
            }, {
                -1, 0
            }, {
                -1, -1
            }, {
                0, -1
            }, {
                1, -1
            }, {
                1, 0
            }
        };
        int stepX = directions[style & 7][0];
        int stepY = directions[style & 7][1];
        int baseStepX = stepX;
        if ((style & 8) != 0) {
            // Bit 8 doubles the spacing between copies but not the sideways shift of mode 16.
            stepX <<= 1;
            stepY <<= 1;
        }
        int offsetX = depth * stepX;
        int offsetY = depth * stepY;
        int remaining = depth;
        graphics.setColor(outlineColor);
        while (remaining > 0) {
            int mode;
            // Mode 0 stacks copies from the farthest offset inward to form a shadow, 16 adds a
            // copy one base step to the side of each, and 32 draws a four-way outline. Other modes
            // draw only the main text. Style 0 with depth 2 draws at (+2,+2) and (+1,+1), then the
            // main text.
            if ((mode = style & 0xf0) == 0) {
                graphics.drawString(text, x + offsetX, y + offsetY, anchor);
            } else if (mode == 16) {
                graphics.drawString(text, x + offsetX, y + offsetY, anchor);
                graphics.drawString(text, x + offsetX + baseStepX, y + offsetY, anchor);
            } else if (mode == 32) {
                // Horizontal copies use only offsetX and vertical copies only offsetY, so a
                // direction with a zero component puts those copies on the text itself.
                graphics.drawString(text, x - offsetX, y, anchor);
                graphics.drawString(text, x, y - offsetY, anchor);
                graphics.drawString(text, x + offsetX, y, anchor);
                graphics.drawString(text, x, y + offsetY, anchor);
            }
            remaining--;
            offsetX -= stepX;
            offsetY -= stepY;
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private void drawStringLines(Graphics graphics, String[] lines, int x, int y, int first, int count,
            int style, int depth, int color, int outlineColor, int anchor) {
        if (graphics == null) {
            return;
        }
        if (lines == null) {
            return;
        }
        // A count of zero or less draws from first to the end of the array.
        if (count <= 0) {
            count = lines.length;
        }
        int end = first + count;
        for (int line = first; line < end && line < lines.length; line++) {
            drawOutlinedString(graphics, lines[line], x, y, style, depth, color, outlineColor, anchor);
            y += graphics.getFont().getHeight();
        }

    }

    private static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    // A gradient whose channel steps out of 0..255 keeps its last valid colour.
    private static void setColorInRange(Graphics graphics, int red, int green, int blue) {
        if (red >= 0 && green >= 0 && blue >= 0 && red <= 255 && green <= 255
                && blue <= 255) {
            graphics.setColor(red, green, blue);
        }
    }

    private static void fillGradientRows(Graphics graphics, int x, int y, int width, int height, int red,
            int green, int blue, int redStep, int greenStep, int blueStep, int step) {
        graphics.clipRect(x, y, width, height);
        // step must be positive or the loop never ends. The last band may run past the area and is
        // clipped.
        for (int bottom = y + height; y < bottom; y += step) {
            setColorInRange(graphics, red, green, blue);
            graphics.fillRect(x, y, width, step);
            red += redStep;
            green += greenStep;
            blue += blueStep;
        }

    }

    private static void fillGradientColumns(Graphics graphics, int x, int y, int width, int height,
            int red, int green, int blue, int redStep, int greenStep, int blueStep, int step) {
        graphics.clipRect(x, y, width, height);
        for (int right = x + width; x < right; x += step) {
            setColorInRange(graphics, red, green, blue);
            graphics.fillRect(x, y, step, height);
            red += redStep;
            green += greenStep;
            blue += blueStep;
        }

    }

    private static void drawHatch(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.clipRect(x, y, width, height);
        int end = x + width + height;
        // Lines run at 45 degrees every 2 pixels, starting height pixels to the left so the
        // lower-left corner is covered. The clip trims the overhang.
        for (int lineX = x - height; lineX < end; lineX += 2) {
            graphics.drawLine(lineX, y, lineX + height, y + height);
        }

    }

    private static void drawHorizontalLines(Graphics graphics, int x, int y, int width, int height,
            int color, int spacing) {
        graphics.clipRect(x, y, width, height);
        int bottom = height + y;
        int right = width + x;
        graphics.setColor(color);
        // spacing must be positive or the loop never ends.
        for (; y < bottom; y += spacing) {
            graphics.drawLine(x, y, right, y);
        }

    }

    private static void drawGradientLines(Graphics graphics, int x, int y, int width, int height,
            int red, int green, int blue, int redStep, int greenStep, int blueStep, int step) {
        graphics.clipRect(x, y, width, height);
        for (int bottom = height + y; y < bottom; y += step) {
            setColorInRange(graphics, red, green, blue);
            graphics.drawLine(x, y, width + x, y);
            red += redStep;
            green += greenStep;
            blue += blueStep;
        }

    }

    private static void drawVerticalLines(Graphics graphics, int x, int y, int width, int height,
            int color, int spacing) {
        graphics.clipRect(x, y, width, height);
        int bottom = height + y;
        int right = width + x;
        graphics.setColor(color);
        for (; x < right; x += spacing) {
            graphics.drawLine(x, y, x, bottom);
        }

    }

    private void drawCommand(Graphics graphics, short[] sprite, int x, int y, short[] command) {
        if (command == null) {
            return;
        }
        // The target is drawn with the same sprite and position, and it may itself redirect.
        if (command[0] == CMD_IF_EXEC) {
            drawCommand(graphics, sprite, x, y, commandTable[command[1]]);
            return;
        }
        if (graphics != null && clipEnabled) {
            // Helpers only narrow the clip with clipRect, so it is reset to the screen before
            // every command. Without this each command would also be clipped by the one before it.
            graphics.setClip(clipX, clipY, host.screenWidth, host.screenHeight);
        }
        if (command[0] == CMD_image) {
            short imageIndex = command[1];
            drawImageClip(graphics, x + command[2], y + command[3], imageIndex, command[4],
                    command[5], command[6], command[7]);
        } else if (command[0] == CMD_imagetiled) {
            short imageIndex = command[1];
            drawTiledImage(graphics, x + command[2], y + command[3], imageIndex, command[4],
                    command[5], command[6], command[7], command[8], command[9]);
        } else if (command[0] == CMD_text) {
            short textIndex = command[1];
            short offsetX = command[2];
            short offsetY = command[3];
            short firstLine = command[4];
            short lineCount = command[5];
            short style = command[6];
            short depth = command[7];
            short colorHigh = command[8];
            short outlineHigh = command[9];
            short colorLow = command[10];
            // command[8] and command[9] carry the upper 16 bits of each colour, and command[10]
            // packs both low bytes: text in its low byte, outline in its high byte. The values
            // 0x1234, 0x00FF and 0x7856 give 0x123456 and 0x00FF78.
            int color = (colorHigh << 8) + (colorLow & 0xff);
            int outlineColor = (outlineHigh << 8) + ((colorLow & 0xff00) >> 8);
            if (textTable != null && textIndex < textTable.length) {
                drawStringLines(graphics, textTable[textIndex], x + offsetX, y + offsetY,
                        firstLine, lineCount, style, depth, color, outlineColor, Graphics.TOP | Graphics.LEFT);
            }
        } else if (command[0] == CMD_texturesrc || command[0] == CMD_updatebgtxt
                || command[0] == CMD_polytranstxt_3 || command[0] == CMD_polytranswin_3) {
            // the texture and polygon commands draw nothing
        } else if (graphics != null) {
            if (command[0] == CMD_fillrect) {
                // The colour is command[5] shifted up a byte plus command[6], so 0x1234 and 0x56
                // give 0x123456.
                fillRectColor(graphics, x + command[1], y + command[2], command[3],
                        command[4], (command[5] << 8) + command[6]);
            } else if (command[0] == CMD_gradcolv) {
                // Each channel word holds the start value in its low byte and a signed per-band
                // step in its high byte. 0xFE80 starts at 128 and falls by 2 per band.
                fillGradientRows(graphics, x + command[1], y + command[2], command[3],
                        command[4], command[5] & 0xff, command[6] & 0xff, command[7] & 0xff,
                        (byte) ((command[5] >> 8) & 0xff), (byte) ((command[6] >> 8) & 0xff),
                        (byte) ((command[7] >> 8) & 0xff), command[8]);
            } else if (command[0] == CMD_gradcolh) {
                fillGradientColumns(graphics, x + command[1], y + command[2], command[3],
                        command[4], command[5] & 0xff, command[6] & 0xff, command[7] & 0xff,
                        (byte) ((command[5] >> 8) & 0xff), (byte) ((command[6] >> 8) & 0xff),
                        (byte) ((command[7] >> 8) & 0xff), command[8]);
            } else if (command[0] == CMD_linerect) {
                drawHatch(graphics, x + command[1], y + command[2], command[3], command[4],
                        (command[5] << 8) + command[6]);
            } else if (command[0] == CMD_lineset) {
                drawHorizontalLines(graphics, x + command[1], y + command[2], command[3],
                        command[4], (command[5] << 8) + command[6], command[7]);
            } else if (command[0] == CMD_linegradv) {
                drawGradientLines(graphics, x + command[1], y + command[2], command[3],
                        command[4], command[5] & 0xff, command[6] & 0xff, command[7] & 0xff,
                        (byte) ((command[5] >> 8) & 0xff), (byte) ((command[6] >> 8) & 0xff),
                        (byte) ((command[7] >> 8) & 0xff), command[8]);
            } else if (command[0] == CMD_linegradh) {
                drawVerticalLines(graphics, x + command[1], y + command[2], command[3],
                        command[4], (command[5] << 8) + command[6], command[7]);
            }
        }
    }

    private void drawCommandGroup(Graphics graphics, short[] sprite, int x, int y, int frame) {
        for (int index = frameIndexTable[frame]; index <= frameLimitTable[frame]; index++) {
            drawCommand(graphics, sprite, x, y, commandTable[index]);
        }
    }

    public final void drawSprite(Graphics graphics, short[] sprite) {
        drawCommandGroup(graphics, sprite, sprite[0], sprite[1], sprite[7]);
        // The frame is recorded before advancing, so sprite[6] holds what was just drawn while
        // sprite[7] already points at the next frame.
        sprite[6] = sprite[7];
        advanceSprite(sprite);
    }

    public final void drawSpriteAt(Graphics graphics, short[] sprite, int x, int y) {
        drawCommandGroup(graphics, sprite, sprite[0] + x, sprite[1] + y, sprite[7]);
        sprite[6] = sprite[7];
        advanceSprite(sprite);
    }

    // Flag bit 1 stops at the end, bit 2 wraps around, otherwise the direction reverses.
    private boolean advanceSprite(short[] sprite) {
        // While paused, no sprite advances and the tick counters stay still.
        if (paused) {
            return false;
        }
        // Total ticks saturate at 32767 and keep counting after the sprite stops.
        if (sprite[12] < 32767) {
            sprite[12]++;
        }
        if (sprite[13] < 0) {
            return false;
        }
        sprite[10]++;
        // Durations are stored per frame starting at baseIndex, so frame baseIndex + 4 reads
        // frameDurations[4]. sprite[10] counts the draws spent on the current frame.
        if (frameDurations[sprite[7] - baseIndex] <= sprite[10]) {
            sprite[10] = 0;
            if (sprite[11] > 0) {
                sprite[7]++;
                if (sprite[7] > sprite[9]) {
                    if ((sprite[11] & 1) != 0) {
                        sprite[7] = sprite[9];
                        sprite[13] = -1;
                        return false;
                    }
                    if ((sprite[11] & 2) != 0) {
                        sprite[7] = sprite[8];
                        if (sprite[13] < 32767) {
                            sprite[13] += 2;
                        }
                    } else {
                        sprite[11] = (short) -sprite[11];
                        // Reversing starts one frame inside the end so the end frame is not shown
                        // twice in a row. A single-frame range clamps back to sprite[8].
                        sprite[7] = (short) (sprite[9] - 1);
                        if (sprite[7] < sprite[8]) {
                            sprite[7] = sprite[8];
                        }
                        if (sprite[13] < 32767) {
                            sprite[13]++;
                        }
                    }
                }
            } else {
                // With flags 0 the sprite shows its frame for one duration and then stops.
                if (sprite[11] >= 0) {
                    sprite[13] = -1;
                    return false;
                }
                sprite[7]--;
                if (sprite[7] < sprite[8]) {
                    if ((sprite[11] & 1) != 0) {
                        sprite[7] = sprite[8];
                        sprite[13] = -1;
                        return false;
                    }
                    if ((sprite[11] & 2) != 0) {
                        sprite[7] = sprite[9];
                        if (sprite[13] < 32767) {
                            sprite[13] += 2;
                        }
                    } else {
                        sprite[11] = (short) -sprite[11];
                        sprite[7] = (short) (sprite[8] + 1);
                        if (sprite[7] > sprite[9]) {
                            sprite[7] = sprite[9];
                        }
                        if (sprite[13] < 32767) {
                            sprite[13]++;
                        }
                    }
                }
            }
        }
        return true;
    }

    public final void drawAnimation(Graphics graphics, short[] sprite, int x, int y, int group, int sequence,
            int frame) {
        drawCommandGroup(graphics, sprite, x, y, frameIndexTable[frameIndexTable[group] + sequence] + frame);
    }

    public final void drawAnimationFrame(Graphics graphics, short[] sprite, int x, int y,
            int group, int sequence, int frame, int part) {
        int index = frameIndexTable[frameIndexTable[frameIndexTable[group] + sequence] + frame] + part;
        drawCommand(graphics, sprite, x, y, commandTable[index]);
    }

    public final short[] getFrame(int group, int sequence, int frame, int part) {
        int index = frameIndexTable[frameIndexTable[frameIndexTable[group] + sequence] + frame] + part;
        short[] command;
        // Only one redirect is followed here. An entry stored with length zero is null in
        // commandTable.
        if ((command = commandTable[index])[0] == CMD_IF_EXEC) {
            command = commandTable[command[1]];
        }
        return command;
    }

    public static boolean isSpriteDone(short[] sprite) {
        // Flags 0 count as done at once. Bit 1 sprites are done only once stopped, and others once
        // sprite[13] reaches the loop limit, never if the limit is 0 or less.
        if (sprite[11] == 0) {
            return true;
        }
        if ((sprite[11] & 1) != 0) {
            if (sprite[13] < 0) {
                return true;
            }
            return false;
        }
        if (sprite[14] > 0) {
            // Wrapping adds 2 to sprite[13] per pass and each bounce adds 1, so halving counts
            // full cycles either way. With loopLimit 3, three wraps give 6 >> 1 = 3 and the sprite
            // is done.
            if (sprite[13] >> 1 >= sprite[14]) {
                return true;
            }
            return false;
        }
        return false;
    }

}
