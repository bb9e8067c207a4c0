package unnamed;

public class ItemSlot {
    public static ItemSlot[] slots = new ItemSlot[16];
    public boolean unlocked;
    public int mapId, x, y;

    public String getName() { return ""; }
}
