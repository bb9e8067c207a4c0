package unnamed;

public class Tables {
    public static short[][] itemIds = new short[2][8];
    public static short[][] skillData = new short[1][8];

    public static void init() { }
}
