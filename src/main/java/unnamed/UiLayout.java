package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu's layouts (InventoryScreen screens 0 to 18), read from /bin/ui.bin (written by
 * tools/items.py) by the constructor. An element is a plain rectangle: a fill and an edge colour,
 * another pair when it has the focus, and a label. The screens draw their texts into elements by
 * index.
 * <p>
 * File layout (DataInputStream): short colourCount, that many int RGB colours; short layoutCount,
 * per layout short elementCount and per element the shorts x, y, width, height, fill, edge, focus
 * fill, focus edge (colour indices, -1 none), align (the Graphics anchor of its texts: 20 left, 17
 * centred, 24 right), flags (1 hidden: drawn only by drawElementAt, as the cursor bars are), label
 * colour, then UTF label. A label with '|' in it is split into equal cells side by side.
 */
public class UiLayout {
    /**
     * Per layout and element: x, y, width, height, fill, edge, focus fill, focus edge, align, flags,
     * label colour.
     */
    public static short[][][] elements = new short[19][0][];
    public static int offsetX, offsetY;
    /**
     * The scroll key of the long text that is scrolling; -1 starts the next one from its top.
     */
    public static int textScroll = -1;
    /**
     * Frames since the scrolling text started or a key was pressed.
     */
    public static int idleTimer;
    public static AnimationPlayer cursor;
    /**
     * The cursor moving to a new row asks for this effect; none (-1).
     */
    public static int cursorSound = -1;
    private static final int FILL = 4, EDGE = 5, FOCUS_FILL = 6, FOCUS_EDGE = 7, ALIGN = 8, FLAGS = 9, COLOR = 10;
    private static final int HIDDEN = 1;
    /**
     * Frames a long text rests on each line while it scrolls.
     */
    private static final int LINE_FRAMES = 15;
    private static int[] colors;
    private static String[][] labels;
    private static short[][] frameOverrides;
    private static short[][] imageOverrides;

