package unnamed;

import javax.microedition.lcdui.Image;

public class Tiles {
    private static Tiles instance;
    public static Image[] cache;
    public int width, height;

    public static Tiles getInstance() {
        if (instance == null) {
            instance = new Tiles();
        }
        return instance;
    }

    public void load(int map, String path) { }
    public int tileAt(int column, int row) { return 0; }
    public void release(boolean all) { }
}
