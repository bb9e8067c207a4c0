package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text settings read from the phone's fonts when the canvas starts.
 */
public class Options {
    /**
     * True when the large bold font (the story intro's) is taller than a line of Fonts.defaultFont,
     * so its lines need textHeight + 5 pixels instead of Fonts.lineHeight.
     */
    public static boolean largeText;
    /**
     * Height of the large bold font.
     */
    public static int textHeight;

    public static void init() {
        textHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight();
        largeText = textHeight > Fonts.lineHeight;
    }
}
