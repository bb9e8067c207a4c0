package unnamed;

/**
 * The quests one quest giver offers (MainCanvas screen 14 shows groups[questSelectIndex - 1]), read
 * by QuestQuery.init.
 */
public class QuestGroup {
    public static QuestGroup[] groups = new QuestGroup[0];
    public int count;
    public int[] questIds = new int[0];
}
