package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain text in one colour, in the Graphics' current font.
 */
public class TextRenderer {
    /**
     * Draws text at (x, y); anchor 0 means top left.
     */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
        if (text == null) {
            return;
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
