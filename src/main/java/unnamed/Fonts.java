package unnamed;

import javax.microedition.lcdui.Font;

public class Fonts {
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Font normal = defaultFont;
    public static int lineHeight = defaultFont.getHeight();
    public static int charWidth = 12;
    public static int[] palette = {0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
    public static int[] anchors = {20, 17, 24};
    public static String[] softKeyLabels = {"X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i"};
}
