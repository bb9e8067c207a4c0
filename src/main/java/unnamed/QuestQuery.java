package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The script engine. A script is a run of commands (shorts) of the current map; current is the
 * one running. MainCanvas calls update once a frame on the script screen (16); a command that needs
 * another screen (dialog 15, choice 18, quest giver 14, camera move 17, cutscene 19, a map transfer)
 * sets what that screen reads and opens it, and the script goes on with the next command when the
 * screen returns to 16. The script ends on END and the world screen (4) takes over.
 * <p>
 * Commands, opcode first (the number of shorts in brackets):
 * <ul>
 * <li>0 END (1)</li>
 * <li>1 DIALOG speaker actor (-1 none), portrait side (0 left, 1 right), portrait action (-1 none),
 * text (index into dialogTexts), box style (see MainCanvas.openDialog) (6)</li>
 * <li>2 CHOICE choice: the choice screen asks EntityTypes.choiceTexts[choice]; the pick's branch,
 * choiceData[choice][pick][0], is the script of this map to go on with (-1 goes on here) (2)</li>
 * <li>3 QUESTS group: the quest giver for QuestGroup.groups[group] (2)</li>
 * <li>4 CAMERA x, y: the camera moves to centre on x, y in pixels (3)</li>
 * <li>5 CUTSCENE actor: plays the cutscene whose actor list holds actor, which is its target.
 * A target with parameter 16399 equal to 0 can be skipped: its cutscene plays in the world (key
 * 4096 skips it there, MainCanvas.checkCutsceneSkip) while the script waits for it as for an event;
 * any other plays on screen 19 (2)</li>
 * <li>6 TRANSFER map, x, y, direction code, script: the player goes to map at x, y (pixels). With
 * script -1 the script ends there; otherwise that script of the new map runs on arrival (6)</li>
 * <li>7 SET_QUEST quest, state (3)</li>
 * <li>8 IF_QUEST quest, state, script: goes on with script when the quest is in state (4)</li>
 * <li>9 TIMER seconds: the countdown label starts (screen 23 opens at zero); 0 stops it (2)</li>
 * <li>10 SAVE: SaveManager.save() (1)</li>
 * <li>11 MOVE actor, x, y, speed: an event, the actor walks to x, y (pixels, -1 keeps that axis) at
 * speed pixels a frame; the script goes on at once (5)</li>
 * <li>12 WAIT: the world plays on (screen 4, the player held) until every event and sequence is
 * over, then the script goes on (1)</li>
 * <li>13 ACTION actor, action, frames: a sequence, the actor plays action for frames frames (4)</li>
 * <li>14 DOOR: the player passes a door or gate: the screen fades (screen 11) and the world comes
 * back with the player about 78 pixels further on; the script ends there (1)</li>
 * </ul>
 * Triggers start scripts by themselves: the map's controller (Npc) calls checkTriggers once a
 * frame, and a trigger whose region holds the player's feet fires once. triggerStates says which
 * have fired; a trigger of type 2 is rearmed on every map entry (MainCanvas.startLoadedGame),
 * one of type 0 only by a new game.
 * <p>
 * /bin/script.bin (tools/scripts.py writes it): short mapCount, per map two ints (where its texts
 * and where its scripts start, counted from the start of the file); then short portrait animation;
 * quests: short count, per quest short id, kind, target (the type whose kills count, -1), UTF title,
 * description, reward, accept text, complete text, shorts reward type 1, value 1, type 2, value 2,
 * item, item count, equipment, equipment count (-32768 for none); groups: short count, per group
 * short count and that many quest ids; choices: short count, per choice UTF text, short n and n
 * shorts of its sign table, short option count, per option UTF text and short branch; triggers:
 * short count and a short type each; tutorials: short count, per tutorial UTF text, UTF key hint,
 * short key bits. Per map its texts: short count, per text UTF text, short n and n shorts of its
 * sign table (triples {char index, kind, value}, see MainCanvas.paintDialogText); then its scripts:
 * short count, per script short n and n shorts of commands; short trigger count, per trigger six
 * shorts {trigger id, left, top, right, bottom, script}.
 */
