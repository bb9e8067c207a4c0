package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Renderer {
    public static boolean done;
    public static int result;
    public static boolean soundEnabled;

    public Renderer(int width, int height) { }
    public void init(boolean a, boolean b, boolean c, MIDlet midlet) { }
    public static void setKeys(int a, int b, int c, int d) { }
    public static void handleKey(int keyCode) { }
    public static void setMenu(String[] items, int columns) { }
    public static void updateLogo() { done = true; }
    public static void paintLogo(Graphics g) { }
    public static void startExit() { }
    public static void updateExit() { done = true; }
    public static void paintExit(Graphics g) { }
}
