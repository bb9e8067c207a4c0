package unnamed;

public class SaveManager {
    public static Player savedPlayer;
    public static Item[] equipped = new Item[2];

    public static boolean hasSave() { return false; }
    public static boolean load(String store, int record) { return false; }
}