public class QuestQuery {
    public static final int END = 0, DIALOG = 1, CHOICE = 2, QUESTS = 3, CAMERA = 4, CUTSCENE = 5, TRANSFER = 6,
            SET_QUEST = 7, IF_QUEST = 8, TIMER = 9, SAVE = 10, MOVE = 11, WAIT = 12, ACTION = 13, DOOR = 14;
    /**
     * Shorts taken by each command, opcode included.
     */
    private static final int[] SIZES = {1, 6, 2, 2, 3, 2, 6, 3, 4, 2, 1, 5, 1, 4, 1};
    private static final String PATH = "/bin/script.bin";

    public static QuestQuery current;
    /**
     * The events and sequences this script waits for (WAIT) are over.
     */
    public boolean finished;
    /**
     * The script screen has taken up the current script since it was entered. MainCanvas clears it
     * whenever screen 16 is left, so the first update after a dialog, a choice or any other screen
     * takes up what that screen left (the pick of a choice, a script to run after a transfer).
     */
    public static boolean scriptRunning;
    /**
     * Actors in an event (MOVE, or the wait for a skippable cutscene) and in a sequence (ACTION).
     */
    public static int eventCount, sequenceCount;
    public static int[] triggerStates = new int[0];
    public static int[] triggerTypes = new int[0];
    /**
     * The current map's scripts one after another, and its triggers (six shorts each).
     */
    public static short[] scriptData, triggerData;
    public static String[] dialogTexts;
    public static short[][] dialogSigns;
    /**
     * Where each script of the current map starts in scriptData.
     */
    private static int[] scriptOffsets;
    /**
     * Per map: where its texts and where its scripts start in script.bin.
     */
    private static int[] mapOffsets = new int[0];

    private short[] commands;
    private int pc;
    private boolean waiting;
    private int choice = -1;
    private int nextScript = -1;

    private QuestQuery(int script) {
        jump(script);
    }

    /**
     * Reads what all maps share: the quests and their groups, the choices, the trigger types, the
     * tutorials and the portrait animation.
     */
    public static void init() {
        DataInputStream in = open(0);
        try {
            mapOffsets = new int[in.readShort() * 2];
            for (int i = 0; i < mapOffsets.length; i++) {
                mapOffsets[i] = in.readInt();
            }
            EntityTypes.portraitIndex = in.readShort();
            for (int n = in.readShort(); n > 0; n--) {
                Quest quest = new Quest();
                Quest.all[in.readShort()] = quest;
                quest.kind = in.readShort();
                quest.target = in.readShort();
                quest.title = in.readUTF();
                quest.description = in.readUTF();
                quest.reward = in.readUTF();
                quest.acceptText = in.readUTF();
                quest.completeText = in.readUTF();
                quest.rewardType1 = in.readShort();
                quest.rewardValue1 = in.readShort();
                quest.rewardType2 = in.readShort();
                quest.rewardValue2 = in.readShort();
                quest.rewardItem = in.readShort();
                quest.rewardItemCount = in.readShort();
                quest.rewardEquip = in.readShort();
                quest.rewardEquipCount = in.readShort();
            }
            QuestGroup.groups = new QuestGroup[in.readShort()];
            for (int i = 0; i < QuestGroup.groups.length; i++) {
                QuestGroup group = new QuestGroup();
                group.count = in.readShort();
                group.questIds = new int[group.count];
                for (int k = 0; k < group.count; k++) {
                    group.questIds[k] = in.readShort();
                }
                QuestGroup.groups[i] = group;
            }
            int choices = in.readShort();
            EntityTypes.choiceTexts = new String[choices];
            EntityTypes.choiceSigns = new short[choices][];
            EntityTypes.choiceOptions = new String[choices][];
            EntityTypes.choiceData = new short[choices][][];
            EntityTypes.choiceResults = new int[choices];
            for (int i = 0; i < choices; i++) {
                EntityTypes.choiceTexts[i] = in.readUTF();
                EntityTypes.choiceSigns[i] = readShorts(in);
                int options = in.readShort();
                EntityTypes.choiceOptions[i] = new String[options];
                EntityTypes.choiceData[i] = new short[options][1];
                for (int k = 0; k < options; k++) {
                    EntityTypes.choiceOptions[i][k] = in.readUTF();
                    EntityTypes.choiceData[i][k][0] = in.readShort();
                }
            }
            triggerTypes = new int[in.readShort()];
            triggerStates = new int[triggerTypes.length];
            for (int i = 0; i < triggerTypes.length; i++) {
                triggerTypes[i] = in.readShort();
            }
            int tutorials = in.readShort();
            Tutorial.texts = new String[tutorials];
            Tutorial.hints = new String[tutorials];
            Tutorial.keys = new int[tutorials];
            Tutorial.pending = new boolean[tutorials];
            Tutorial.shown = new boolean[tutorials];
            for (int i = 0; i < tutorials; i++) {
                Tutorial.texts[i] = in.readUTF();
                Tutorial.hints[i] = in.readUTF();
                Tutorial.keys[i] = in.readShort();
            }
        } catch (IOException e) {
            System.out.println("QuestQuery.init() " + e.getMessage());
        } finally {
            close(in);
        }
        current = null;
    }

