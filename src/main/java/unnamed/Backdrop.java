package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The burning backdrop a fire skill sets alight. While mode is 1 every enemy that attaches on
 * screen burns, losing the damage of the fire's kind (0 low, 1 mid, 2 high) every 20 ticks, until
 * the fire dies down. Enemies on boss levels get no backdrop.
 */
public class Backdrop {
    public static final int DURATION = 10000;
    public static int mode, kind;
    public static int lowDamage = 5, midDamage = 10, highDamage = 20;
    private static long endsAt;
    public boolean active;
    public int tick;

    /**
     * Lights the fire for DURATION milliseconds; power sets the damage of the three kinds.
     */
    public static void start(int fireKind, int power) {
        mode = 1;
        kind = fireKind;
        lowDamage = Math.max(1, power / 4);
        midDamage = Math.max(1, power / 2);
        highDamage = Math.max(1, power);
        endsAt = WindowManager.time + DURATION;
    }

    /**
     * Catches fire while the backdrop burns and the enemy is on screen; goes out with it.
     */
    public void attach(Enemy enemy) {
        if (mode == 1 && WindowManager.time >= endsAt) {
            mode = 0;
        }
        if (mode != 1) {
            active = false;
        } else if (!active && !enemy.isOffscreen(0, 0)) {
            active = true;
            tick = 0;
        }
    }

    /**
     * Flames flicker over a burning enemy.
     */
    public void draw(Graphics g, int x, int y, Enemy enemy) {
        if (!active || mode != 1) {
            return;
        }
        enemy.getBounds(1, Entity.tmpRect2);
        int height = Entity.tmpRect2[3] - Entity.tmpRect2[1];
        g.setColor((tick & 2) == 0 ? 0xff6000 : 0xffc000);
        g.fillTriangle(x - 6, y, x + 6, y, x, y - height / 2 - (tick & 3) * 2);
    }
}
