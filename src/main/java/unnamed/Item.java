package unnamed;

public class Item {
    public short[] data = new short[8];

    public static Item create(short kind, int id) { return new Item(); }
    public int getId() { return 0; }
    public short getType() { return 0; }
    public String getName() { return ""; }
    public String getDescription() { return ""; }
    public int getIcon() { return -1; }
    public int getCount() { return 0; }
    public int getPrice() { return 0; }
    public short[] getStats() { return new short[8]; }
    public short[] getStatsAtLevel(short level) { return new short[8]; }
    public short getGrade() { return 0; }
    public short getGemId() { return 0; }
    public short getGemLevel() { return 0; }
    public int getGemCost(int level) { return 0; }
    public int getSuccessRate(short level) { return 0; }
    public boolean isMaxed() { return false; }
    public void upgrade() { }
    public int getNextSkillId() { return -1; }
}
