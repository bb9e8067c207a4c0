package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tutorials: a text over the stopped world (screen 24) that ends when the player presses the key it
 * teaches. MainCanvas starts tutorial 0 on map 2. Texts, key hints and keys come from
 * /bin/script.bin (QuestQuery.init); pending and shown are set again by GameProgress.newGame.
 */
public class Tutorial {
    public static boolean[] pending = new boolean[1];
    public static boolean[] shown = new boolean[1];
    public static String[] texts = {""};
    /**
     * Per tutorial: the name of its key, blinking in the corner, and the Input bits that end it.
     */
    public static String[] hints = {""};
    public static int[] keys = {Input.FIRE};
    private static int current = -1;
    private static String[] lines;
    private static int ticks;

    /**
     * Shows tutorial id once; with pause the world stops on screen 24 until its key.
     */
    public static void start(byte id, boolean pause) {
        current = id;
        shown[id] = true;
        ticks = 0;
        lines = Dialog.wrapText(texts[id], Fonts.defaultFont, 280);
        if (pause) {
            MainCanvas.setScreen(24);
        }
    }

    public static void update() {
        ticks++;
    }

    /**
     * The text in a box at the top, and the key hint blinking with its bottom-right corner at x, y.
     */
    public static void paint(Graphics g, int x, int y) {
        if (current < 0) {
            return;
        }
        g.setClip(0, 0, 320, 240);
        g.setFont(Fonts.defaultFont);
        int height = lines.length * Fonts.lineHeight + 12;
        Dialog.fillTranslucentRect(g, 10, 40, 300, height, 0xc0102048);
        g.setColor(0xffcf00);
        g.drawRect(10, 40, 299, height - 1);
        for (int i = 0; i < lines.length; i++) {
            Dialog.drawString(g, lines[i], 160, 46 + i * Fonts.lineHeight, Graphics.TOP | Graphics.HCENTER, 0xffffff,
                    0);
        }
        if (ticks / 5 % 2 == 0) {
            Dialog.drawString(g, hints[current], x, y, Graphics.BOTTOM | Graphics.RIGHT, 0xffcf00, 0);
        }
    }

    /**
     * The tutorial's own key ends it and the world goes on; other keys do nothing here.
     */
    public static void handleKey(int keyCode) {
        if (current < 0 || (Input.mapKey(keyCode) & keys[current]) == 0) {
            return;
        }
        pending[current] = false;
        current = -1;
        lines = null;
        MainCanvas.setScreen(4);
    }
}
