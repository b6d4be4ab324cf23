/*
 * Breaks a string into lines that fit a pixel width and then paints them page by page, in one of
 * four modes. paginate measures the text with the small plain system font, fills lines and resets
 * all paging state, so it must run before paint. Each paint call passes its arguments to the
 * RenderContext, which supplies the mode, colours and speeds, and then draws one tick of the
 * current mode. Mode 0 shows whole pages that advance moves through, modes 1 and 3 type text out a
 * character at a time, and mode 2 reveals whole lines one by one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPaginator {
    /**
     * Set false by paginate and set true by renderPage once the last line has been reached; while
     * true, advance does nothing and startNextPage returns early.
     */
    public boolean atEnd = true;

    RenderContext renderer;
    String[] lines;
    int originX = 0;
    int originY = 0;
    int linesPerPage;
    int lineHeight;
    int scrollDelay;
    /**
     * Index in lines of the first row drawn on the current page.
     */
    int topLine = 0;
    /**
     * In the typewriter modes, true once the current page needs no more characters; startNextPage
     * acts only then.
     */
    boolean lineDone = true;
    boolean done = false;
    /**
     * Characters of lines[lineIndex] revealed so far; charIndex is the 1-based end of the next
     * character to add.
     */
    String partialLine = "";
    int charIndex = 1;
    /**
     * Number of fully typed rows on the page minus one, so -1 means none are complete yet and the
     * loop at the top of modes 1 and 3 draws nothing.
     */
    int lineInPage = -1;
    int lineIndex = 0;
    SpriteAnimator host;
    boolean paused = false;
    /**
     * snapshot, savedTop, savedCounter, pausedSaved and pausedCopy pass values between ticks:
     * renderPage copies them forward each tick in modes 0 and 2, and advance copies the saved
     * values into the live ones when it turns a page.
     */
    int snapshot = 0;
    boolean pausedSaved = false;
    boolean pausedCopy = false;
    int savedTop = 0;
    int savedCounter = 0;
    /**
     * Ticks still to wait before the next character is revealed, raised by applyPunctuationPause.
     */
    int pauseTicks = 0;
    boolean skipNext = false;

    public TextPaginator(SpriteAnimator animator) {
        host = animator;
        renderer = new RenderContext();
    }

    /**
     * bounds[1] and bounds[2] give the drawing origin, bounds[3] the line width in pixels and
     * bounds[4] the page height; bounds[0] is not read. Any exception, such as a null text or a
     * shorter bounds array, is caught and ignored, leaving fields as they stood when it was
     * thrown.
     */
    public final void paginate(short[] bounds, String text, Font font, int pageTimer, boolean align, String[] substitutions) {
        try {
            Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (text.indexOf("&") >= 0) {
                text = expandAmpersands(text, substitutions);
            }

            char[] chars = text.toCharArray();
            int lineCount = 0;
            int lineWidth = 0;
            int segmentWidth = 0;
            lines = null;
            boolean inEscape = false;

            // First pass: count the wrapped lines, skipping '@'-delimited markers
            for (int i = 0; i < chars.length; i++) {
                // The paused field is used here as a one-character skip flag: an opening '@' sets
                // it, so neither that '@' nor the character after it adds width. Later characters
                // before the closing '@' are measured.
                if (chars[i] != '@' && !paused) {
                    segmentWidth = lineWidth + defaultFont.charWidth(chars[i]);
                    // Example: with bounds[3] = 100 and 95 pixels already on the line, a 7-pixel
                    // character gives 102, so the count moves to a new line and the width restarts
                    // at 0 before that character is added.
                    if (segmentWidth > bounds[3]) {
                        lineWidth = 0;
                        lineCount++;
                    }
                    lineWidth += defaultFont.charWidth(chars[i]);
                }

                if (paused) {
                    paused = false;
                }

                if (chars[i] == '@') {
                    if (!inEscape) {
                        inEscape = true;
                        paused = true;
                    } else {
                        inEscape = false;
                    }
                }
            }

            // One more than the number of wraps counted, since text with no wrap still needs one
            // line.
            lines = new String[lineCount + 1];
            originX = bounds[1];
            originY = bounds[2];
            lineWidth = 0;
            segmentWidth = 0;
            int currentLine = 0;
            String segment = "";

            for (int i = 0; i < lines.length; i++) {
                lines[i] = "";
            }

            // Second pass: fill the lines word by word, breaking at punctuation and spaces
            for (int i = 0; i < chars.length; i++) {
                switch (chars[i]) {
                    case ' ':
                    case ',':
                    case '.':
                    case '!':
                    case '"':
                        // Example: a 90-pixel line and a 15-pixel word give 105 > 100, so the word
                        // starts a new line and that line's width becomes 15. The break
                        // character's width is added only when the word fits.
                        segmentWidth = lineWidth + segmentWidth;
                        if (segmentWidth > bounds[3]) {
                            currentLine++;
                            segmentWidth = lineWidth;
                        } else {
                            segmentWidth += defaultFont.charWidth(chars[i]);
                        }

                        lineWidth = 0;
                        // Word breaks can need more lines than the character-based count, so the
                        // array grows by one entry when currentLine runs past it.
                        if (currentLine < lines.length || growLines()) {
                            lines[currentLine] = lines[currentLine].concat(segment);
                        }

                        segment = String.valueOf(chars[i]);
                        break;

                    default:
                        lineWidth += defaultFont.charWidth(chars[i]);
                        segment = segment.concat(String.valueOf(chars[i]));
                        break;
                }
            }

            // The final word has no following break character, so it is placed here with the same
            // overflow test.
            if (lineWidth + segmentWidth > bounds[3]) {
                currentLine++;
            }
            if (currentLine < lines.length || growLines()) {
                lines[currentLine] = lines[currentLine].concat(segment);
            }

            atEnd = false;
            topLine = 0;
            lineHeight = defaultFont.getHeight();
            // Integer division: a page height of 60 with a 15-pixel font gives 4 lines, and any
            // leftover pixels are dropped.
            linesPerPage = bounds[4] / defaultFont.getHeight();
            // -1 lets the first typewriter tick reveal a character without waiting for
            // scrollSpeed.
            scrollDelay = -1;
            lineDone = false;
            lineIndex = 0;
            charIndex = 1;
            lineInPage = -1;
            partialLine = "";
            paused = false;
            pausedSaved = false;
            skipNext = false;
            snapshot = 0;
            pausedCopy = false;
            savedTop = 0;
            savedCounter = 0;
            renderer.pageTimer = pageTimer;
            boolean toggle = false;

            if (align) {
                char[] segmentChars = lines[0].toCharArray();

                for (int i = 0; i < segmentChars.length; i++) {
                    if (segmentChars[i] == '@' || toggle) {
                        if (!toggle) {
                            toggle = true;
                        } else {
                            toggle = false;
                        }
                    } else {
                        defaultFont.charWidth(segmentChars[i]);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when graphics is null, so no paging state changes on that call.
     */
    public final void paint(Graphics graphics, int x, int y, int width, int height, int scrollMode, int delay) {
        if (graphics != null) {
            renderer.draw(graphics, x, y, width, null, scrollMode, delay, height, 1);
            renderPage();
        }
    }

    public final void advance() {
        switch (renderer.mode) {
            case 0:
                if (!atEnd) {
                    // Example: with 10 lines and 4 per page, topLine goes 0, 4, 8; the step to 12
                    // is undone, so the last page stays in place.
                    topLine += linesPerPage;
                    if (topLine >= lines.length) {
                        topLine -= linesPerPage;
                    }
                    paused = pausedSaved;
                    pausedCopy = paused;
                    savedCounter = savedTop;
                }
                break;

            default:
                break;
        }
    }

    private void drawText(String text, int x, int y) {
        switch (renderer.renderMode) {
            case 0:
                renderer.graphics.setColor(renderer.color);
                renderer.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                SpriteAnimator.drawOutlinedString(renderer.graphics, text, x, y, renderer.outlineStyle, renderer.outlineDepth, renderer.color, renderer.outlineColor, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }
    }

    /**
     * Draws one tick of the mode chosen by renderer.mode and updates the paging state. Every row
     * is placed at originY plus its row number times lineHeight.
     */
    private void renderPage() {
        int lastVisible = 0;

        if (lines != null) {
            int i;
            int limit;
            switch (renderer.mode) {
                case 0:
                    limit = topLine;
                    lastVisible = 0;
                    paused = pausedCopy;
                    snapshot = savedCounter;

                    for (i = limit; i < limit + linesPerPage; i++) {
                        // Reaching the last index during a page draw marks the text as ended,
                        // which stops advance from turning further.
                        if (i >= lines.length - 1) {
                            if (lastVisible > linesPerPage) {
                                topLine = lines.length - 1;
                            }
                            atEnd = true;
                        }

                        if (i >= lines.length) {
                            break;
                        }

                        drawText(lines[i], originX, originY + lastVisible * lineHeight);
                        lastVisible++;
                    }

                    savedTop = snapshot;
                    pausedSaved = paused;
                    break;

                case 1:
                case 3:
                    lastVisible = 0;

                    // Draws the rows already typed on this page before the row being typed.
                    for (i = topLine; i <= topLine + lineInPage; i++) {
                        if (i < lines.length) {
                            drawText(lines[i], originX, originY + lastVisible * lineHeight);
                            lastVisible++;
                        }

                        if (i >= lines.length - 1) {
                            atEnd = true;
                            lineDone = true;
                            break;
                        }
                    }

                    if (!skipNext) {
                        if (!lineDone) {
                            // Between reveals the partial row is redrawn each tick until
                            // scrollDelay reaches renderer.scrollSpeed.
                            if (scrollDelay != -1 && scrollDelay < renderer.scrollSpeed) {
                                if (partialLine != "") {
                                    drawText(partialLine, originX, originY + lastVisible * lineHeight);
                                }

                                scrollDelay++;
                            } else {
                                if (lineInPage < linesPerPage - 1) {
                                    int charLimit = charIndex;

                                    if (charLimit <= lines[lineIndex].length()) {
                                        // While a punctuation pause is counting down, the same
                                        // partial text is redrawn and charIndex does not move.
                                        if (pauseTicks == 0) {
                                            partialLine = partialLine.concat(lines[lineIndex].substring(charIndex - 1, charLimit));
                                            String token = lines[lineIndex].substring(charIndex - 1, charLimit);
                                            applyPunctuationPause(token.toCharArray());
                                            charIndex++;
                                        } else {
                                            pauseTicks--;
                                        }

                                        drawText(partialLine, originX, originY + lastVisible * lineHeight);
                                    } else {
                                        drawText(partialLine, originX, originY + lastVisible * lineHeight);
                                        partialLine = "";
                                        charIndex = 1;
                                        lineIndex++;
                                        lineInPage++;
                                    }

                                    if (lineInPage < linesPerPage - 1) {
                                        lineDone = false;
                                    } else {
                                        // Mode 3 scrolls up by one row so typing continues on the
                                        // bottom row, but only while lines remain below; mode 1
                                        // stops at a full page.
                                        if (renderer.mode == 3) {
                                            if (topLine + lineInPage + 1 < lines.length) {
                                                topLine++;
                                                lineInPage--;
                                            }
                                        } else {
                                            lineDone = true;
                                            done = true;
                                        }
                                    }
                                } else {
                                    lineDone = true;
                                }

                                scrollDelay = 0;
                            }
                        }
                    } else {
                        skipNext = false;
                    }

                    // Runs on every tick in modes 1 and 3 but returns early unless the page is
                    // complete and the text has not ended.
                    startNextPage();
                    break;

                case 2:
                    limit = topLine;
                    lastVisible = 0;
                    paused = pausedCopy;
                    snapshot = savedCounter;
                    // stepLines is the number of rows shown; each time the delay passes
                    // scrollSpeed one more row is added.
                    if (scrollDelay >= renderer.scrollSpeed && !atEnd) {
                        for (i = limit; i < limit + renderer.stepLines; i++) {
                            if (i >= lines.length) {
                                atEnd = true;
                                break;
                            }

                            drawText(lines[i], originX, originY + lastVisible * lineHeight);
                            lastVisible++;
                        }

                        if (limit + renderer.stepLines >= lines.length) {
                            atEnd = true;
                        }

                        if (!atEnd) {
                            renderer.stepLines++;
                        }

                        // Example: with 3 rows per page, a step that draws 3 rows moves topLine
                        // down by 3 and resets stepLines to 0, so the next page starts empty. The
                        // break leaves the switch before the saved values are copied.
                        if (lastVisible >= linesPerPage) {
                            topLine += lastVisible;
                            i = 0;
                            renderer.stepLines = 0;
                            break;
                        } else {
                            scrollDelay = 0;
                        }
                    } else {
                        for (i = limit; i < limit + renderer.stepLines; i++) {
                            if (i >= lines.length) {
                                atEnd = true;
                                break;
                            }

                            drawText(lines[i], originX, originY + lastVisible * lineHeight);
                            lastVisible++;
                        }

                        if (limit + renderer.stepLines >= lines.length) {
                            atEnd = true;
                        }

                        scrollDelay++;
                    }

                    savedTop = snapshot;
                    pausedSaved = paused;
                    break;

                default:
                    break;
            }

            // Once the text has ended, pageTimer counts down by one per paint until it reaches 0.
            if (atEnd && renderer.pageTimer > 0) {
                renderer.pageTimer--;
            }
        }
    }

    // Wrapping at words can take more lines than the first pass counted
    private boolean growLines() {
        // Copies the existing lines and adds one empty entry at the end, so the caller can concat
        // onto it.
        String[] grown = new String[lines.length + 1];
        System.arraycopy(lines, 0, grown, 0, lines.length);
        grown[lines.length] = "";
        lines = grown;
        return true;
    }

    /**
     * Replaces each '&' with the next substitution in order; an '&' with no substitution left, or
     * with a null array, is dropped. Example: "& met &" with {"A"} gives "A met ".
     */
    private static String expandAmpersands(String text, String[] substitutions) {
        String result = "";
        char[] input = text.toCharArray();
        int index = 0;

        for (char currentChar : input) {
            if (currentChar == '&') {
                if (substitutions != null && index < substitutions.length) {
                    result = result.concat(String.valueOf(substitutions[index]));
                    index++;
                }
            } else {
                result = result.concat(String.valueOf(currentChar));
            }
        }

        return result;
    }

    /**
     * Starts typing the next page only when the current page is fully typed, the text has not
     * ended and done is false.
     */
    private void startNextPage() {
        boolean hasMoreLines;
        if (atEnd || !lineDone || done) {
            return;
        }

        hasMoreLines = false;
        topLine += linesPerPage;
        // When the next page would start past the last line, topLine is moved back and the state
        // stays as it was.
        if (topLine >= lines.length) {
            if (topLine == lines.length - 1) {
                if (lines[topLine] == "") {
                    hasMoreLines = false;
                } else {
                    hasMoreLines = true;
                }
            }
        } else {
            hasMoreLines = true;
        }

        if (hasMoreLines) {
            partialLine = "";
            charIndex = 1;
            lineIndex = topLine;
            lineInPage = -1;
            lineDone = false;
            scrollDelay = -1;
        } else {
            topLine -= linesPerPage;
        }
    }

    // Full-width punctuation holds the typewriter effect for a few ticks
    private void applyPunctuationPause(char[] token) {
        // Only the first character of the token is checked; other characters add no pause, and the
        // pauses add up with any ticks still left.
        switch (token[0]) {
            case 12290:
                pauseTicks += 10;
                break;

            case 12289:
                pauseTicks += 5;
                break;

            case 8230:
                pauseTicks += 5;
                break;

            case 65281:
                pauseTicks += 3;
                break;

            case 65292:
                pauseTicks += 2;
                break;

            case 65311:
                pauseTicks += 10;
                break;
        }
    }

}
