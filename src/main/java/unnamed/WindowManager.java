package unnamed;

import javax.microedition.lcdui.Graphics;

public class WindowManager {
    public static int defaultColor = 0x80000040;
    public static int mainWindow = -1, sideWindow = -1, popupWindow = -1;
    public static boolean ready;
    public static int shakeX, shakeY;
    public static boolean slowMotion;
    public static long time;

    public static long now() { return System.currentTimeMillis(); }
    public static int open(int x, int y, int width, int height, int style, int color, int speed) { ready = true; return 0; }
    public static void close(int window) { }
    public static void remove(int window) { }
    public static void reset() { ready = false; }
    public static void update() { }
    public static void paintWindows(Graphics g) { }
    public static void paintOverlay(Graphics g) { }
    public static void paintEffects(Graphics g) { }
    public static void paintTop(Graphics g) { }
    public static void clearEffects() { }
    public static void releaseCache() { }
    public static void setMode(int mode) { }
}
