package unnamed;

import javax.microedition.lcdui.Graphics;

public class WorldMap {
    public static boolean dirty;
    public static Tiles layer;
    public Tiles tiles;

    public WorldMap(Tiles tiles) {
        this.tiles = tiles;
        layer = tiles;
    }

    public static void initStatic() { }
    public static void loadScripts(int map) { }
    public void reset() { }
    public void paint(Graphics g, int x, int y) { }
    public void scrollTo(int x, int y, boolean full) { }
    public void paintForeground(Entity entity) { }
    public void paintOverlay(Graphics g) { }
    public void paintTarget(int x, int y, Graphics g) { }
    public void paintTop(Graphics g) { }
}