    /**
     * The dialog texts of map and their sign tables.
     */
    public static void loadForMap(int map) {
        DataInputStream in = open(mapOffsets[map * 2]);
        try {
            int count = in.readShort();
            dialogTexts = new String[count];
            dialogSigns = new short[count][];
            for (int i = 0; i < count; i++) {
                dialogTexts[i] = in.readUTF();
                dialogSigns[i] = readShorts(in);
            }
        } catch (IOException e) {
            System.out.println("QuestQuery.loadForMap(" + map + ") " + e.getMessage());
        } finally {
            close(in);
        }
    }

    /**
     * The scripts and triggers of map.
     */
    public static void loadScripts(int map) {
        DataInputStream in = open(mapOffsets[map * 2 + 1]);
        try {
            short[][] scripts = new short[in.readShort()][];
            scriptOffsets = new int[scripts.length];
            int total = 0;
            for (int i = 0; i < scripts.length; i++) {
                scripts[i] = readShorts(in);
                scriptOffsets[i] = total;
                total += scripts[i].length;
            }
            scriptData = new short[total];
            for (int i = 0; i < scripts.length; i++) {
                System.arraycopy(scripts[i], 0, scriptData, scriptOffsets[i], scripts[i].length);
            }
            triggerData = new short[in.readShort() * 6];
            for (int i = 0; i < triggerData.length; i++) {
                triggerData[i] = in.readShort();
            }
        } catch (IOException e) {
            System.out.println("QuestQuery.loadScripts(" + map + ") " + e.getMessage());
        } finally {
            close(in);
        }
    }

    /**
     * Runs script of the current map from its start on the script screen.
     */
    public static void start(int script) {
        current = new QuestQuery(script);
        MainCanvas.setScreen(16);
    }

    /**
     * Once a frame on screen 16.
     */
    public static void update() {
        QuestQuery script = current;
        if (script == null) {
            MainCanvas.setScreen(4);
            return;
        }
        if (!scriptRunning) {
            scriptRunning = true;
            script.takeUp();
        }
        script.run();
    }

    /**
     * Whether the world may keep the frames after an event step: true unless the script waits
     * (WAIT) for its events and sequences. MainCanvas hands the frames back to the script screen
     * when this is false and the script is finished waiting.
     */
    public static boolean eventDone() {
        return current == null || !current.waiting;
    }

    /**
     * As eventDone, after a sequence step.
     */
    public static boolean sequenceDone() {
        return current == null || !current.waiting;
    }

