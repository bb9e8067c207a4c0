package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the current map. Tiles are drawn into a buffer one tile larger than the screen, redrawn
 * when the view crosses a tile edge or dirty is set, and the buffer is drawn at the view's offset
 * within the tile. Front tiles are drawn over each actor after it is painted.
 */
public class WorldMap {
    public static boolean dirty;
    public static Tiles layer;
    private static Image buffer;
    private static int bufferColumn = -1, bufferRow = -1;
    private static int bannerTicks;
    public Tiles tiles;

    public WorldMap(Tiles tiles) {
        this.tiles = tiles;
        layer = tiles;
        dirty = true;
    }

    /**
     * Creates the scroll buffer once, when MainCanvas is loaded.
     */
    public static void initStatic() {
        if (buffer == null) {
            buffer = Image.createImage(320 + Tiles.SIZE, 240 + Tiles.SIZE);
        }
    }

    public static void loadScripts(int map) {
        QuestQuery.loadScripts(map);
    }

    /**
     * Called on every map entry: the map's teleport slot opens and its name is shown at the top
     * for two seconds.
     */
    public void reset() {
        ItemSlot.unlock(MainCanvas.currentMap);
        bannerTicks = 40;
        dirty = true;
    }

    public void scrollTo(int x, int y, boolean full) {
        int column = x / Tiles.SIZE;
        int row = y / Tiles.SIZE;
        if (!full && !dirty && column == bufferColumn && row == bufferRow) {
            return;
        }
        Graphics g = buffer.getGraphics();
        g.setColor(tiles.background);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        Image sheet = tiles.sheet();
        for (int r = 0; r <= 240 / Tiles.SIZE; r++) {
            for (int c = 0; c <= 320 / Tiles.SIZE; c++) {
                if (row + r < tiles.rows && column + c < tiles.columns) {
                    drawTile(g, sheet, tiles.tileAt(column + c, row + r), c * Tiles.SIZE, r * Tiles.SIZE);
                }
            }
        }
        bufferColumn = column;
        bufferRow = row;
        dirty = false;
    }

    public void paint(Graphics g, int x, int y) {
        if (dirty || bufferColumn != x / Tiles.SIZE || bufferRow != y / Tiles.SIZE) {
            scrollTo(x, y, true);
        }
        g.drawImage(buffer, -(x % Tiles.SIZE) + WindowManager.shakeX, -(y % Tiles.SIZE) + WindowManager.shakeY, 20);
    }

    /**
     * Draws the front tiles that overlap the actor's frame, on MainCanvas.graphics.
     */
    public void paintForeground(Entity entity) {
        Graphics g = MainCanvas.graphics;
        short[] box = entity.getBounds(0, Entity.tmpRect2);
        Image sheet = tiles.sheet();
        for (int r = box[1] / Tiles.SIZE; r <= box[3] / Tiles.SIZE; r++) {
            for (int c = box[0] / Tiles.SIZE; c <= box[2] / Tiles.SIZE; c++) {
                int tile = tiles.frontAt(c, r);
                if (tile > 0) {
                    drawTile(g, sheet, tile, c * Tiles.SIZE - Camera.x + WindowManager.shakeX,
                            r * Tiles.SIZE - Camera.y + WindowManager.shakeY);
                }
            }
        }
    }

    private static void drawTile(Graphics g, Image sheet, int tile, int x, int y) {
        if (tile <= 0 || sheet == null) {
            return;
        }
        int perRow = sheet.getWidth() / Tiles.SIZE;
        int index = (tile - 1) % (perRow * (sheet.getHeight() / Tiles.SIZE));
        g.drawRegion(sheet, index % perRow * Tiles.SIZE, index / perRow * Tiles.SIZE, Tiles.SIZE, Tiles.SIZE, 0, x, y,
                20);
    }

    /**
     * The map in small, one pixel per tile, with the player as a red dot, in the top-right corner.
     */
    public void paintOverlay(Graphics g) {
        int left = 316 - tiles.columns;
        int top = 4;
        g.setColor(0);
        g.fillRect(left - 1, top - 1, tiles.columns + 2, tiles.rows + 2);
        g.setColor(0x808080);
        for (int r = 0; r < tiles.rows; r++) {
            for (int c = 0; c < tiles.columns; c++) {
                if (tiles.tileAt(c, r) > 0) {
                    g.fillRect(left + c, top + r, 1, 1);
                }
            }
        }
        g.setColor(0xff0000);
        g.fillRect(left + (MainCanvas.player.posX >> 8) / Tiles.SIZE - 1,
                top + (MainCanvas.player.posY >> 8) / Tiles.SIZE - 2, 2, 2);
    }

    /**
     * When the point the camera centres on lies outside the view, as during a cutscene that
     * follows an actor off screen, an arrow at the screen edge points toward it.
     */
    public void paintTarget(int x, int y, Graphics g) {
        int sx = x - Camera.x;
        int sy = y - Camera.y;
        if (sx >= 0 && sx < 320 && sy >= 0 && sy < 240) {
            return;
        }
        int ax = Math.max(8, Math.min(312, sx));
        int ay = Math.max(8, Math.min(232, sy));
        int dx = sx < 0 ? -6 : sx >= 320 ? 6 : 0;
        int dy = sy < 0 ? -6 : sy >= 240 ? 6 : 0;
        g.setClip(0, 0, 320, 240);
        g.setColor(0xffff00);
        g.fillTriangle(ax + dx, ay + dy, ax - dy - dx / 2, ay + dx - dy / 2, ax + dy - dx / 2, ay - dx - dy / 2);
    }

    /**
     * The map's name in a band at the top while the entry banner lasts.
     */
    public void paintTop(Graphics g) {
        if (bannerTicks <= 0) {
            return;
        }
        bannerTicks--;
        Dialog.fillTranslucentRect(g, 0, 60, 320, Fonts.lineHeight + 8, 0x80000000);
        Dialog.drawString(g, MainCanvas.mapNames[MainCanvas.currentMap].trim(), 160, 64, 17, 0xffffff, 0);
    }
}
