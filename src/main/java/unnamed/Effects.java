package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class Effects {
    public static Vector particles = new Vector();

    public static void paint(Graphics g) { }
}
