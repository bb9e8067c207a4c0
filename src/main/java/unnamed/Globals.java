package unnamed;

/**
 * The menu's shared sprites and sounds. frameSets[frameSetIndex] is the item and skill icon
 * animation (Tables.init loads it): action n shows icon n.
 */
public class Globals {
    /**
     * Ids in /bin/animation.bin: the item and skill icons and the menu cursor.
     */
    public static final int ICONS = 0, CURSOR = 1;
    public static short frameSetIndex;
    public static Animation[] frameSets = new Animation[1];
    /**
     * The menu asks for this effect on every frame it draws, so it is none (-1).
     */
    public static int clickSound = -1;
}
