package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The menu's data from /bin/items.bin (written by tools/items.py): equipment, items, skills, id
 * lists, the new game's kit and the teleport slots. init also loads the item icons and fills the
 * shop.
 * <p>
 * File layout (DataInputStream): short equipmentCount, per piece the shorts id, type (0 weapon,
 * 1 armour, 4 accessory), icon, price, level needed, gem id, highest gem level m, 8 stats at gem
 * level 1 and 8 added per further level (by the player's stat index), m gem costs (entry L - 1:
 * gems to reach level L) and m success rates (entry L - 1: percent for the upgrade from level L),
 * then UTF name and UTF description; short itemCount, per item the shorts n (its id is 0x1000 |
 * n), type (the tab: 0 used, 1 material, 2 gem, 3 other), icon, price, HP and MP restored, the
 * frames they take, effect (1 opens the teleport screen), then UTF name and UTF description;
 * short skillCount, per skill (its id is its row) short columns, that many shorts of its skillData
 * row, UTF name and UTF description; short rowCount, per row short length and the itemIds row;
 * short kitCount, per entry the shorts kind, id, count, worn (1 worn); int gold of a new game;
 * short slotCount, per teleport slot the shorts mapId, x, y and UTF name.
 */
public class Tables {
    /**
     * Columns shared by equipment and item rows.
     */
    public static final int TYPE = 1, ICON = 2, PRICE = 3;
    /**
     * Columns of equipment rows: level needed, gem id, highest gem level, stats at level 1, stats
     * added per level, gem costs then success rates.
     */
    public static final int LEVEL = 4, GEM = 5, MAX_LEVEL = 6, BASE = 7, GAIN = 15, COSTS = 23;
    /**
     * Columns of item rows: HP and MP restored, over FRAMES frames; EFFECT 1 is the teleport item.
     */
    public static final int HP = 4, MP = 5, FRAMES = 6, EFFECT = 7;

    /**
     * Id lists: 0 the shop's first tab, 1 the skills (a new game starts with [1][3] and [1][5]),
     * 2 the shop's second tab.
     */
    public static short[][] itemIds;
    /**
     * Per skill id: 0 MP cost, 1 shot type spawned (-1 none), 2 next skill id (-1 none), 3 power
     * in percent of attack, 4 burning backdrop (0 none, fire kind + 1), 5 icon, 6 points needed
     * for the next skill.
     */
    public static short[][] skillData;
    public static short[][] equipment;
    public static short[][] items;
    /**
     * Names and descriptions by kind (0 equipment, 1 item, 2 skill) and row.
     */
    public static String[][] names = new String[3][];
    public static String[][] descriptions = new String[3][];
    /**
     * What a new game holds: kind, id, count, worn.
     */
    public static short[][] newGameKit;
    public static int newGameGold;

    public static void init() {
        DataInputStream stream = new DataInputStream(Tables.class.getResourceAsStream("/bin/items.bin"));
        try {
            equipment = new short[stream.readShort()][];
            names[0] = new String[equipment.length];
            descriptions[0] = new String[equipment.length];
            for (int i = 0; i < equipment.length; i++) {
                short[] head = readShorts(stream, BASE);
                short[] row = new short[COSTS + 2 * head[MAX_LEVEL]];
                System.arraycopy(head, 0, row, 0, BASE);
                for (int k = BASE; k < row.length; k++) {
                    row[k] = stream.readShort();
                }
                equipment[i] = row;
                names[0][i] = stream.readUTF();
                descriptions[0][i] = stream.readUTF();
            }
            items = new short[stream.readShort()][];
            names[1] = new String[items.length];
            descriptions[1] = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = readShorts(stream, EFFECT + 1);
                names[1][i] = stream.readUTF();
                descriptions[1][i] = stream.readUTF();
            }
            skillData = new short[stream.readShort()][];
            names[2] = new String[skillData.length];
            descriptions[2] = new String[skillData.length];
            for (int i = 0; i < skillData.length; i++) {
                skillData[i] = readShorts(stream, stream.readShort());
                names[2][i] = stream.readUTF();
                descriptions[2][i] = stream.readUTF();
            }
            itemIds = new short[stream.readShort()][];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = readShorts(stream, stream.readShort());
            }
            newGameKit = new short[stream.readShort()][];
            for (int i = 0; i < newGameKit.length; i++) {
                newGameKit[i] = readShorts(stream, 4);
            }
            newGameGold = stream.readInt();
            ItemSlot.slots = new ItemSlot[stream.readShort()];
            for (int i = 0; i < ItemSlot.slots.length; i++) {
                ItemSlot slot = new ItemSlot();
                slot.mapId = stream.readShort();
                slot.x = stream.readShort();
                slot.y = stream.readShort();
                slot.name = stream.readUTF();
                ItemSlot.slots[i] = slot;
            }
        } catch (IOException e) {
            System.out.println("Tables.init " + e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        Globals.frameSets = new Animation[]{Animation.load("/bin/animation.bin", Globals.ICONS, null)};
        Store.reset();
    }

    private static short[] readShorts(DataInputStream stream, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = stream.readShort();
        }
        return values;
    }
}