    /**
     * An actor's event (event true) or sequence is over. Once none is left, the script that waits
     * for them is finished.
     */
    public static void moveEnded(boolean event) {
        if (event) {
            eventCount--;
        } else {
            sequenceCount--;
        }
        if (eventCount <= 0 && sequenceCount <= 0 && current != null && current.waiting) {
            current.finished = true;
        }
    }

    /**
     * The active actor of actorId, or null.
     */
    public static Entity findActor(short actorId) {
        if (actorId < 0 || MainCanvas.actorIndexMap == null || actorId >= MainCanvas.actorIndexMap.length) {
            return null;
        }
        int slot = MainCanvas.actorIndexMap[actorId];
        return slot < 0 ? null : MainCanvas.actorSlots[slot];
    }

    /**
     * Once a frame in the world, from the map's controller: the first armed trigger whose region
     * holds the player's feet fires and starts its script. Nothing fires while a script or a
     * cutscene runs.
     */
    public static void checkTriggers() {
        if (current != null || triggerData == null || MainCanvas.screenState != 4
                || MainCanvas.cutsceneIndex >= 0) {
            return;
        }
        int x = MainCanvas.player.posX >> 8;
        int y = MainCanvas.player.posY >> 8;
        for (int i = 0; i + 5 < triggerData.length; i += 6) {
            int id = triggerData[i];
            if (triggerStates[id] == 0 && x >= triggerData[i + 1] && y >= triggerData[i + 2]
                    && x <= triggerData[i + 3] && y <= triggerData[i + 4]) {
                triggerStates[id] = 1;
                start(triggerData[i + 5]);
                return;
            }
        }
    }

    /**
     * Grants the reward of questId: each reward type adds its value to the player's stat of that
     * index (1 max HP, 3 max MP, 4 attack, 5 defense), 14 gives gold, 19 levels, 35 experience;
     * then the items and the equipment.
     */
    public static void giveReward(int questId) {
        Quest quest = Quest.all[questId];
        Player player = MainCanvas.player;
        grant(player, quest.rewardType1, quest.rewardValue1);
        grant(player, quest.rewardType2, quest.rewardValue2);
        if (quest.rewardItem != -32768) {
            for (int i = 0; i < quest.rewardItemCount; i++) {
                player.addItem(Item.create(Item.ITEM, quest.rewardItem));
            }
        }
        if (quest.rewardEquip != -32768) {
            for (int i = 0; i < quest.rewardEquipCount; i++) {
                player.addItem(Item.create(Item.EQUIPMENT, quest.rewardEquip));
            }
        }
    }

