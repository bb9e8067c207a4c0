package unnamed;

public class EntityTypes {
    private static EntityTypes instance;
    public static int flags;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] behaviors;
    public static short[] traits;
    public static int animationCount;
    public static Animation[] animations;
    public static Animation[] sprites;
    public static short portraitIndex = -1;
    public static short[][] textStyles;
    public static String[] choiceTexts;
    public static short[][] choiceSigns;
    public static String[][] choiceOptions;
    public static short[][][] choiceData;
    public static int[] choiceResults;
    public static int cutsceneCount;
    public static int[] cutsceneLengths;
    public static int[] cutsceneActorCounts;
    public static short[][] cutsceneActors;
    public static short[][] cutsceneData;

    public static EntityTypes getInstance() {
        if (instance == null) {
            instance = new EntityTypes();
        }
        return instance;
    }

    public void loadTables() { }
    public void loadScenes() { }
    public void loadSprites() { }
    public void loadScene(int map) { }
}
