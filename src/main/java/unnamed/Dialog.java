package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dialog {
    public static int angle(int dx, int dy) { return 0; }
    public static int distance(int dx, int dy) { return 0; }
    public static int projectX(int length, int angle) { return 0; }
    public static int projectY(int length, int angle) { return 0; }
    public static int random(int min, int max) { return min; }
    public static boolean overlaps(short[] a, short[] b) { return false; }
    public static Image loadImage(String name) { return Image.createImage(1, 1); }
    public static String[] wrapText(String text, Font font, int width) { return new String[]{text}; }
    public static void drawLines(String[] lines, int x, int y, int textColor, int outlineColor, int anchor) { }
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) { }
    public static void drawStringInBox(Graphics g, String text, int x, int y, int width, int height, int textColor, int outlineColor) { }
    public static void drawNumber(Graphics g, Image digits, String number, int x, int y, int anchor, int glyphs) { }
    public static void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int argb) { }
    public static void showMessage(Graphics g, String text, String left, String right, int textColor, int outlineColor) { }
}
