package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextBox {
    public static void draw(Graphics g, String text, Rect area, int color, int outlineColor) { }
}
