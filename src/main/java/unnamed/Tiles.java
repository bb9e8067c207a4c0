package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The tile layer of the current map, read from /bin/map.bin. Tiles are 16 pixels square; 0 is
 * empty and any other value is a solid tile drawn from sheet frame value - 1. The front layer is
 * drawn over the actors.
 * <p>
 * File layout: short mapCount, that many int offsets counted from the end of the offset table; at
 * each offset a map: UTF tile sheet name, int background colour, short columns, short rows,
 * columns * rows shorts of tiles, as many of front tiles, short count and that many animation ids
 * the map's actors use.
 */
public class Tiles {
    public static final int SIZE = 16;
    private static Tiles instance;
    /**
     * Tile sheets by map, kept across map changes until the animations are released.
     */
    public static Image[] cache;
    public int map = -1;
    public int columns, rows;
    public int width, height;
    public int background;
    public short[] tiles;
    public short[] front;

    public static Tiles getInstance() {
        if (instance == null) {
            instance = new Tiles();
        }
        return instance;
    }

    public void load(int map, String path) {
        DataInputStream stream = open(map, path);
        if (stream == null) {
            return;
        }
        try {
            String sheet = stream.readUTF();
            background = stream.readInt();
            columns = stream.readShort();
            rows = stream.readShort();
            tiles = new short[columns * rows];
            front = new short[columns * rows];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = stream.readShort();
            }
            for (int i = 0; i < front.length; i++) {
                front[i] = stream.readShort();
            }
            width = columns * SIZE;
            height = rows * SIZE;
            this.map = map;
            if (cache == null) {
                cache = new Image[mapCount()];
            }
            if (cache[map] == null) {
                cache[map] = Dialog.loadImage(sheet);
            }
        } catch (IOException e) {
            System.out.println("Tiles.load(" + map + ") " + e.getMessage());
        } finally {
            close(stream);
        }
    }

    public Image sheet() {
        return cache == null || map < 0 ? null : cache[map];
    }

    /**
     * Columns left or right of the map are solid, so nothing walks off its sides; rows above or
     * below it are empty.
     */
    public int tileAt(int column, int row) {
        if (column < 0 || column >= columns) {
            return 1;
        }
        if (row < 0 || row >= rows || tiles == null) {
            return 0;
        }
        return tiles[row * columns + column];
    }

    public int frontAt(int column, int row) {
        if (column < 0 || column >= columns || row < 0 || row >= rows || front == null) {
            return 0;
        }
        return front[row * columns + column];
    }

    /**
     * Drops the tile data; with all, the tile sheets too.
     */
    public void release(boolean all) {
        tiles = null;
        front = null;
        if (all) {
            cache = null;
        }
    }

    public static int mapCount() {
        DataInputStream stream = new DataInputStream(Tiles.class.getResourceAsStream("/bin/map.bin"));
        try {
            return stream.readShort();
        } catch (IOException e) {
            return 0;
        } finally {
            close(stream);
        }
    }

    public static int[] readAnimationIds(int map, String path) {
        DataInputStream stream = open(map, path);
        if (stream == null) {
            return new int[0];
        }
        try {
            stream.readUTF();
            stream.readInt();
            int cells = stream.readShort() * stream.readShort();
            Animation.skip(stream, cells * 4);
            int[] ids = new int[stream.readShort()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = stream.readShort();
            }
            return ids;
        } catch (IOException e) {
            return new int[0];
        } finally {
            close(stream);
        }
    }

    /**
     * Opens path positioned at the start of map's block, or returns null.
     */
    private static DataInputStream open(int map, String path) {
        InputStream in = Tiles.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("Tiles: no " + path);
            return null;
        }
        DataInputStream stream = new DataInputStream(in);
        try {
            int count = stream.readShort();
            if (map < 0 || map >= count) {
                System.out.println("Tiles: no map " + map);
                close(stream);
                return null;
            }
            Animation.seek(stream, count, map);
            return stream;
        } catch (IOException e) {
            close(stream);
            return null;
        }
    }

    private static void close(DataInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
