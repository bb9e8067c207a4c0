package unnamed;

public class QuestLog {
    public static int[] getActiveQuestIds() { return new int[0]; }
}
