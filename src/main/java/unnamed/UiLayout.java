package unnamed;

import javax.microedition.lcdui.Graphics;

public class UiLayout {
    public static short[][][] elements = new short[19][0][];
    public static int offsetX, offsetY;
    public static int textScroll;
    public static int idleTimer;
    public static AnimationPlayer cursor;
    public static int cursorSound;

    public UiLayout() { }
    public static short[] getRect(int layout, int element) { return new short[4]; }
    public static int getAlign(int layout, int element) { return 0; }
    public static short getFocusFrame(int layout, int element) { return -1; }
    public static short getFocusImage(int layout, int element) { return -1; }
    public static void setFrameOverride(int layout, int element, short frame) { }
    public static void setImageOverride(int layout, int element, short image) { }
    public static void setTextScroll(int row) { }
    public static void drawElement(Graphics g, int layout, int element) { }
    public static void drawElementAt(Graphics g, int layout, int element, short[] offset) { }
    public static void drawText(Graphics g, String text, int layout, int element, int anchor, int textColor, int outlineColor, int scrollKey) { }
    public static void drawTextInRect(Graphics g, String text, Rect area, int textColor, int outlineColor, int scrollKey) { }
}
