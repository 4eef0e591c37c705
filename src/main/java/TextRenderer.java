import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in lines that fit a width, breaking at spaces and at '\n'.
 */
public final class TextRenderer {
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int lineHeight = font.getHeight();

    /**
     * Draws the lines lineHeight apart from y, and returns how many there are; with a null
     * graphics it only counts them. A word wider than width stands on a line of its own.
     */
    public static int drawText(String text, Graphics graphics, int x, int y, int width) {
        final int length = text.length();
        int lines = 0;
        int start = 0;
        while (start < length) {
            int end = start;
            int word = start;
            while (true) {
                while (word < length && text.charAt(word) != ' ' && text.charAt(word) != '\n') {
                    word++;
                }
                if (end > start && font.substringWidth(text, start, word - start) > width) {
                    break;
                }
                end = word;
                if (word == length || text.charAt(word) == '\n') {
                    break;
                }
                word++;
            }
            if (graphics != null) {
                graphics.drawSubstring(text, start, end - start, x, y + lines * lineHeight, 20);
            }
            lines++;
            start = end + 1;
        }
        return lines;
    }
}
