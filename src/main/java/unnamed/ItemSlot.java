package unnamed;

/**
 * The sixteen places the teleport item leads to (Tables.init reads them). A slot leads to map
 * mapId + 2, the player standing at x, y (pixels); it is open once the player has been on that
 * map.
 */
public class ItemSlot {
    public static ItemSlot[] slots = new ItemSlot[16];
    public boolean unlocked;
    public int mapId, x, y;
    String name;

    public String getName() {
        return name;
    }

    /**
     * Opens the slots of map: called whenever the player enters a map.
     */
    public static void unlock(int map) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].mapId + 2 == map) {
                slots[i].unlocked = true;
            }
        }
    }
}
