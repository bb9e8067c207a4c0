package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The fonts, text colours and anchors shared by the screens. Sizes are read from the phone's
 * fonts: at the design size the medium system font is 16 pixels high and 12 wide.
 */
public class Fonts {
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * The font of the in-game menu (InventoryScreen).
     */
    public static Font normal = defaultFont;
    /**
     * Height of one line of defaultFont.
     */
    public static int lineHeight = defaultFont.getHeight();
    /**
     * Width of a wide character of defaultFont, used to size boxes by characters.
     */
    public static int charWidth = defaultFont.charWidth('W');
    /**
     * Text style colours, chosen by the dialog sign tables (EntityTypes.textStyles): 0 white,
     * 1 red, 2 green, 3 blue, 4 yellow, 5 orange, 6 cyan, 7 grey.
     */
    public static int[] palette = {0xffffff, 0xff3030, 0x30ff30, 0x4080ff, 0xffff00, 0xff9900, 0x00ffff,
            0xa0a0a0};
    /**
     * Text anchors by index: 0 left, 1 centred, 2 right, all at the top.
     */
    public static int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER,
            Graphics.TOP | Graphics.RIGHT};
    /**
     * Soft key labels: index 0 confirms (left soft key), index 1 goes back (right soft key).
     */
    public static String[] softKeyLabels = {"X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i"};
}
