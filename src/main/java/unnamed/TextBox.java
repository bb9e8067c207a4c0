package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text in a box, such as the tracked-quest strip of the HUD. Text wider than the box
 * scrolls from right to left, round and round.
 */
public class TextBox {
    /**
     * Scroll speed in pixels per second, and the gap before the text comes round again.
     */
    private static final int SPEED = 30;
    private static final int GAP = 40;

    public static void draw(Graphics g, String text, Rect area, int color, int outlineColor) {
        if (text == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(area.x, area.y, area.width, area.height);
        int textWidth = g.getFont().stringWidth(text);
        int y = area.y + (area.height - g.getFont().getHeight()) / 2;
        if (textWidth <= area.width) {
            Dialog.drawString(g, text, area.x, y, Graphics.TOP | Graphics.LEFT, color, outlineColor);
        } else {
            // WindowManager.time is the frame's clock. A second copy follows GAP pixels behind, so
            // the strip wraps without a jump.
            int period = textWidth + GAP;
            int offset = (int) (WindowManager.time * SPEED / 1000 % period);
            int x = area.x - offset;
            Dialog.drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT, color, outlineColor);
            if (x + period < area.x + area.width) {
                Dialog.drawString(g, text, x + period, y, Graphics.TOP | Graphics.LEFT, color, outlineColor);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
