package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) { }
}