    public UiLayout() {
        DataInputStream stream = new DataInputStream(UiLayout.class.getResourceAsStream("/bin/ui.bin"));
        try {
            colors = new int[stream.readShort()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = stream.readInt();
            }
            int layouts = stream.readShort();
            elements = new short[layouts][][];
            labels = new String[layouts][];
            frameOverrides = new short[layouts][];
            imageOverrides = new short[layouts][];
            for (int layout = 0; layout < layouts; layout++) {
                int count = stream.readShort();
                elements[layout] = new short[count][COLOR + 1];
                labels[layout] = new String[count];
                frameOverrides[layout] = new short[count];
                imageOverrides[layout] = new short[count];
                for (int i = 0; i < count; i++) {
                    for (int k = 0; k <= COLOR; k++) {
                        elements[layout][i][k] = stream.readShort();
                    }
                    labels[layout][i] = stream.readUTF();
                    frameOverrides[layout][i] = -1;
                    imageOverrides[layout][i] = -1;
                }
            }
        } catch (IOException e) {
            System.out.println("UiLayout " + e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        cursor = new AnimationPlayer(Animation.load("/bin/animation.bin", Globals.CURSOR, null), 0, 0, 0);
    }

    /**
     * x, y, width, height of an element. The array is the layout's own: read it, do not change it.
     */
    public static short[] getRect(int layout, int element) {
        return elements[layout][element];
    }

    public static int getAlign(int layout, int element) {
        return elements[layout][element][ALIGN];
    }

    /**
     * The fill colour index the element has with the focus.
     */
    public static short getFocusFrame(int layout, int element) {
        return elements[layout][element][FOCUS_FILL];
    }

    /**
     * The edge colour index the element has with the focus.
     */
    public static short getFocusImage(int layout, int element) {
        return elements[layout][element][FOCUS_EDGE];
    }

    /**
     * Draws the element with this fill colour index until it is set back to -1.
     */
    public static void setFrameOverride(int layout, int element, short frame) {
        frameOverrides[layout][element] = frame;
    }

    /**
     * Draws the element with this edge colour index until it is set back to -1.
     */
    public static void setImageOverride(int layout, int element, short image) {
        imageOverrides[layout][element] = image;
    }

    /**
     * The list row whose texts scroll; a new row starts them from the top.
     */
    public static void setTextScroll(int row) {
        if (row != textScroll) {
            textScroll = row;
            idleTimer = 0;
        }
    }

    /**
     * Draws an element unless it is hidden.
     */
    public static void drawElement(Graphics g, int layout, int element) {
        if ((elements[layout][element][FLAGS] & HIDDEN) == 0) {
            paint(g, layout, element, 0, 0);
        }
    }

    /**
     * Draws an element, hidden or not, moved by offset {dx, dy} (null: not moved).
     */
    public static void drawElementAt(Graphics g, int layout, int element, short[] offset) {
        paint(g, layout, element, offset == null ? 0 : offset[0], offset == null ? 0 : offset[1]);
    }

    private static void paint(Graphics g, int layout, int element, int dx, int dy) {
        short[] e = elements[layout][element];
        int x = e[0] - offsetX + dx;
        int y = e[1] - offsetY + dy;
        g.setClip(0, 0, 320, 240);
        int fill = frameOverrides[layout][element] >= 0 ? frameOverrides[layout][element] : e[FILL];
        int edge = imageOverrides[layout][element] >= 0 ? imageOverrides[layout][element] : e[EDGE];
        if (fill >= 0) {
            g.setColor(colors[fill]);
            g.fillRect(x, y, e[2], e[3]);
        }
        if (edge >= 0 && e[2] > 0) {
            g.setColor(colors[edge]);
            g.drawRect(x, y, e[2] - 1, e[3] - 1);
            g.drawRect(x + 1, y + 1, e[2] - 3, e[3] - 3);
        }
        String label = labels[layout][element];
        if (label.length() == 0) {
            return;
        }
        int cells = 1;
        for (int i = label.indexOf('|'); i >= 0; i = label.indexOf('|', i + 1)) {
            cells++;
        }
        int start = 0;
        for (int cell = 0; cell < cells; cell++) {
            int end = label.indexOf('|', start);
            if (end < 0) {
                end = label.length();
            }
            int left = x + e[2] * cell / cells;
            int width = x + e[2] * (cell + 1) / cells - left;
            drawBlock(g, label.substring(start, end), left, y, width, e[3], e[ALIGN], colors[e[COLOR]], -1, -1);
            start = end + 1;
        }
    }

    /**
     * Draws text inside an element, wrapped to its width ('&' also breaks a line). anchor 0 is
     * left; Graphics.HCENTER or RIGHT in it centre or right-align the lines. A text taller than the
     * element scrolls a line at a time; scrollKey names it, and a new key starts it from its top
     * (-1: never scrolls).
     */
    public static void drawText(Graphics g, String text, int layout, int element, int anchor, int textColor,
            int outlineColor, int scrollKey) {
        short[] e = elements[layout][element];
        drawBlock(g, text, e[0] - offsetX, e[1] - offsetY, e[2], e[3], anchor, textColor, outlineColor, scrollKey);
    }

    /**
     * Draws text left-aligned inside area, as drawText does.
     */
    public static void drawTextInRect(Graphics g, String text, Rect area, int textColor, int outlineColor,
            int scrollKey) {
        drawBlock(g, text, area.x, area.y, area.width, area.height, 0, textColor, outlineColor, scrollKey);
    }

    private static void drawBlock(Graphics g, String text, int x, int y, int width, int height, int anchor,
            int textColor, int outlineColor, int scrollKey) {
        if (text == null || width <= 0) {
            return;
        }
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        String[] lines = Dialog.wrapText(text.replace('&', '\n'), font, width - 4);
        int rows = Math.max(1, height / lineHeight);
        int first = 0;
        if (lines.length > rows && scrollKey >= 0) {
            setTextScroll(scrollKey);
            int extra = lines.length - rows;
            // rests on the first lines, scrolls down a line at a time, rests on the last ones
            first = Math.max(0, Math.min(extra, idleTimer / LINE_FRAMES - 1));
            if (++idleTimer > (extra + 3) * LINE_FRAMES) {
                idleTimer = 0;
            }
        }
        int shown = Math.min(rows, lines.length - first);
        int top = y + (height - shown * lineHeight) / 2;
        int lineX;
        int lineAnchor;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + width / 2;
            lineAnchor = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width - 2;
            lineAnchor = Graphics.TOP | Graphics.RIGHT;
        } else {
            lineX = x + 2;
            lineAnchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setClip(x, y, width, height);
        for (int i = 0; i < shown; i++) {
            Dialog.drawString(g, lines[first + i], lineX, top + i * lineHeight, lineAnchor, textColor, outlineColor);
        }
        g.setClip(0, 0, 320, 240);
    }
}
