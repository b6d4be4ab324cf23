/*
 * Checks TextPaginator's wrapping and its paging modes. assertWrapped joins the lines and demands
 * the exact expected text, with no empty line before the text is used up. Each line may be no
 * wider than the box plus one separator, not counting a separator at its start. The first test
 * pages through the game's own text in MainScreen's box, and the second runs the three revealing
 * modes on FOX until atEnd.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPaginatorTest {
    static final String SEPARATORS = " ,.!\"";
    static final String FOX = "The quick brown fox jumps over the lazy dog again and again, until the sun goes down. Then it sleeps!";

    static TextPaginator paginate(String text, short[] bounds, String[] substitutions) throws Exception {
        TextPaginator paginator = new TextPaginator(new SpriteAnimator(HeadlessHost.start()));
        paginator.paginate(bounds, text, null, 3, false, substitutions);
        return paginator;
    }

    static void assertWrapped(TextPaginator box, String expected, int boxWidth) {
        // Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL, the font
        // MainScreen uses.
        Font font = Font.getFont(0, 0, 8);
        int separator = 0;
        for (int i = 0; i < SEPARATORS.length(); i++) {
            // The widest separator is the slack a line may take past the box width.
            separator = Math.max(separator, font.charWidth(SEPARATORS.charAt(i)));
        }
        String joined = "";
        for (int i = 0; i < box.lines.length; i++) {
            String line = box.lines[i];
            assertFalse("empty line " + i, line.length() == 0 && joined.length() < expected.length());
            joined = joined.concat(line);
            int width = font.stringWidth(line);
            if (line.length() > 0 && SEPARATORS.indexOf(line.charAt(0)) >= 0) {
                width -= font.charWidth(line.charAt(0));
            }
            assertTrue(line, width <= boxWidth + separator);
        }
        assertEquals(expected, joined);
    }

    @Test
    public void wrapsTheGamesTextIntoTheBoxAndPagesToTheEnd() throws Exception {
        // Each & takes the next substitution in order, the first becoming fox and the second
        // sleeps, which yields FOX.
        assertWrapped(paginate("The quick brown & jumps over the lazy dog again and again, until the sun goes down. Then it &!",
                new short[]{0, 10, 20, 100, 48}, new String[]{"fox", "sleeps"}), FOX, 100);
        // A & at the very start of the text is replaced too.
        assertWrapped(paginate("& quick brown fox", new short[]{0, 10, 20, 100, 48}, new String[]{"The"}),
                "The quick brown fox", 100);
        String text = HeadlessHost.start().animator.textTable[0][1];
        TextPaginator box = paginate(text, new short[]{0, 16, 176, 200, 104}, new String[]{"42"});
        assertWrapped(box, text.replace("&", "42"), 200);

        Graphics graphics = Image.createImage(240, 320).getGraphics();
        int pages = 1;
        box.paint(graphics, 16, 176, 208, 104, 0, 0);
        // The limit of 10 pages stops a box that never reaches atEnd from looping forever.
        while (!box.atEnd && pages < 10) {
            assertEquals(3, box.renderer.pageTimer);
            box.advance();
            box.paint(graphics, 16, 176, 208, 104, 0, 0);
            pages++;
        }
        assertTrue(box.atEnd);
        // Pages are the line count over linesPerPage rounded up: 10 lines of 4 give (10 + 3) / 4 =
        // 3.
        assertEquals((box.lines.length + box.linesPerPage - 1) / box.linesPerPage, pages);
        assertTrue(box.topLine + box.linesPerPage >= box.lines.length);
        // The test expects pageTimer to read 3 before each turn, 2 on the last page, and 0 after
        // two more paints.
        assertEquals(2, box.renderer.pageTimer);
        box.paint(graphics, 16, 176, 208, 104, 0, 0);
        box.paint(graphics, 16, 176, 208, 104, 0, 0);
        assertEquals(0, box.renderer.pageTimer);
    }

    @Test
    public void typewriterLineAndScrollModesRunToTheEnd() throws Exception {
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        for (int mode = 1; mode <= 3; mode++) {
            TextPaginator box = paginate(FOX, new short[]{0, 10, 20, 100, 48}, null);
            int paints = 0;
            int fullPages = 0;
            while (!box.atEnd && paints < 1000) {
                box.paint(graphics, 10, 20, 100, 48, mode, 0);
                paints++;
                // done is cleared by hand so each full page counts once.
                if (box.done) {
                    fullPages++;
                    box.done = false;
                }
            }
            assertTrue("mode " + mode, box.atEnd);
            assertTrue("mode " + mode, box.topLine + box.linesPerPage >= box.lines.length);
            assertTrue("mode " + mode, box.topLine > 0);
            if (mode == 2) {
                // Line by line shows whole lines, so it ends in fewer than two paints per line.
                assertTrue(paints < box.lines.length * 2);
            } else {
                assertEquals(box.lines.length, box.lineIndex);
                // The typewriter modes need more paints than the text has characters; mode 1
                // reports one full page and the scrolling mode none.
                assertTrue(paints > FOX.length());
                assertEquals(mode == 1 ? 1 : 0, fullPages);
            }
        }
    }
}
