package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class Player extends Entity {
    public static int holdTimer;
    public static boolean finished;
    public static boolean inputBlocked;
    public static int progressCounter;
    public Vector messageQueue = new Vector();
    public int recoverTimer;
    public String levelText = "1";
    public long gold;
    public Hashtable itemTable = new Hashtable();
    public Item[] skillSlots = new Item[4];

    public void setAction(int action, int loops, boolean force) { }
    public void showMessage(int kind, String text, byte priority) { }
    public boolean useItem(int id) { return false; }
    public boolean useItem(Item item) { return false; }
    public void resetStats() { }
    public void resetInventory() { }
    public void copyFrom(Player other) { }
    public void applyStat(int value, boolean add) { }
    public void setPosition(int x, int y) { }
    public int directionFromCode(int code) { return 1; }
    public void recover() { }
    public void endCutscene() { }
    public boolean shouldIgnore(Enemy enemy) { return false; }
    public boolean equip(Item item) { return false; }
    public void unequip(Item item) { }
    public void addItem(Item item) { }
    public void addMaterial(Item item) { }
    public void sellItem(Item item, int count) { }
    public void sellMaterial(Item item, int count) { }
    public void addGold(int amount) { gold += amount; }
    public int countGems(Item item) { return 0; }
    public void removeGems(int gemId, int count) { }
    public Item[] getCraftableItems() { return null; }
}
