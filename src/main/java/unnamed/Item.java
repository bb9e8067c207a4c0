package unnamed;

/**
 * One piece of equipment, one stack of an item, or one skill, made from its record in Tables.
 * <p>
 * Ids: equipment and skills by their number; items by 0x1000 | n, n being what getId returns (the
 * potions are 4096 to 4103, the gems 0x1000 | getGemId()). The player's itemTable keys each item
 * by getKey.
 * <p>
 * data: 0 kind (0 equipment, 1 item, 2 skill), 1 id (n for items), 2 type (equipment: 0 weapon,
 * 1 armour, 4 accessory; items: the tab, 0 used, 1 material, 2 gem, 3 other; skills 0), 3 count,
 * 4 gem level of equipment (1 with no gem set, up to data[5]) or the points spent on a skill,
 * 5 highest gem level, 6 the record's index in its Tables array.
 */
public class Item {
    public static final short EQUIPMENT = 0;
    public static final short ITEM = 1;
    public static final short SKILL = 2;

    public short[] data = new short[8];

    /**
     * A new piece, a stack of one, or a skill with no points spent. Items are found by n whether
     * id is n or 0x1000 | n. Null when the tables hold no such record.
     */
    public static Item create(short kind, int id) {
        int record = find(kind, kind == ITEM ? id & 0xfff : id);
        if (record < 0) {
            return null;
        }
        Item item = new Item();
        item.data[0] = kind;
        item.data[1] = (short) (kind == ITEM ? id & 0xfff : id);
        item.data[3] = 1;
        item.data[6] = (short) record;
        if (kind == EQUIPMENT) {
            short[] row = Tables.equipment[record];
            item.data[2] = row[Tables.TYPE];
            item.data[4] = 1;
            item.data[5] = row[Tables.MAX_LEVEL];
        } else if (kind == ITEM) {
            item.data[2] = Tables.items[record][Tables.TYPE];
        }
        return item;
    }

    private static int find(short kind, int id) {
        if (kind == SKILL) {
            return id >= 0 && id < Tables.skillData.length ? id : -1;
        }
        short[][] rows = kind == EQUIPMENT ? Tables.equipment : Tables.items;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    public int getId() {
        return data[1];
    }

    /**
     * The key of this item in Player.itemTable: the id, or 0x1000 | n for an item.
     */
    public String getKey() {
        return String.valueOf(data[0] == ITEM ? 0x1000 | data[1] : data[1]);
    }

    public short getType() {
        return data[2];
    }

    /**
     * The table row: Tables.equipment, Tables.items or Tables.skillData by kind.
     */
    public short[] getRecord() {
        switch (data[0]) {
            case EQUIPMENT:
                return Tables.equipment[data[6]];
            case ITEM:
                return Tables.items[data[6]];
            default:
                return Tables.skillData[data[6]];
        }
    }

    /**
     * Equipment with gems set shows how many: "Kiếm gỗ +2".
     */
    public String getName() {
        String name = Tables.names[data[0]][data[6]];
        if (data[0] == EQUIPMENT && data[4] > 1) {
            return name + " +" + (data[4] - 1);
        }
        return name;
    }

    public String getDescription() {
        return Tables.descriptions[data[0]][data[6]];
    }

    /**
     * The action of the icon animation (Globals.frameSets) that shows it.
     */
    public int getIcon() {
        return data[0] == SKILL ? getRecord()[5] : getRecord()[Tables.ICON];
    }

    public int getCount() {
        return data[3];
    }

    /**
     * What the shop asks for one; selling gives half. Skills have no price.
     */
    public int getPrice() {
        return data[0] == SKILL ? 0 : getRecord()[Tables.PRICE];
    }

    /**
     * Stats at the current gem level, by the player's stat index (1 max HP, 3 max MP, 4 attack,
     * 5 defense, 6 critical %); all 0 for items and skills.
     */
    public short[] getStats() {
        return getStatsAtLevel(data[4]);
    }

    /**
     * Stats of this equipment at a gem level: those of level 1 plus what each further level adds.
     */
    public short[] getStatsAtLevel(short level) {
        short[] stats = new short[8];
        if (data[0] != EQUIPMENT) {
            return stats;
        }
        short[] row = getRecord();
        for (int k = 0; k < stats.length; k++) {
            stats[k] = (short) (row[Tables.BASE + k] + row[Tables.GAIN + k] * (level - 1));
        }
        return stats;
    }

    /**
     * The player level that equipment needs.
     */
    public short getGrade() {
        return data[0] == EQUIPMENT ? getRecord()[Tables.LEVEL] : 0;
    }

    public short getGemId() {
        return getRecord()[Tables.GEM];
    }

    public short getGemLevel() {
        return data[4];
    }

    /**
     * Gems needed to reach gem level level (2 to the highest); 0 for any other level.
     */
    public int getGemCost(int level) {
        if (level < 1 || level > data[5]) {
            return 0;
        }
        return getRecord()[Tables.COSTS + level - 1];
    }

    /**
     * Percent chance that the upgrade from gem level level succeeds.
     */
    public int getSuccessRate(short level) {
        if (level < 1 || level > data[5]) {
            return 0;
        }
        return getRecord()[Tables.COSTS + data[5] + level - 1];
    }

    public boolean isMaxed() {
        return data[4] >= data[5];
    }

    /**
     * One gem level up, to the highest.
     */
    public void upgrade() {
        if (!isMaxed()) {
            data[4]++;
        }
    }

    /**
     * The skill that this one becomes at its required points, or -1 (also for non-skills).
     */
    public int getNextSkillId() {
        return data[0] == SKILL ? Tables.skillData[data[1]][2] : -1;
    }
}
