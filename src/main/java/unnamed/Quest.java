package unnamed;

/**
 * A quest, read by QuestQuery.init from /bin/script.bin. state: 0 not taken, 1 taken, 99 done but
 * not yet handed in, 100 handed in (the quest giver, MainCanvas.updateQuestScreen, moves it from 99
 * to 100 and grants the reward). kind 0 is a main quest, 1 a side quest. The reward types are
 * those of MainCanvas.rewardLine and QuestQuery.giveReward; -32768 marks an empty slot.
 */
public class Quest {
    public static Quest[] all = new Quest[20];
    /**
     * The kill quests: their progress is counted in MainCanvas.questProgress.
     */
    private static final int[] KILL_QUESTS = {4, 5, 9, 10};
    public String title = "", description = "", reward = "", acceptText = "", completeText = "";
    public int kind, state;
    /**
     * The actor type whose kills a kill quest counts, or -1.
     */
    public short target = -1;
    public short rewardType1 = -32768, rewardType2 = -32768, rewardValue1, rewardValue2;
    public short rewardItem = -32768, rewardItemCount, rewardEquip = -32768, rewardEquipCount;

    /**
     * An enemy of typeId died (Entity.destroy): every taken kill quest of that type counts it, and
     * one that reaches the number in its description is done (state 99).
     */
    public static void countKill(int typeId) {
        for (int i = 0; i < KILL_QUESTS.length; i++) {
            int id = KILL_QUESTS[i];
            Quest quest = all[id];
            if (quest == null || quest.state != 1 || quest.target != typeId) {
                continue;
            }
            if (++MainCanvas.questProgress[id] >= MainCanvas.parseDigits(quest.description)) {
                quest.state = 99;
                MainCanvas.player.showMessage(0, quest.title + " : ho\u00e0n th\u00e0nh!", (byte) 1);
            }
        }
    }
}
