package unnamed;

import javax.microedition.lcdui.Graphics;

public class QuestQuery {
    public static QuestQuery current;
    public boolean finished;
    public static boolean scriptRunning;
    public static int eventCount, sequenceCount;
    public static int[] triggerStates = new int[0];
    public static int[] triggerTypes = new int[0];
    public static short[] scriptData, conditionData;
    public static String[] dialogTexts;
    public static short[][] dialogSigns;

    public static void init() { }
    public static void loadForMap(int map) { }
    public static void loadScripts(int map) { }
    public static void update() { }
    public static boolean eventDone() { return true; }
    public static boolean sequenceDone() { return true; }
    public static Entity findActor(short actorId) { return null; }
    public static void giveReward(int questId) { }
    public static void drawWrapped(Graphics g, String text, int scroll, int x, int y, int width, int height, int anchor, int textColor, int outlineColor) { }
}
