/*
 * Keeps the save as two record stores, each with one record written through DataOutputStream and
 * read back in exactly the same field order. save snapshots the current map's actors, serializes
 * the player and then the world into byte arrays, and writes each to record 1 of its store. load
 * opens one store by name and hands the stream to readPlayer or readWorld. readPlayer builds a
 * fresh Player into savedPlayer, while readWorld writes straight into the shared quest, trigger,
 * cache, slot and tutorial state. Arrays carry a short length prefix, so the world reader skips
 * saved entries beyond the current tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The save: record 1 of the store CL_GAME_TL holds the player (map, place, facing, stats, gold,
 * items and skills), record 1 of CL_GAME_RL the world (quest and trigger states, quest progress,
 * the tracked quest, the actor snapshots of MainCanvas.sceneDataCache, opened teleport slots and
 * shown tutorials). An item is saved as its data shorts.
 */
public class SaveManager {
    public static final String PLAYER_STORE = "CL_GAME_TL";
    public static final String WORLD_STORE = "CL_GAME_RL";
    public static Player savedPlayer;
    /**
     * The skills a new game starts with on keys 1 and 3, set by MainCanvas.resetQuests.
     */
    public static Item[] startingSkills = new Item[2];

    /**
     * listRecordStores gives null when the suite has no stores, which the loop condition covers;
     * only the player store is looked for, so loading the world store can still fail.
     */
    public static boolean hasSave() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (PLAYER_STORE.equals(stores[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads record of store and takes it over: the player store into savedPlayer and
     * MainCanvas.currentMap, the world store into the quest and map state. False when the store or
     * record is missing or unreadable.
     */
    public static boolean load(String store, int record) {
        RecordStore rs = null;
        try {
            // With false a missing store is not created but throws, and the catch below turns that
            // into a false result.
            rs = RecordStore.openRecordStore(store, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(record)));
            // Any store name other than PLAYER_STORE is parsed as a world record.
            if (PLAYER_STORE.equals(store)) {
                readPlayer(in);
            } else {
                readWorld(in);
            }
            return true;
        } catch (Exception e) {
            System.out.println("SaveManager.load(" + store + ") " + e.getMessage());
            return false;
        } finally {
            close(rs);
        }
    }

    /**
     * Writes both stores. The current map's persistent actors are snapshotted first, as a map
     * change does.
     */
    public static void save() {
        // Must come before writeWorld so that sceneDataCache holds the current map's actors.
        MainCanvas.snapshotActors(MainCanvas.currentMap);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writePlayer(new DataOutputStream(bytes));
            write(PLAYER_STORE, bytes.toByteArray());
            bytes = new ByteArrayOutputStream();
            writeWorld(new DataOutputStream(bytes));
            write(WORLD_STORE, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("SaveManager.save() " + e.getMessage());
        }
    }

    private static void write(String store, byte[] data) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // In an empty store addRecord gets id 1, the same id setRecord and load use.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            close(rs);
        }
    }

    private static void writePlayer(DataOutputStream out) throws IOException {
        Player p = MainCanvas.player;
        // No version marker is written, so any change of order or type here must be made in
        // readPlayer as well.
        out.writeShort(MainCanvas.currentMap);
        out.writeInt(p.posX);
        out.writeInt(p.posY);
        out.writeByte(p.direction);
        writeShorts(out, p.attrs);
        out.writeLong(p.gold);
        out.writeShort(p.itemTable.size());
        for (Enumeration e = p.itemTable.elements(); e.hasMoreElements();) {
            writeShorts(out, ((Item) e.nextElement()).data);
        }
        // One boolean per slot; readPlayer reads as many as the new Player's skillSlots length, so
        // both lengths must agree.
        for (int i = 0; i < p.skillSlots.length; i++) {
            out.writeBoolean(p.skillSlots[i] != null);
            if (p.skillSlots[i] != null) {
                writeShorts(out, p.skillSlots[i].data);
            }
        }
    }

