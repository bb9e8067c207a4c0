package unnamed;

public class Globals {
    public static short frameSetIndex;
    public static Animation[] frameSets = new Animation[1];
    public static int clickSound;
}
