package unnamed;

import javax.microedition.lcdui.Graphics;

public class Backdrop {
    public static int mode, kind;
    public static int lowDamage, midDamage, highDamage;
    public boolean active;
    public int tick;

    public void attach(Enemy enemy) { }
    public void draw(Graphics g, int x, int y, Enemy enemy) { }
}
