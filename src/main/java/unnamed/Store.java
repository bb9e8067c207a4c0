package unnamed;

/**
 * The portable shop's stock (HandlePanel modes 8 and 9) and the places a new game knows.
 */
public class Store {
    /**
     * One of each ware, by tab: Tables.itemIds rows 0 and 2.
     */
    public static Item[][] stock = new Item[2][];

    /**
     * A new game: the stock as the tables give it, and every teleport slot locked until its map is
     * entered.
     */
    public static void reset() {
        short[][] rows = {Tables.itemIds[0], Tables.itemIds[2]};
        for (int tab = 0; tab < rows.length; tab++) {
            stock[tab] = new Item[rows[tab].length];
            for (int i = 0; i < rows[tab].length; i++) {
                stock[tab][i] = Item.create(Item.ITEM, rows[tab][i]);
            }
        }
        for (int i = 0; i < ItemSlot.slots.length; i++) {
            ItemSlot.slots[i].unlocked = false;
        }
    }
}
