package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's tables. loadTables reads /bin/types.bin: per actor type its behaviour (also the class
 * MainCanvas.createActorShell picks), traits, animation, layer, the action it starts in when
 * spawned, hit points, attack, defense, walking speed, and the experience and gold it gives when
 * killed; then the dialog text styles. loadScene
 * reads the current map's actor records and cutscenes from /bin/scene.bin.
 * <p>
 * An actor record is a run of shorts in actorData starting at actorOffsets[actor]: 0 type, 1 layer,
 * 2 attribute bits, 3 pose, 4 direction, 5 starting action, 6 level, 7 action, 8 x and 9 y in
 * pixels (the actor's feet), 10 to 13 the rectangle {left, top, right, bottom} in which it is
 * active, 14 the script it runs when the player talks to it (-1 none), and from 15 on its
 * parameters, read as Entity.readParam(16384 + index).
 * <p>
 * scene.bin: short flags (EntityTypes.flags), short mapCount, that many int offsets counted from
 * the end of the offset table; at each offset a map: short actorCount, per actor a short length and that many shorts; short
 * cutsceneCount, per cutscene a short length in steps, a short actor count and those actor ids,
 * and a short count and that many shorts of commands (see Entity.updateCutscene).
 */
public class EntityTypes {
    private static EntityTypes instance;
    public static int flags;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] behaviors;
    public static short[] traits;
    public static short[] typeAnimations;
    public static short[] typeLayers;
    public static short[] typeStarts;
    /**
     * Per type: hit points, attack, defense, walking speed (1/256 pixel per tick), experience and
     * gold given when killed.
     */
    public static short[][] typeStats;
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
    private static int[] sceneOffsets;

    public static EntityTypes getInstance() {
        if (instance == null) {
            instance = new EntityTypes();
        }
        return instance;
    }

    public void loadTables() {
        DataInputStream stream = open("/bin/types.bin");
        try {
            int count = stream.readShort();
            behaviors = new short[count];
            traits = new short[count];
            typeAnimations = new short[count];
            typeLayers = new short[count];
            typeStarts = new short[count];
            typeStats = new short[count][6];
            for (int i = 0; i < count; i++) {
                behaviors[i] = stream.readShort();
                traits[i] = stream.readShort();
                typeAnimations[i] = stream.readShort();
                typeLayers[i] = stream.readShort();
                typeStarts[i] = stream.readShort();
                for (int k = 0; k < 6; k++) {
                    typeStats[i][k] = stream.readShort();
                }
            }
            textStyles = new short[stream.readShort()][2];
            for (int i = 0; i < textStyles.length; i++) {
                textStyles[i][0] = stream.readShort();
                textStyles[i][1] = stream.readShort();
            }
        } catch (IOException e) {
            System.out.println("loadTables() " + e.getMessage());
        } finally {
            close(stream);
        }
    }

    /**
     * Reads the flags and where each map's block of scene.bin starts.
     */
    public void loadScenes() {
        DataInputStream stream = open("/bin/scene.bin");
        try {
            flags = stream.readShort();
            sceneOffsets = new int[stream.readShort()];
            for (int i = 0; i < sceneOffsets.length; i++) {
                sceneOffsets[i] = 4 + sceneOffsets.length * 4 + stream.readInt();
            }
        } catch (IOException e) {
            System.out.println("loadScenes() " + e.getMessage());
        } finally {
            close(stream);
        }
    }

    /**
     * Makes room for every animation and sheet listed in /bin/animation.bin.
     */
    public void loadSprites() {
        DataInputStream stream = open("/bin/animation.bin");
        try {
            int sheets = stream.readShort();
            for (int i = 0; i < sheets; i++) {
                stream.readUTF();
            }
            animationCount = stream.readShort();
            animations = new Animation[animationCount];
            sprites = new Animation[sheets];
        } catch (IOException e) {
            System.out.println("loadSprites() " + e.getMessage());
        } finally {
            close(stream);
        }
    }

    public void loadScene(int map) {
        DataInputStream stream = open("/bin/scene.bin");
        try {
            Animation.skip(stream, sceneOffsets[map]);
            actorCount = stream.readShort();
            actorOffsets = new int[actorCount];
            short[][] records = new short[actorCount][];
            int total = 0;
            for (int i = 0; i < actorCount; i++) {
                records[i] = new short[stream.readShort()];
                for (int k = 0; k < records[i].length; k++) {
                    records[i][k] = stream.readShort();
                }
                actorOffsets[i] = total;
                total += records[i].length;
            }
            actorData = new short[total];
            for (int i = 0; i < actorCount; i++) {
                System.arraycopy(records[i], 0, actorData, actorOffsets[i], records[i].length);
            }
            MainCanvas.actorIndexMap = new short[actorCount];
            MainCanvas.actorRegionMask = new long[actorCount];
            cutsceneCount = stream.readShort();
            cutsceneLengths = new int[cutsceneCount];
            cutsceneActorCounts = new int[cutsceneCount];
            cutsceneActors = new short[cutsceneCount][];
            cutsceneData = new short[cutsceneCount][];
            for (int i = 0; i < cutsceneCount; i++) {
                cutsceneLengths[i] = stream.readShort();
                cutsceneActorCounts[i] = stream.readShort();
                cutsceneActors[i] = new short[cutsceneActorCounts[i]];
                for (int k = 0; k < cutsceneActors[i].length; k++) {
                    cutsceneActors[i][k] = stream.readShort();
                }
                cutsceneData[i] = new short[stream.readShort()];
                for (int k = 0; k < cutsceneData[i].length; k++) {
                    cutsceneData[i][k] = stream.readShort();
                }
            }
        } catch (IOException e) {
            System.out.println("loadScene(" + map + ") " + e.getMessage());
        } finally {
            close(stream);
        }
    }

    private static DataInputStream open(String path) {
        InputStream in = EntityTypes.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("EntityTypes: no " + path);
        }
        return new DataInputStream(in);
    }

    private static void close(DataInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
