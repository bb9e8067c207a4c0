package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Numbers that float up from where a hit landed. Each particle is int[] {x, y, value, colour,
 * ticks left}, x and y in map pixels.
 */
public class Effects {
    public static final int LIFE = 15;
    public static Vector particles = new Vector();

    public static void add(int x, int y, int value, int color) {
        particles.addElement(new int[]{x, y, value, color, LIFE});
    }

    public static void paint(Graphics g) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] p = (int[]) particles.elementAt(i);
            Dialog.drawString(g, String.valueOf(p[2]), p[0] - Camera.x, p[1] - Camera.y - (LIFE - p[4]) * 2, 33,
                    p[3], 0);
            if (--p[4] <= 0) {
                particles.removeElementAt(i);
            }
        }
    }
}
