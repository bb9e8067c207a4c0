package unnamed;

public class Quest {
    public static Quest[] all = new Quest[20];
    public String title = "", description = "", reward = "", acceptText = "", completeText = "";
    public int kind, state;
    public short rewardType1 = -32768, rewardType2 = -32768, rewardValue1, rewardValue2;
    public short rewardItem = -32768, rewardItemCount, rewardEquip = -32768, rewardEquipCount;

    public static void countKill(int typeId) { }
}