    private static void grant(Player player, int type, int value) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
                player.attrs[Player.BONUS + type] += value;
                player.applyStat(player.attrs[37], false);
                break;
            case 14:
                player.addGold(value);
                break;
            case 19:
                player.attrs[19] += value;
                player.applyStat(player.attrs[37], true);
                break;
            case 35:
                player.gainExp(value);
                break;
            default:
                break;
        }
    }

    /**
     * Draws text wrapped to width in the current font, from line scroll on, within the box x, y,
     * width, height; '&' breaks a line, as in the menu's texts. The anchor's horizontal part places
     * each line in the box.
     */
    public static void drawWrapped(Graphics g, String text, int scroll, int x, int y, int width, int height,
            int anchor, int textColor, int outlineColor) {
        if (text == null) {
            return;
        }
        String[] lines = Dialog.wrapText(text.replace('&', '\n'), g.getFont(), width);
        int lineHeight = g.getFont().getHeight();
        int lineX = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        for (int i = Math.max(scroll, 0); i < lines.length; i++) {
            int lineY = y + (i - scroll) * lineHeight;
            if (lineY >= y + height) {
                break;
            }
            Dialog.drawString(g, lines[i], lineX, lineY, anchor, textColor, outlineColor);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void jump(int script) {
        commands = scriptData;
        pc = scriptOffsets[script];
    }

    /**
     * Back on screen 16: follows the branch of the choice just made, or starts the script that was
     * to run after a transfer.
     */
    private void takeUp() {
        waiting = false;
        finished = false;
        if (choice >= 0) {
            short branch = EntityTypes.choiceData[choice][EntityTypes.choiceResults[choice]][0];
            choice = -1;
            if (branch >= 0) {
                jump(branch);
            }
        }
        if (nextScript >= 0) {
            jump(nextScript);
            nextScript = -1;
        }
    }

    /**
     * Runs commands until one hands the frames to another screen or the script ends.
     */
    private void run() {
        while (current == this) {
            short[] c = commands;
            int at = pc;
            pc += SIZES[c[at]];
            switch (c[at]) {
                case DIALOG:
                    MainCanvas.speakerActorId = c[at + 1];
                    MainCanvas.portraitSide = c[at + 2];
                    MainCanvas.portraitAction = c[at + 3];
                    MainCanvas.dialogTextId = c[at + 4];
                    MainCanvas.dialogStyle = c[at + 5];
                    MainCanvas.setScreen(15);
                    return;
                case CHOICE:
                    choice = c[at + 1];
                    MainCanvas.choiceId = (byte) choice;
                    MainCanvas.setScreen(18);
                    return;
                case QUESTS:
                    MainCanvas.questSelectIndex = c[at + 1] + 1;
                    MainCanvas.setScreen(14);
                    return;
                case CAMERA:
                    MainCanvas.targetX = c[at + 1] << 8;
                    MainCanvas.targetY = c[at + 2] << 8;
                    MainCanvas.setScreen(17);
                    return;
                case CUTSCENE:
                    playCutscene(c[at + 1]);
                    return;
                case TRANSFER:
                    if (c[at + 5] >= 0) {
                        nextScript = c[at + 5];
                    } else {
                        current = null;
                    }
                    MainCanvas.startMap(c[at + 1], c[at + 2], c[at + 3], c[at + 4], c[at + 5] >= 0);
                    return;
                case SET_QUEST:
                    Quest.all[c[at + 1]].state = c[at + 2];
                    break;
                case IF_QUEST:
                    if (Quest.all[c[at + 1]].state == c[at + 2]) {
                        jump(c[at + 3]);
                    }
                    break;
                case TIMER:
                    MainCanvas.timeLabelValue = c[at + 1] * 1000;
                    MainCanvas.timeLabelStatic = false;
                    MainCanvas.showTimeLabel = c[at + 1] > 0;
                    break;
                case SAVE:
                    SaveManager.save();
                    break;
                case MOVE:
                    MainCanvas.getActorOrActivate(c[at + 1]).startEvent(c[at + 2], c[at + 3], c[at + 4]);
                    break;
                case WAIT:
                    if (eventCount > 0 || sequenceCount > 0) {
                        waiting = true;
                        MainCanvas.setScreen(4);
                        return;
                    }
                    break;
                case ACTION:
                    MainCanvas.getActorOrActivate(c[at + 1]).startSequence(c[at + 2], c[at + 3]);
                    break;
                case DOOR:
                    current = null;
                    MainCanvas.setScreen(11);
                    return;
                default:
                    current = null;
                    MainCanvas.setScreen(4);
                    return;
            }
        }
    }

    private void playCutscene(int actorId) {
        Entity target = MainCanvas.getActorOrActivate(actorId);
        MainCanvas.currentTargetActor = target;
        MainCanvas.cutsceneActorId = actorId;
        MainCanvas.cutsceneIndex = MainCanvas.findCutscene(actorId);
        MainCanvas.mapStep = -1;
        if (target.getAttribute(16399) == 0) {
            target.startEvent(-1, -1, -1);
            waiting = true;
            MainCanvas.setScreen(4);
        } else {
            MainCanvas.setScreen(19);
        }
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static DataInputStream open(int offset) {
        InputStream stream = QuestQuery.class.getResourceAsStream(PATH);
        if (stream == null) {
            System.out.println("QuestQuery: no " + PATH);
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            Animation.skip(in, offset);
        } catch (IOException e) {
            System.out.println("QuestQuery: " + e.getMessage());
        }
        return in;
    }

    private static void close(DataInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
