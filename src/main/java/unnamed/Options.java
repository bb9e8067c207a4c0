package unnamed;

public class Options {
    public static boolean largeText;
    public static int textHeight;

    public static void init() { }
}
