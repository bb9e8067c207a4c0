package unnamed;

/**
 * The player's quest log, as the tasks screen (InventoryScreen screen 6) lists it.
 */
public class QuestLog {
    /**
     * Ids of the quests taken and not yet handed in (states 1 and 99), in id order.
     */
    public static int[] getActiveQuestIds() {
        int count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (isActive(Quest.all[i])) {
                count++;
            }
        }
        int[] ids = new int[count];
        count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (isActive(Quest.all[i])) {
                ids[count++] = i;
            }
        }
        return ids;
    }

    private static boolean isActive(Quest quest) {
        return quest != null && (quest.state == 1 || quest.state == 99);
    }
}
