package unnamed;

import javax.microedition.lcdui.Graphics;

public class Tutorial {
    public static boolean[] pending = new boolean[1];
    public static boolean[] shown = new boolean[1];

    public static void start(byte id, boolean pause) { }
    public static void update() { }
    public static void paint(Graphics g, int x, int y) { }
    public static void handleKey(int keyCode) { }
}