    private static void readPlayer(DataInputStream in) throws IOException {
        Player p = new Player();
        MainCanvas.currentMap = in.readShort();
        p.posX = in.readInt();
        p.posY = in.readInt();
        p.direction = in.readByte();
        p.attrs = readShorts(in);
        p.gold = in.readLong();
        for (int i = in.readShort(); i > 0; i--) {
            Item item = new Item();
            item.data = readShorts(in);
            // Items are keyed again by getKey, so two saved items with the same key leave only the
            // last one read.
            p.itemTable.put(item.getKey(), item);
        }
        for (int i = 0; i < p.skillSlots.length; i++) {
            if (in.readBoolean()) {
                p.skillSlots[i] = new Item();
                p.skillSlots[i].data = readShorts(in);
            }
        }
        // levelText is not saved but rebuilt from attrs entry 19; a saved attrs shorter than 20
        // throws here and load returns false.
        p.levelText = String.valueOf(p.attrs[19]);
        // savedPlayer is set only after the whole record is read, but MainCanvas.currentMap was
        // already changed above.
        savedPlayer = p;
    }

    private static void writeWorld(DataOutputStream out) throws IOException {
        out.writeShort(Quest.all.length);
        for (int i = 0; i < Quest.all.length; i++) {
            // A null quest is saved as state 0.
            out.writeShort(Quest.all[i] == null ? 0 : Quest.all[i].state);
        }
        writeInts(out, QuestQuery.triggerStates);
        writeInts(out, MainCanvas.questProgress);
        out.writeShort(InventoryScreen.trackedQuest);
        out.writeShort(InventoryScreen.trackedQuestTarget);
        out.writeInt(Player.progressCounter);
        out.writeShort(MainCanvas.sceneDataCache.size());
        for (Enumeration e = MainCanvas.sceneDataCache.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            out.writeUTF(key);
            writeShorts(out, (short[]) MainCanvas.sceneDataCache.get(key));
        }
        out.writeShort(ItemSlot.slots.length);
        for (int i = 0; i < ItemSlot.slots.length; i++) {
            // A null slot is saved as locked.
            out.writeBoolean(ItemSlot.slots[i] != null && ItemSlot.slots[i].unlocked);
        }
        out.writeShort(Tutorial.shown.length);
        for (int i = 0; i < Tutorial.shown.length; i++) {
            out.writeBoolean(Tutorial.shown[i]);
        }
    }

    private static void readWorld(DataInputStream in) throws IOException {
        for (int i = 0, n = in.readShort(); i < n; i++) {
            // Each state is read even when no quest takes it, keeping the stream aligned for the
            // fields that follow.
            short state = in.readShort();
            if (i < Quest.all.length && Quest.all[i] != null) {
                Quest.all[i].state = state;
            }
        }
        // copy keeps the existing target arrays: with 5 saved values and a table of 3, the first 3
        // are taken; with 2 saved, entries 2 onward keep their current values.
        copy(readInts(in), QuestQuery.triggerStates);
        copy(readInts(in), MainCanvas.questProgress);
        InventoryScreen.trackedQuest = in.readShort();
        InventoryScreen.trackedQuestTarget = in.readShort();
        Player.progressCounter = in.readInt();
        // Cleared first, so snapshots of maps visited after the save are dropped.
        MainCanvas.sceneDataCache.clear();
        for (int i = in.readShort(); i > 0; i--) {
            String key = in.readUTF();
            MainCanvas.sceneDataCache.put(key, readShorts(in));
        }
        for (int i = 0, n = in.readShort(); i < n; i++) {
            boolean unlocked = in.readBoolean();
            if (i < ItemSlot.slots.length && ItemSlot.slots[i] != null) {
                ItemSlot.slots[i].unlocked = unlocked;
            }
        }
        for (int i = 0, n = in.readShort(); i < n; i++) {
            boolean shown = in.readBoolean();
            if (i < Tutorial.shown.length) {
                Tutorial.shown[i] = shown;
            }
        }
    }

    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        // The length is a signed short; a negative one throws NegativeArraySizeException, which
        // load catches.
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    private static void copy(int[] from, int[] to) {
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                // A failure on close is ignored; the data was already written or read.
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
