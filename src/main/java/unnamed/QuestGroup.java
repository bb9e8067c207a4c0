package unnamed;

public class QuestGroup {
    public static QuestGroup[] groups = new QuestGroup[0];
    public int count;
    public int[] questIds = new int[0];
}
