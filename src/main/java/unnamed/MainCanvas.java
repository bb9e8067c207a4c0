/*
 * Runs the whole game from one full-screen Canvas. A game thread calls repaint and serviceRepaints
 * in a loop paced to at least 50 ms per frame, and paint dispatches on screenState to an update
 * method and then, if the screen did not change, to its paint method. setScreen moves between
 * screens by running the release step of the screen being left and then the init step of the next
 * one. Map changes go through enterMapIndex, a loading screen whose own thread runs numbered load
 * steps, and startLoadedGame, which rebuilds state according to nextAction. Actors live in 120
 * slots on linked active and free lists and are activated by camera view; nearly all state is
 * static and shared across threads.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * @description:创建画布，设置游戏屏幕状态，初始化游戏画面，动画控制，运行game线程等
 */
public class MainCanvas extends Canvas implements Runnable {
    /**
     * Created once by resetActorSlots and reused for every game. It is also stored in
     * actorSlots[0], so the actor lists reach it like any other entity.
     */
    public static Player player;
    /**
     * Selects the update and paint pair that paint runs each frame. Only setScreen assigns it, so
     * the release and init steps run on every change.
     */
    public static int screenState;
    /**
     * The screen shown before the latest setScreen call. Back keys on the help, info, options,
     * no-data and exit screens return to it, and the sub menu uses it to resume the game or script
     * screen.
     */
    public static int lastScreen;
    /**
     * Assigned at the start of every paint call. initChoiceScreen reads its font height to size
     * the options window, so screen 18 must not be opened before the first paint.
     */
    public static Graphics graphics;
    public static DirectGraphics directGraphics;
    public static boolean keyInputEnabled;
    public static boolean reservedFlag = false;
    public static int screenTick;
    public static Sound sound = SoundLoader.create();
    public static EntityTypes entityTypes = EntityTypes.getInstance();
    /**
     * Built at load step 15 for currentMap. Game-screen paint and update code dereferences it
     * directly, so those screens are reached only after a map has loaded.
     */
    public static WorldMap worldMap;
    public static boolean showMapOverlay = false;
    public static MainCanvas instance;
    public static Renderer renderer;
    /**
     * Has two uses. On the main menu it counts frames and wraps above 6. In paintGameView, while
     * showTimeLabel is set, it is a countdown in milliseconds drawn top right and reduced by 50
     * per paint unless timeLabelStatic is set.
     */
    public static int timeLabelValue = 0;
    public static boolean showTimeLabel = false;
    public static boolean timeLabelStatic = false;
    /**
     * Frames since the intro opened. updateIntro advances the story every 31 frames and leaves the
     * intro once the count passes 248.
     */
    public static int introTimer = 0;
    public static String[] storyPart1;
    public static String[] storyPart2;
    public static String[] storyPart3;
    private static Image activeSplash;
    public static Image logoImage1;
    public static Image logoImage2;
    public static Image splashImage;
    public static AnimationPlayer menuAnimation;
    public static Image tipsBackground;
    public static Image coverImage;
    public static Image selectedImage;
    public static Image fmgbImage;
    private static int loadStep = 0;
    /**
     * Y of the selected-item strip and of both side ornaments on the static main menu.
     */
    public static int menuY = 207;
    private static int menuOffset = -120;
    /**
     * Position in this array is the item number that handleMenuKeys switches on. moveMenuCursor
     * skips null or empty entries.
     */
    public static String[] mainMenuItems = {"B\u1eaft \u0111\u1ea7u tr\u00f2 ch\u01a1i", "Ch\u01a1i ti\u1ebfp",
            "QQ\u6e38\u620f\u4e2d\u5fc3", "Tr\u1ee3 Gi\u00fap", "Th\u00f4ng tin", "R\u1eddi kh\u1ecfi"};
    public static final String[] subMenuItems = {"Ch\u01a1i ti\u1ebfp", "Tr\u1ee3 Gi\u00fap", "Tr\u1edf v\u1ec1 Menu"};
    public static int menuIndex;
    /**
     * While set, handleMenuKeys reacts only to the back key, which clears it, and paintMainMenu
     * draws noSaveMessage over the menu.
     */
    public static boolean noSaveOpen;
    public static String noSaveMessage = "Kh\u00f4ng c\u00f3 l\u1eefu tr\u1eef.";
    /**
     * Cleared by both answers on the delete prompt of screen 100, so the menu does not jump back
     * to that prompt on its next paint.
     */
    public static boolean confirmExitOpen;
    public static String deleteSaveMessage = "D\u1eef li\u1ec7u n\u00e0y \u0111ang t\u1ed3n t\u1ea1i b\u1ea1n mu\u1ed1n x\u00f3a n\u00f3 ?";
    public static boolean reservedToggle = false;
    public static Image menuBackground = null;
    public static boolean reservedSwitch = false;
    public static boolean reservedMarker = false;
    /**
     * Height of the bands drawn by paintMenuBands, and the top line for page titles and text.
     */
    public static final int menuTop = Fonts.lineHeight + 10;
    /**
     * Step counter from 0 to 100. The loading thread advances it through runLoadStepInner, and
     * updateLoading reads it on the game thread.
     */
    private static int loadCounter;
    /**
     * Value shown on the loading screen. It climbs by at most one per frame and is capped at
     * loadCounter, so the bar never runs ahead of the loading thread.
     */
    private static int loadProgress;
    public static int cameraSpeed = 1280;
    /**
     * Per-frame camera step in 24.8 fixed point, split from cameraSpeed along the angle to the
     * target.
     */
    public static int cameraDX;
    public static int cameraDY;
    /**
     * Camera move target in 24.8 fixed point, the same units as cameraX; it must be set before
     * setScreen(17).
     */
    public static int targetX;
    public static int targetY;
    /**
     * Camera centre during a camera move, in 24.8 fixed point; updateCameraMove passes it to
     * Camera.moveTo shifted back to pixels.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames left in the current camera move. When it reaches zero, updateCameraMove switches to
     * screen 16.
     */
    public static int cameraSteps;
    /**
     * Tells startLoadedGame what to do once loading reaches 100: 0 starts a new game, 1 restores
     * the saved player, and 2 places the player at the resume position after a map transfer.
     */
    public static byte nextAction;
    /**
     * Actor id that resetGameData activates for the player.
     */
    private static int playerActorIndex = 0;
    public static int loadBarX;
    public static int loadBarY;
    public static int loadBarWidth;
    public static int loadBarStep;
    /**
     * Tips for the loading screen. initLoading wraps one of them at 300 pixels, and texts 1, 4 and
     * 7 are drawn more often than the rest.
     */
    private static final String[] helpTexts = {
            "T\u1ea1i nh\u1ea3y l\u00ean trong qu\u00e1 tr\u00ecnh l\u1ea1i ch\u1ea5p h\u00e0nh l\u1ea7n nh\u1ea3y l\u00ean thao t\u00e1c v\u00ec nh\u1ecb \u0111o\u1ea1n nh\u1ea3y.",
            "B\u1ea1o k\u00edch c\u00f3 th\u1ec3 ph\u00e1t sinh ra c\u00f4ng k\u00edch.",
            "Ph\u00edm 0 \u0111\u1ec3 ti\u1ebfn v\u00e0o c\u1eeda h\u00e0ng t\u00f9y th\u00e2n .",
            "S\u1eed D\u1ee5ng truy\u1ec1n t\u1ed1ng b\u1ea3o th\u1ea1ch, c\u00f3 th\u1ec3 di chuy\u1ec3n \u0111\u1ebfn ch\u1ed7 b\u1ea1n c\u1ea7n \u0111\u1ebfn !",
            "Ch\u1ebf t\u1ea1o b\u1ea3o th\u1ea1ch c\u00f3 t\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng cao , n\u1ebfu th\u00e0nh c\u00f4ng sau khi m\u1ed7i l\u1ea7n th\u0103ng c\u1ea5p c\u00f3 th\u1ec3 t\u0103ng th\u00eam cho thu\u1ed9c t\u00ednh l\u1ef1c c\u00f4ng k\u00edch , th\u1ea5t b\u1ea1i s\u1ebd b\u1ecb r\u1edbt c\u1ea5p",
            "D\u00f9ng ph\u00edm t\u1eaft \u0111\u1ec3 kh\u00f4i ph\u1ee5c HP v\u00e0 MP nhanh h\u01a1n .",
            "Khi n\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng c\u00f3 th\u1ec3 \u0111\u1ea1t \u0111\u01b0\u1ee3c n\u0103ng l\u1ef1c s\u00e1t th\u01b0\u01a1ng r\u1ea5t cao .",
            "Ch\u00fa \u00fd : Ph\u1ea3i m\u1eb7c trang b\u1ecb l\u00ean ng\u01b0\u1eddi , th\u00ec m\u1edbi c\u00f3 th\u1ec3 ch\u1ebf t\u1ea1o ho\u1eb7c c\u01b0\u1eddng h\u00f3a."};
    private static int helpIndex = -1;
    private static Image loadingImage = null;
    private static Image loadingBarImage = null;
    public static int reservedTick = 0;
    public static int loadingTick = 0;
    public static int loadingStep = 0;
    /**
     * Wrapped lines shared by the loading tip, the help page and the info page. Each of those
     * screens wraps its own text into it on init and clears it on release.
     */
    public static String[] helpLines;
    /**
     * Number of six-line pages, computed by paintHelpBody. updateHelpPage and updateInfoPage run
     * before paint, so they page against the count from the previous frame.
     */
    private static int helpPageCount;
    /**
     * Current page on the help or info screen; reset to 0 when either screen is released.
     */
    public static int helpPage = 0;
    private static int subMenuX;
    private static int subMenuY;
    /**
     * Frame counter for the shop hint under the sub menu, cycling through nine frames.
     */
    public static int hintBlinkTick = 0;
    public static Image needSoundImage;
    public static Image choseImage;
    private static Image tipsImage = null;
    private static Image attributesImage = null;
    private static Image menuImage = null;
    public static boolean soundOn = true;
    /**
     * Raises the menu and attribute images at the bottom of the game screen by this many pixels.
     */
    public static int hudOffset = 0;
    private static final int[] brightnessLevels = {255, 255, 0xff00, 0xff0000, 0xffffff};
    private static final Font[] fontsArray = {Fonts.defaultFont, Fonts.boldFont, Fonts.largeFont};
    private static final int[] dialogSelectIdx = {0, 1, 2};
    private static final int[] dialogSelectIdx2 = {0, 1, 2};
    private static final int[] dialogSelectIdx3 = {0, 1, 2};
    /**
     * Dialog layout read by openDialog, updateDialog and paintDialog. Styles 0, 2 and 3 use the
     * bottom box, style 1 the centred box, and style 2 also turns its pages by itself.
     */
    public static short dialogStyle;
    /**
     * Actor id of the speaker. openDialog finds its entity, and expression signs in the text call
     * setExpression on it.
     */
    public static short speakerActorId;
    /**
     * 0 draws the portrait at the left as it is; 1 places it at the right, and paintDialog then
     * flips it.
     */
    public static short portraitSide;
    public static short portraitAction;
    /**
     * Index into QuestQuery.dialogTexts and QuestQuery.dialogSigns for the dialog to show.
     */
    public static short dialogTextId;
    public static Entity dialogActorEntity;
    /**
     * Full text of the open dialog. Pages are windows into it given by dialogStartIndex and
     * dialogEndIndex.
     */
    private static String dialogString;
    private static int dialogLength;
    /**
     * Flat triples of character index, sign kind and value. Kind 0 breaks the line, 1 sets the
     * speaker's expression to value minus 1, 2 switches colour and font to text style value, and 3
     * returns to style 0.
     */
    private static short[] dialogSigns;
    /**
     * Colour each page starts with. updateDialog sets it from lastTextColor when turning a page,
     * so a colour switched on by a sign carries over to the next page.
     */
    private static int dialogColor;
    private static int lastTextColor;
    /**
     * Start and end of the visible page. Both begin spanning the whole text; painting lowers
     * dialogEndIndex to the first character that did not fit, and the next page starts there.
     */
    private static int dialogStartIndex;
    private static int dialogEndIndex;
    private static int dialogTempIndex;
    private static int[][] dialogData;
    /**
     * Text box as {0, x, y, width, height}; the paint methods read elements 1 to 4.
     */
    private static int[] textBoxRect;
    private static int[] optionsRect;
    /**
     * Frames since the last page turn in a style 2 dialog; past 18, updateDialog turns the page by
     * itself.
     */
    private static int autoAdvanceTicks;
    public static int unusedCounter;
    private static int[] dialogBox4;
    /**
     * Highlighted option on the choice screen, stored into EntityTypes.choiceResults[choiceId]
     * when the option is confirmed.
     */
    public static int dialogSelected;
    private static String[] choiceOptions;
    private static short[][] choiceData;
    private static String choiceText;
    /**
     * Index of the choice shown on screen 18, selecting its text, signs, options and data from
     * EntityTypes.
     */
    public static byte choiceId;
    private static short[] choiceSigns;
    /**
     * Rows of options shown at once, the total number of options, and the index of the first row
     * shown.
     */
    private static byte dialogVisibleRows;
    private static byte dialogRowCount;
    private static byte dialogScroll;
    /**
     * Portrait animation of the current dialog, created by showPortrait and released by
     * closeDialog.
     */
    public static AnimationPlayer dialogBubble;
    private static boolean reservedOption = true;
    /**
     * Which of the three intro texts is shown; values of 2 and above show the third.
     */
    public static int storyIndex = 0;
    public static int storyTick = 0;
    /**
     * Fade in progress: 1 fades a black overlay away from opaque, 2 fades it in from clear, and -1
     * means no fade. paintStoryFade moves fadeAlpha by 8 per frame.
     */
    public static byte fadeDirection;
    public static short fadeAlpha = 255;
    private static Image pauseImage;
    /**
     * While set, keyPressed clears input instead of recording keys and keyReleased does nothing.
     */
    public static boolean isMenuLocked;
    public static int lastKeyCodeHeld;
    /**
     * While set, keyPressed clears input instead of recording keys; unlike isMenuLocked it does
     * not block key releases.
     */
    public static boolean inputLocked = false;
    public static int reservedValue = 0;
    public static int reservedIndex = 0;
    /**
     * Cleared to quit. The game thread leaves its loop and calls exitApp, and paint stops drawing.
     */
    public static boolean running = true;
    public static int reservedCount = 0;
    /**
     * Animation ids needed by currentMap, listed at load step 25 and loaded at step 59.
     */
    private static int[] animationIds;
    /**
     * Animation ids of previousMap, unloaded at load step 1.
     */
    private static int[] previousAnimationIds;
    /**
     * -1 until a map has been entered; load step 1 unloads the previous map's animations only when
     * it is not -1.
     */
    public static int previousMap = -1;
    /**
     * Map being played, used as the index into mapNames and as the target of the load steps.
     */
    public static int currentMap = 0;
    public static int reservedMapValue = 0;
    // actor slots form a doubly linked active list and a free list
    public static int[] actorNext = new int[120];
    /**
     * Previous links of the same lists; -1 ends a list in either direction.
     */
    public static int[] actorPrev = new int[120];
    /**
     * First slot of the active list, or -1 when no actor is active.
     */
    public static int activeActorHead;
    /**
     * First slot of the free list, or -1 when all 120 slots are in use.
     */
    public static int freeActorSlot;
    /**
     * Next links of the per-frame draw list that paintActorsNow sorts by layer.
     */
    public static int[] actorNextDraw = new int[120];
    /**
     * Shared cursor of the actor loops. The update loops copy the next link into it before ticking
     * an actor, so an actor that leaves the active list during its own tick does not cut the walk
     * short.
     */
    public static int nextActorToDraw;
    /**
     * Slot of each active actor id, or -1 when that actor is inactive. exitMap drops the array,
     * and resetGameData fills it with -1 for every actor id.
     */
    public static short[] actorIndexMap;
    /**
     * Bitmask of the 256-pixel map cells each actor's rectangle covers, computed by resetGameData
     * from the actor records.
     */
    public static long[] actorRegionMask;
    /**
     * Entity held by each slot; a slot keeps its entity whether it is on the active list or the
     * free list.
     */
    public static Entity[] actorSlots = new Entity[120];

    static {
        // Runs when the class is initialised, before any MainCanvas is constructed.
        WorldMap.initStatic();
    }

    /**
     * Behaviour type that createActorShell uses when an actor is built without an actor id; -1
     * means none is pending.
     */
    public static int pendingActorType = -1;
    public static int lastKeyCode;
    /**
     * Frames of screen flash left. paintWorldCore counts it down and fills the screen with
     * flashColor on every flashInterval-th frame.
     */
    public static int flashCounter;
    public static int flashInterval = 2;
    public static int flashColor = 0xffffff;
    public static boolean pendingReset;
    public static int resetTicks;
    public static int resetSteps;
    public static int resetScore;
    /**
     * Display names indexed by currentMap; the HUD trims them before drawing.
     */
    public static String[] mapNames = {"V\u1ef1c s\u00e2u Lawtuis", "Th\u1ea7n gi\u1edbi Vestria",
            "Th\u1ea7n \u0111i\u1ec7n Linbersa", "B\u00ean ngo\u00e0i Th\u1ea7n \u0111i\u1ec7n Linbersa",
            "Hoang \u0111\u1ecba Desert", "Urinate Way", "B\u1ed3n \u0111\u1ecba Tubcy",
            "B\u1ed3n \u0111\u1ecba Tubcy", "B\u00ean ngo\u00e0i c\u1ea5m \u0111\u1ecba Nathan",
            "C\u1ea5m \u0111\u1ecba Nathan", "s\u00f4ng Haematic", "s\u00f4ng Haematic", "s\u00f4ng Haematic",
            "V\u1ef1c s\u00e2u Turmour", "X\u00edch Huy\u1ebft Lawtuis", "\u0110\u1ec9nh n\u00fai Turmour",
            "\u0110\u1ec9nh n\u00fai Turmour", "Th\u1ea7n \u0111i\u1ec7n Turmour"};
    /**
     * Passed to worldMap.scrollTo and cleared after the next scroll, so a forced recalculation
     * happens only once.
     */
    public static boolean recalcCamera = true;
    /**
     * Running cutscene, or -1. While it is 0 or more, updateCameraAndWorld advances the cutscene
     * instead of letting the camera follow normally.
     */
    public static int cutsceneIndex;
    /**
     * Step within the running cutscene. -1 means the cutscene is chosen but not started, and the
     * next updateCutsceneStep starts it.
     */
    public static int mapStep;
    /**
     * Rises by three per step at normal speed and by one per frame in slow motion.
     */
    public static int stepTimer;
    /**
     * Actor whose entity stopCutscene disables when the cutscene ends.
     */
    public static int cutsceneActorId;
    /**
     * Actor the cutscene camera works with. Its attribute 16399 chooses how the camera behaves and
     * whether the cutscene may be skipped.
     */
    public static Entity currentTargetActor;
    /**
     * Position in pixels, direction code and script flag that startLoadedGame applies after a map
     * transfer begun by startMap.
     */
    private static int resumeX;
    private static int resumeY;
    private static int resumeDirection;
    private static boolean resumeScript;
    /**
     * Actor snapshots keyed by the decimal string of packActorKey, each a short array from
     * snapshotActors. resetQuests clears it for a new game.
     */
    public static Hashtable sceneDataCache = new Hashtable();
    /**
     * HUD images: 0 the frame, 1 the HP bar, 2 the MP bar, 3 the experience bar.
     */
    public static Image[] hudImages;
    /**
     * Border image plus three copies made with the standard MIDP transforms 6, 5 and 7: rotated by
     * 270, rotated by 90, and mirrored then rotated by 90.
     */
    public static Image[] borderImages;
    private static Image smallNumImage = null;
    public static Image goldNumImage = null;
    private static Image goldImage = null;
    private static int mapNameY = 0;
    private static boolean hudFlag = false;
    /**
     * HUD paints to wait before the tracked quest tip appears; it is decremented on each check and
     * the tip shows once it is below 0.
     */
    public static int questTipDelay = 0;
    /**
     * Counted progress for each quest index, shown for the counted quests in the HUD tip.
     */
    public static int[] questProgress = new int[20];
    public static Image inventoryImage;
    public static int unusedIndex = 0;
    public static final int[] helpBarRect = {29, 213, 176, 76};
    /**
     * Set by hideNotify. While set, paint handles only the pause screen.
     */
    private static boolean paused = false;
    private static final short[][] hitRects = new short[][]{{0, 295, 40, 320, 0}, {200, 295, 240, 320, 0},
            {0, 275, 80, 307, 0}, {90, 250, 150, 295, 0}, {160, 275, 240, 307, 0}, {100, 106, 139, 123, 0},
            {98, 130, 142, 143, 1}, {85, 276, 120, 311, 0}, {123, 277, 150, 314, 1}, {11, 94, 42, 210, 0},
            {196, 94, 230, 210, 0}, {84, 270, 157, 286, 0}, {10, 195, 40, 212, 0}, {197, 195, 230, 210, 0}};
    /**
     * First text block of the help and about file; the help page wraps its first string.
     */
    public static String[] helpAboutLines;
    /**
     * Second text block of the same file; the info page wraps its first string.
     */
    public static String[] helpAboutLines2;
    public static String helpAboutPath = "/bin/help_about.bin";
    /**
     * One-based index into QuestGroup.groups, chosen before screen 14 opens.
     */
    public static int questSelectIndex;
    /**
     * Quest group listed on screen 14; questCurrent points to the same group.
     */
    public static QuestGroup questRewardView;
    public static QuestGroup questCurrent;
    /**
     * First quest shown in the list; added to questRow, the highlighted row among the three shown,
     * it indexes questIds.
     */
    public static int questScroll;
    public static int questCount;
    public static int questRow;
    /**
     * Sub-states of the quest screen. updateQuestScreen checks them in a fixed order and handles
     * only the first one that is set.
     */
    public static boolean questConfirmScreen;
    public static int questChoice;
    public static boolean questAlreadyAcceptedScreen;
    public static boolean questCompletedScreen;
    public static boolean questRewardScreen;
    public static boolean questDoneScreen;
    public static boolean questRewardViewFlag;
    /**
     * Rectangles as {0, x, y, width, height}: questBoxRect holds the popups, questTextRect the
     * scrolling detail text, and questStatusRect the quest list.
     */
    public static int[] questBoxRect = {0, 85, 85, 150, 70};
    public static int[] questTextRect = {0, 10, 170, 300, 60};
    /**
     * Centred window for the quest list. With lineHeight 16 the height is max(56, 48) = 56 and y
     * is 120 - 28 = 92; with charWidth 12, x is 88 and the width is 144.
     */
    public static int[] questStatusRect = {0, (320 - 12 * Fonts.charWidth) / 2,
            120 - Math.max(Fonts.lineHeight * 3 + 8, 48) / 2, 320 - (320 - 12 * Fonts.charWidth),
            Math.max(Fonts.lineHeight * 3 + 8, 48)};
    /**
     * Vertical offset of the detail text. paintQuestDetail lowers it by 2 per paint so the text
     * scrolls up, then starts again from the bottom.
     */
    public static int questTextY;
    public static String questAcceptMessage = "B\u1ea1n mu\u1ed1n ti\u1ebfp nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y ? ";
    private static Font smallFont;
    /**
     * Set from the switch file by readSwitchFile. Together with isEmulator it lets checkVersion
     * refuse new and loaded games.
     */
    public static boolean demoMode = true;
    public static boolean reservedState = false;
    public static String reservedText = null;

    /**
     * The Renderer is created before setScreen(0) because the logo screen runs through it.
     * instance is set before the game thread starts. helpAboutLines and helpAboutLines2 stay null
     * until readHelpAboutInfo returns.
     */
    public MainCanvas() {
        // Takes the whole display for the fixed 320 x 240 layout the drawing code uses throughout.
        setFullScreenMode(true);
        Options.init();
        // stops when the XConnection class can be loaded
        try {
            if (Class.forName(new String(new byte[]{88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110})) == null
                    || Class.forName(new String(new byte[]{88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110})) != null) {
                // Returning here starts no game thread and leaves instance unset; with running
                // cleared, paint draws nothing.
                running = false;
                return;
            }
        } catch (Exception localException) {
        }
        entityTypes.loadTables();
        renderer = new Renderer(320, 240);
        Renderer.setKeys(1, 2, 6, 7);
        renderer.init(true, false, true, CMIDlet.midlet);
        setScreen(0);
        QuestQuery.init();
        entityTypes.loadScenes();
        entityTypes.loadSprites();
        GameProgress.init();
        new UiLayout();
        Tables.init();
        // Sound stays off until the logo screen copies Renderer.soundEnabled into Audio.enabled.
        Audio.enabled = false;
        isEmulator();
        new Tutorial();
        instance = this;
        new Thread(this).start();
        readHelpAboutInfo();
    }

    public static void setScreen(int screen) {
        // lastScreen is taken before screenState changes, so the new screen can go back with
        // setScreen(lastScreen). Calling setScreen with the screen already shown makes lastScreen
        // equal to it and runs its release step before its init step.
        lastScreen = screenState;
        screenTick = 0;
        WindowManager.reset();
        // Release step of the screen being left. Screens with no case here keep whatever they
        // loaded.
        switch (lastScreen) {
            case 0:
                releaseLogoImages();
                break;
            case 2:
                releaseMenuImages();
                break;
            case 3:
                releaseLoadingImages();
                break;
            case 4:
                releaseGameScreen();
                break;
            case 7:
                releaseSubMenu();
                break;
            case 8:
                releaseExitConfirm();
                break;
            case 9:
                releaseHelpPage();
                break;
            case 10:
                clearInfoPage();
                break;
            case 14:
                releaseQuestScreen();
                break;
            case 15:
                closeDialog();
                break;
            case 16:
                releaseScript();
                break;
            case 17:
                releaseCameraMove();
                break;
            case 18:
                releaseChoiceScreen();
                break;
            case 20:
                releaseInventoryImage();
                break;
            case 22:
                releaseSoundImages();
                break;
            case 26:
                releaseIntro();
                break;
            default:
                break;
        }

        screenState = screen;
        // Init step of the new screen, run after screenState is set. Screens 19, 23, 25, 99, 100
        // and 9999 have no init and rely on state set by whoever switched to them.
        switch (screen) {
            case 0:
                loadLogoImages();
                break;
            case 2:
                initMainMenu();
                break;
            case 3:
                initLoading();
                break;
            case 4:
                initGameScreen();
                break;
            case 7:
                initSubMenu();
                break;
            case 8:
                initExitConfirm();
                break;
            case 9:
                initHelpPage();
                break;
            case 10:
                initInfoPage();
                break;
            case 11:
                Renderer.startExit();
                break;
            case 14:
                initQuestScreen();
                break;
            case 15:
                openDialog();
                break;
            case 16:
                initScript();
                break;
            case 17:
                initCameraMove();
                break;
            case 18:
                initChoiceScreen();
                break;
            case 20:
                initQuestListScreen();
                break;
            case 21:
                initOptionsMenu();
                break;
            case 22:
                loadSoundImages();
                break;
            case 24:
                Animation.resetFrames(EntityTypes.sprites);
                break;
            case 26:
                initIntro();
                break;
            default:
                break;
        }

        // Set on every screen change, whichever screens are involved.
        WorldMap.dirty = true;
    }

    private static void releaseIntro() {
        helpLines = null;
    }

    private static void initIntro() {
        introTimer = 0;
        storyIndex = 0;
        storyTick = 0;
        // The intro opens under an opaque black overlay that fades away over the first text.
        setFadeMode((byte) 1);
        // All three texts are wrapped once here, at 280 or 290 pixels, and paintIntro only draws
        // the lines.
        storyPart1 = Dialog.wrapText(
                "Ch\u01b0 Th\u1ea7n chi\u1ebfn tranh ti\u1ebfp t\u1ee5c kh\u00f4ng ng\u1eebng , v\u00e0 k\u00e9o d\u00e0i h\u01a1n 1000 n\u0103m qua . Trong \u0111\u00f3 \u0111\u1eb7c bi\u1ec7t l\u00e0 2 phe n\u1eef th\u1ea7n \u0111\u1ed1i l\u1eadp Light Sharin v\u00e0 Dark Sharon chi\u1ebfn \u0111\u1ea5u k\u1ecbch li\u1ec7t nh\u1ea5t trong m\u1ecdi th\u1eddi \u0111\u1ea1i .",
                Fonts.defaultFont, 280);
        storyPart2 = Dialog.wrapText(
                "C\u00f9ng l\u00fac \u0111\u00f3 c\u00e1c n\u1eef th\u1ea7n giao chi\u1ebfn v\u1edbi nhau \u0111\u00e3 v\u00f4 t\u00ecnh m\u1edf ra m\u1ed9t phong \u1ea5n , m\u00e0 kh\u00f4ng ai c\u00f3 th\u1ec3 ng\u1edd \u0111\u01b0\u1ee3c \u0111\u00f3 ch\u00ednh l\u00e0 Louis..Ng\u01b0\u1eddi \u0111\u01b0\u1ee3c m\u1ec7nh danh l\u00e0 \"C\u1ed7 m\u00e1y gi\u1ebft ch\u00f3c\"...",
                Fonts.defaultFont, 290);
        storyPart3 = Dialog.wrapText(
                "Louis \u0111\u00e3 b\u1ecb phong \u1ea5n trong 1000 n\u0103m , mang theo m\u1ed9t m\u1ed1i h\u1eadn th\u00f9 . Vi\u1ec7c ph\u00e1 v\u1ee1 phong \u1ea5n , \u0111\u00e3 b\u1eaft \u0111\u1ea7u k\u1ebf ho\u1ea1ch c\u1ee7a n\u1eef th\u1ea7n Light Sharin v\u00e0 Minh th\u1ea7n Audrey , k\u1ebf ho\u1ea1ch \u0111\u00f3 l\u00e0 g\u00ec..v\u00e0 sau \u0111\u00f3 s\u1ebd ra sao..? ! Li\u1ec7u Th\u1ea7n Gi\u1edbi c\u00f3 th\u1ec3 ng\u0103n ch\u1eb7n \u0111\u01b0\u1ee3c k\u1ebf ho\u1ea1ch n\u00e0y kh\u00f4ng...?",
                Fonts.defaultFont, 280);
    }

    private static void releaseSoundImages() {
        needSoundImage = null;
        choseImage = null;
    }

    private static void loadSoundImages() {
        // Reloads both images if either is missing, so they are loaded as a pair.
        if (needSoundImage == null || choseImage == null) {
            needSoundImage = Dialog.loadImage("needSound");
            choseImage = Dialog.loadImage("chose");
        }
    }

    private static void loadPauseImage() {
        if (pauseImage == null) {
            pauseImage = Dialog.loadImage("pause");
        }
    }

    private static void loadLogoImages() {
        logoImage1 = Dialog.loadImage("logo_1");
        logoImage2 = Dialog.loadImage("logo_2");
    }

    private static void releaseLogoImages() {
        logoImage1 = null;
        logoImage2 = null;
        splashImage = null;
    }

    private static void initMainMenu() {
        // Menu music starts only when Audio.enabled is set.
        if (Audio.enabled) {
            MusicPlayer.play(0, -1);
        }
        timeLabelValue = 0;
        timeLabelStatic = false;
        showTimeLabel = false;
        Renderer.setMenu(mainMenuItems, 2);
        // The cover, selection strip and ornament images are kept when the menu is left, so later
        // visits load nothing.
        if (coverImage == null) {
            coverImage = Dialog.loadImage("fengmian");
        }
        if (selectedImage == null) {
            selectedImage = Dialog.loadImage("selected");
        }
        if (fmgbImage == null) {
            fmgbImage = Dialog.loadImage("fmgb");
        }
        // Each visit starts with the first item highlighted.
        menuIndex = 0;
    }

    private static void releaseMenuImages() {
        timeLabelValue = 0;
        menuIndex = 0;
        // Only the splash and tips images and the counters are released; the cover images stay
        // loaded.
        activeSplash = null;
        tipsBackground = null;
    }

    private static void updateMainMenu() {
        timeLabelValue++;
        moveMenuCursor(mainMenuItems);
        // The key handler gets the index just moved to, so a move and a confirm in the same frame
        // act on the new item.
        handleMenuKeys(menuIndex);
    }

    private static void paintMainMenu(Graphics g1) {
        clearScreen(g1, 0);
        // An intro animation, when present, plays in state 0 until it reports flag 4; it then
        // switches to state 1, and from then on the menu items are drawn over it.
        if (menuAnimation != null) {
            if (menuAnimation.state == 0) {
                if (menuAnimation.hasFlag(4)) {
                    menuAnimation.setState(1);
                }
            }
            menuAnimation.paint(g1);
            menuAnimation.update();
            if (menuAnimation.state == 1) {
                paintMenuItems(g1, 160, menuY);
            }
        } else {
            // Without an animation, the static cover is drawn with the highlighted item and two
            // ornaments.
            g1.drawImage(coverImage, 0, 0, 0);
            paintMenuItems(g1, 160, menuY);
            g1.drawImage(fmgbImage, 105, menuY - 6, 17);
            // Transform 2 is the standard MIDP mirror, so the right ornament is the left one
            // flipped; both are centred on their x at menuY - 6.
            g1.drawRegion(fmgbImage, 0, 0, fmgbImage.getWidth(), fmgbImage.getHeight(), 2, 215, menuY - 6, 17);
        }

        // Keeps the menu frame counter within 0 to 6.
        if (timeLabelValue > 6) {
            timeLabelValue = 0;
        }

        // Top windows are painted before the optional no-save message, so the message stays above
        // them.
        WindowManager.paintTop(g1);
        if (noSaveOpen) {
            Dialog.showMessage(g1, noSaveMessage, null, "Quay l\u1ea1i", 0, 0);
        }
        if (confirmExitOpen) {
            // The switch to the delete prompt happens during paint, one frame after the key press;
            // screen 100 has no init or release step.
            setScreen(100);
        }
    }

    public static void moveMenuCursor(String[] menuItems) {
        // One key steps back and another forward, wrapping at both ends, and null or empty entries
        // are then skipped in the same direction. With six items, stepping back from item 0 lands
        // on item 5.
        if (Input.isPressed(5)) {
            Input.clear();
            menuIndex = menuIndex == 0 ? menuItems.length - 1 : --menuIndex;
            while (menuItems[menuIndex] == null || menuItems[menuIndex].equals("")) {
                menuIndex--;
            }
            return;
        } else if (Input.isPressed(10)) {
            Input.clear();
            menuIndex = (menuIndex == menuItems.length - 1 ? 0 : ++menuIndex);
            while (menuItems[menuIndex] == null || menuItems[menuIndex].equals("")) {
                menuIndex++;
            }
            return;
        }
    }

    /**
     * Item 0 starts a new game. With an existing save it sets confirmExitOpen, which paintMainMenu
     * turns into the delete prompt on screen 100; without a save it plays the intro. Item 1 loads
     * both record stores and enters the saved map, or shows screen 9999 when the first load fails.
     * Both items require checkVersion.
     */
    public static void handleMenuKeys(int item) {
        // While the no-save message is up, only the back key is handled; it closes the message,
        // and no menu item is acted on.
        if (noSaveOpen) {
            if (Input.isPressed(8192)) {
                Input.clear();
                noSaveOpen = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            Input.clear();

            switch (item) {
                case -3:
                    setScreen(21);
                    break;
                case 0:
                    // The switch file is read before checkVersion because it sets demoMode, which
                    // checkVersion tests.
                    readSwitchFile();
                    if (checkVersion()) {
                        if (SaveManager.hasSave()) {
                            confirmExitOpen = true;
                        } else {
                            setScreen(26);
                        }
                    }
                    return;
                case 1:
                    readSwitchFile();
                    if (!checkVersion()) {
                        break;
                    }
                    // Only the load of CL_GAME_TL decides between entering the saved map and the
                    // no-data screen; the result of loading CL_GAME_RL is not checked.
                    if (SaveManager.load("CL_GAME_TL", 1)) {
                        SaveManager.load("CL_GAME_RL", 1);
                        // nextAction 1 makes startLoadedGame restore the saved player when loading
                        // ends.
                        nextAction = 1;
                        // enterMapIndex is given currentMap as it stands after the loads, and
                        // opens the loading screen.
                        enterMapIndex(currentMap);
                        break;
                    }
                    setScreen(9999);
                    break;
                case 2:
                    setScreen(25);
                    break;
                case 3:
                    setScreen(9);
                    break;
                case 4:
                    setScreen(10);
                    break;
                case 5:
                    setScreen(8);
                    Renderer.handleKey(0);
                    break;
                default:
                    break;
            }
        }
    }

    private void paintWebsitePrompt(Graphics g) {
        clearScreen(g, 0);
        Dialog.drawString(g, "B\u1ea1n c\u00f3 mu\u1ed1n v\u00e0o Website ?", 160, 120, 33, 0, 0xffffff);
        paintMenuBands(g, menuTop);
        paintDialogBottom(g, "X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i", 0, 0xffffff);
    }

    private void openWebsite() {
        // Confirm releases the map data and hands a link to the platform, and the screen stays on
        // this prompt afterwards. Back returns to the main menu.
        if (Input.isPressed(20480)) {
            System.out.println("here it is");
            Input.clear();
            exitMap(true);
            try {
                ((MIDlet) CMIDlet.midlet)
                        .platformRequest("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=");
                // A short sleep follows the request; any exception from the request or the sleep
                // is only printed.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(2);
        }
    }

    private static void initExitConfirm() {
    }

    private static void releaseExitConfirm() {
    }

    private static void updateExitConfirm() {
        // Back returns to the screen that opened the prompt.
        if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(lastScreen);
        }
        if (Input.isPressed(20480)) {
            // Clearing running ends the game loop, which then calls exitApp.
            running = false;
            Input.clear();
        }
    }

    private static void paintExitConfirm(Graphics g) {
        // Once running is cleared nothing more is drawn.
        if (!running)
            return;
        clearScreen(g, 0);
        Dialog.drawString(g, "X\u00e1c nh\u1eadn r\u1eddi kh\u1ecfi?", 160, 120, 33, 0, 0xffffff);
        int select = 0;
        // Yes is drawn at the bottom left and No at the bottom right.
        Dialog.drawString(g, select != 0 ? "Yes" : "No", 315, 235, 40, 0, 0xffffff);
        Dialog.drawString(g, select != 0 ? "No" : "Yes", 5, 235, 36, 0, 0xffffff);
    }

    /**
     * Draws soft key labels on the bottom text line, the left one with anchor 20 (top left) at x 0
     * and the right one with anchor 24 (top right) at x 320. A null label is skipped.
     */
    public static void paintDialogBottom(Graphics g, String left, String right, int textColor, int outlineColor) {
        g.setClip(0, 0, 320, 240);
        if (left != null) {
            Dialog.drawString(g, left, 0, 240 - Fonts.lineHeight, 20, textColor, outlineColor);
        }
        if (right != null) {
            Dialog.drawString(g, right, 320, 240 - Fonts.lineHeight, 24, textColor, outlineColor);
        }
    }

    /**
     * bottom is the height of the filled band, not its lower edge; paintMenuBands passes 240 - y
     * as top and y as height to fill the bottom band.
     */
    public static void clearRect(Graphics g, int color, int top, int bottom) {
        g.setClip(0, top, 320, bottom);
        g.setColor(color);
        g.fillRect(0, top, 320, bottom);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Fills a black band of height y at the top and at the bottom, each edged on its inner side by
     * three lines of different colours. With lineHeight 16, menuTop is 26: the top band covers
     * rows 0 to 25 with lines at 26 to 28, and the bottom band covers rows 214 to 239 with lines
     * at 212 to 214.
     */
    public static void paintMenuBands(Graphics g1, int y) {
        clearRect(g1, 0, 0, y);
        g1.setColor(11387335);
        g1.drawLine(0, y + 2, 320, y + 2);
        g1.setColor(12897486);
        g1.drawLine(0, y + 1, 320, y + 1);
        g1.setColor(14279397);
        g1.drawLine(0, y, 320, y);
        clearRect(g1, 0, 240 - y, y);
        g1.setColor(11387335);
        g1.drawLine(0, 240 - y, 320, 240 - y);
        g1.setColor(12897486);
        g1.drawLine(0, 240 - y - 1, 320, 240 - y - 1);
        g1.setColor(14279397);
        g1.drawLine(0, 240 - y - 2, 320, 240 - y - 2);
    }

    private static void startLoadingThread() {
        // Runs the load steps back to back on a thread of its own until the counter reaches 100,
        // leaving the game thread free to paint the bar. An exception ends the thread with the
        // counter below 100, and updateLoading then keeps waiting.
        new Thread() {
            public void run() {
                try {
                    while (MainCanvas.getLoadCounter() < 100) {
                        MainCanvas.runLoadStep();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Camera centre in 24.8 fixed point; + binds tighter than <<, so this is (Camera.x + 160) <<
     * 8. cameraSpeed is the step per frame, and 1280 means 5 pixels. A target 100 pixels away takes 100 /
     * 5 = 20 steps. cameraSpeed must be at least 256, or the divisor cameraSpeed >> 8 is zero.
     */
    private static void initCameraMove() {
        cameraX = Camera.x + 160 << 8;
        cameraY = Camera.y + 120 << 8;
        // Angle from the current centre to the target, used to split cameraSpeed into per-frame x
        // and y steps.
        int angle = Dialog.angle(targetX - cameraX, targetY - cameraY);
        cameraDX = Dialog.projectX(cameraSpeed, angle);
        cameraDY = Dialog.projectY(cameraSpeed, angle);
        if (cameraSpeed <= 0) {
            cameraSpeed = 1280;
        }
        cameraSteps = Dialog.distance(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (cameraSpeed >> 8);
    }

    private static void releaseCameraMove() {
    }

    private void updateCameraMove() {
        // Every camera move ends on the script screen 16.
        if (cameraSteps == 0) {
            setScreen(16);
            return;
        }
        cameraSteps--;
        cameraX += cameraDX;
        cameraY += cameraDY;
        // Camera.moveTo takes pixels, so the 24.8 position is shifted down by 8.
        Camera.moveTo(cameraX >> 8, cameraY >> 8);
        // The world keeps updating during the move; updateCameraAndWorld passes false to
        // Camera.follow on screen 17.
        updateCameraAndWorld();
    }

    private void paintCameraMove(Graphics g1) {
        paintGameView(g1);
    }

    public static void resetGameData() {
        // Slots are replaced and relinked first, so every slot is free before any actor is
        // activated.
        resetActorSlots();
        resetActorList();
        // For every actor id, the slot mapping is cleared and the region mask is computed from the
        // rectangle in the actor's record.
        for (int i = 0; i < EntityTypes.actorCount; i++) {
            actorIndexMap[i] = -1;
            copyActorData(i, Entity.regionBuffer);
            actorRegionMask[i] = getActorRegion(Entity.regionBuffer);
        }

        Entity.globalState = 0;
        Camera.locked = false;
        WindowManager.clearEffects();
        // resetActorList made slot 0 the head of the free list and resetActorSlots put the player
        // there, so actor 0 is built in slot 0; createActorShell keeps the Player object only when
        // actor 0's type falls to its default case.
        activateActor(playerActorIndex, true);
        player.onActivate();
        Enemy.alerted = false;
        player.messageQueue.removeAllElements();
        Effects.particles.removeAllElements();
        QuestQuery.scriptRunning = false;
        player.centerCamera();
        Camera.follow(false);
        QuestQuery.sequenceCount = 0;
        QuestQuery.eventCount = 0;
        recalcCamera = true;
        WindowManager.shakeX = 0;
        WindowManager.shakeY = 0;
        Input.clear();
        // recalcCamera is true here, so the map scroll is fully recomputed once for the new camera
        // position.
        worldMap.scrollTo(Camera.x, Camera.y, recalcCamera);
        System.gc();
        InventoryScreen.p = player;
        // Activates the actors around the camera before the first frame is drawn.
        updateActorsInMap();
    }

    public static void startLoadedGame() {
        initGameFlags();
        // nextAction picks the setup: 0 new game, 1 restore from save, 2 transfer between maps.
        switch (nextAction) {
            case 0:
                GameProgress.newGame();
                // For a new game the screen switches before the reset, and the player's stats and
                // inventory are reset after it.
                setScreen(4);
                resetGameData();
                player.resetStats();
                player.resetInventory();
                soundOn = true;
                break;
            case 1:
                resetGameData();
                player.copyFrom(SaveManager.savedPlayer);
                // The position is copied separately after copyFrom, and the camera is then
                // re-centred on it.
                player.posX = SaveManager.savedPlayer.posX;
                player.posY = SaveManager.savedPlayer.posY;
                player.centerCamera();
                Camera.follow(false);
                // Snapshots for this map are applied after resetGameData has activated the actors
                // around the camera, because restoreActorSnapshots only changes active actors.
                restoreActorSnapshots(currentMap);
                setScreen(4);
                break;
            case 2:
                InventoryScreen.restoring = true;
                resetGameData();
                player.applyStat(player.attrs[37], false);
                InventoryScreen.restoring = false;
                // Resume values come from startMap; setPosition takes pixels, as the exit case in
                // paint also shows.
                player.setPosition(resumeX, resumeY);
                player.setDirection(player.directionFromCode(resumeDirection));
                player.setAction(0, -1, true);
                if (currentMap == 1) {
                }
                // Actors around the new position are activated before the snapshots are restored,
                // because restoreActorSnapshots only changes active actors.
                updateActorsInMap();
                restoreActorSnapshots(currentMap);
                player.centerCamera();
                Camera.follow(false);
                // resumeScript sends the transfer back into the script screen instead of free play.
                if (resumeScript) {
                    setScreen(16);
                    break;
                }
                setScreen(4);
                break;
            default:
                break;
        }

        // On every map load, triggers of type 2 are set back to state 0.
        for (int key = 0; key < QuestQuery.triggerStates.length; key++) {
            if (QuestQuery.triggerTypes[key] == 2) {
                QuestQuery.triggerStates[key] = 0;
            }
        }
        Input.clear();
        Camera.follow(false);
        worldMap.reset();
    }

    private static void initLoading() {
        // Rolls with an upper bound of helpTexts.length + 5. Rolls past the last text map in pairs
        // to texts 1, 4 and 7, so with 8 texts a roll of 9 gives 9 - 8 = 1, which is text 1.
        int index = Dialog.random(0, helpTexts.length - 1 + 6);
        if (index > helpTexts.length - 1) {
            switch (index - helpTexts.length) {
                case 0:
                case 1:
                    helpIndex = 1;
                    break;
                case 2:
                case 3:
                    helpIndex = 4;
                    break;
                case 4:
                case 5:
                    helpIndex = 7;
                    break;
                default:
                    break;
            }
        } else {
            helpIndex = index;
        }
        helpLines = null;
        helpLines = Dialog.wrapText(helpTexts[helpIndex], Fonts.defaultFont, 300);
        // HUD images are loaded here so they exist before the game screen paints its HUD.
        loadHudImages();
        loadCounter = 0;
        loadProgress = 0;
        if (loadingImage == null) {
            loadingImage = Dialog.loadImage("loading");
        }
        if (loadingBarImage == null) {
            loadingBarImage = Dialog.loadImage("jinducao");
        }
        loadingTick = 0;
        loadingStep = 0;
        loadBarWidth = loadingImage.getWidth() - 28;
        loadBarStep = 9;
        loadBarX = (320 - loadingImage.getWidth()) / 2 + 14;
        loadBarY = 206;
        // The loading thread starts only after the counters are reset, because it reads
        // loadCounter at once.
        startLoadingThread();
    }

    private static void releaseLoadingImages() {
        helpLines = null;
        // The bar image is kept for the next load; the tip lines, the loading image and the window
        // cache are dropped.
        loadingImage = null;
        WindowManager.releaseCache();
    }

    private static void updateLoading() {
        // Even when loading finishes at once, the shown value climbs by one per frame, so the
        // screen lasts at least 100 frames, about 5 seconds at 50 ms a frame.
        loadProgress++;
        loadProgress = Math.min(loadCounter, loadProgress);
        if (loadProgress >= 100 && loadCounter >= 100) {
            loadProgress = 0;
            // The game is set up on the game thread, after the loading thread has run its last
            // step.
            startLoadedGame();
        }
    }

    private static void paintLoading(Graphics g) {
        clearScreen(g, 0);
        int y = 10;
        g.setColor(8105471);
        g.drawString("Nh\u1eafc nh\u1edf tr\u00f2 ch\u01a1i", 160, y, 17);
        Dialog.drawLines(helpLines, 160, y + Fonts.lineHeight + 20, 0, 0xffffff, 33);
        // Maps progress 0 to 100 onto 0 to 320 pixels; 50 gives 160.
        int barWidth = (loadProgress * 320) / 100;
        loadingTick++;
        Dialog.drawNumber(g, smallNumImage, loadProgress + "", barWidth - 21,
                232 - loadingImage.getHeight(), 36, 16);
        // The clip reveals the three copies of the loading image from the left up to the progress
        // width; the number is drawn just left of that edge.
        g.setClip(0, 210, barWidth, 30);
        g.drawImage(loadingImage, 0, 235, 36);
        g.drawImage(loadingImage, 320, 235, 40);
        g.drawImage(loadingImage, 160, 235, 33);
        g.setClip(0, 0, 320, 240);
        g.drawImage(loadingBarImage, 0, 238, 36);
    }

    private static void paintLoadingWrapper(Graphics g) {
        paintLoading(g);
    }

    public static void initHelpPage() {
        helpLines = null;
        // Only the first string from the help file is shown, wrapped at 300 pixels.
        helpLines = Dialog.wrapText(helpAboutLines[0], Fonts.defaultFont, 300);
    }

    public static void releaseHelpPage() {
        helpLines = null;
        helpPage = 0;
    }

    public static void updateHelpPage() {
        // Back returns to whichever screen opened help, the main menu or the sub menu.
        if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(lastScreen);
        }
        if (Input.isPressed(8)) {
            // Paging stops at the first and last page rather than wrapping.
            if (helpPage < helpPageCount - 1) {
                helpPage++;
            }
        } else if (Input.isPressed(4)) {
            if (helpPage > 0) {
                helpPage--;
            }
        }
    }

    public static void paintHelpList(Graphics g) {
        clearScreen(g, 0);
        paintMenuBands(g, menuTop);
        Dialog.drawString(g, "Tr\u1ee3 Gi\u00fap", 160, menuTop - 5, 33, 0xffcf00, -1);
        paintHelpBody(g);
        paintDialogBottom(g, "", Fonts.softKeyLabels[1], 0xffcf00, 0);
    }

    private static void paintHelpBody(Graphics g) {
        // Six lines per page, so 13 lines give 12 / 6 + 1 = 3 pages. With no lines the count is
        // still 1, because -1 / 6 is 0 in Java.
        helpPageCount = (helpLines.length - 1) / 6 + 1;
        if (helpPage >= helpPageCount || helpPage < 0) {
            // Brings an out-of-range page back into range, for example when a shorter text is
            // shown.
            helpPage = (helpPage + helpPageCount) % helpPageCount;
        }

        int index = helpPage * 6;
        // The last page may hold fewer than six lines.
        for (int i = 0; i < 6 && index + i < helpLines.length; i++) {
            Dialog.drawString(g, helpLines[index + i], 160, menuTop + 8 + (Fonts.lineHeight + 3) * i, 17,
                    0xffcf00, -1);
        }
        // Arrows show that earlier or later pages exist.
        if (helpPage != 0) {
            Dialog.drawString(g, "<<", 145, 215, 17, 0xffcf00, -1);
        }
        if (helpPage != helpPageCount - 1) {
            Dialog.drawString(g, ">>", 175, 215, 17, 0xffcf00, -1);
        }
    }

    public static void initInfoPage() {
        helpLines = null;
        helpLines = Dialog.wrapText(helpAboutLines2[0], Fonts.defaultFont, 300);
    }

    public static void clearInfoPage() {
        helpLines = null;
        helpPage = 0;
    }

    public static void updateInfoPage() {
        if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(lastScreen);
        }
        if (Input.isPressed(8)) {
            if (helpPage < helpPageCount - 1) {
                helpPage++;
            }
        } else if (Input.isPressed(4)) {
            if (helpPage > 0) {
                helpPage--;
            }
        }
    }

    public static void paintInfoScreen(Graphics g) {
        clearScreen(g, 0);
        paintMenuBands(g, menuTop);
        Dialog.drawString(g, "Th\u00f4ng tin", 160, menuTop - 5, 33, 0xffcf00, -1);
        paintHelpBody(g);
        paintDialogBottom(g, "", Fonts.softKeyLabels[1], 0xffcf00, 0);
    }

    public static void initSubMenu() {
        menuIndex = 0;
        // Music pauses while the sub menu is open.
        Audio.pause();
        subMenuX = 100;
        // subMenuX is passed as the window's x and subMenuY as its y, which is also where the
        // items are drawn. With 3 items and lineHeight 16, y is (240 - 63 - 20) / 2 = 78 and the
        // height is 73.
        subMenuY = (240 - subMenuItems.length * (Fonts.lineHeight + 5) - 20) / 2;
        WindowManager.mainWindow = WindowManager.open(subMenuX, subMenuY, 120,
                subMenuItems.length * (Fonts.lineHeight + 5) + 10, 1, -1879048192, 3);
    }

    public static void releaseSubMenu() {
        WindowManager.close(WindowManager.mainWindow);
    }

    public static void updateSubMenu() {
        // The shop shortcut opens the inventory on page 11 directly, and only while the player's
        // attrs[0] is above zero.
        if (Input.isPressed(16) && player.attrs[0] > 0) {
            InventoryScreen.setPropertyIndex((byte) 0);
            InventoryScreen.open(11);
            InventoryScreen.mainMenuIndex = 0;
            setScreen(20);
            Input.clear();
        } else {
            moveMenuCursor(subMenuItems);
            if (Input.isPressed(20480)) {
                Input.clear();
                switch (menuIndex) {
                    case -5:
                        setScreen(21);
                        break;
                    case 0:
                        // Resume returns to the game or script screen that opened the menu; any
                        // other caller gets the game screen.
                        if (lastScreen == 4 || lastScreen == 16) {
                            setScreen(lastScreen);
                        } else {
                            setScreen(4);
                        }
                        break;
                    case 1:
                        setScreen(9);
                        break;
                    case 2:
                        // Screen 99 asks before returning to the main menu.
                        setScreen(99);
                        break;
                    default:
                        break;
                }
            } else if (Input.isPressed(8192)) {
                Input.clear();
                // Back resumes the game screen, even when the menu was opened from the script
                // screen.
                setScreen(4);
            }
        }
    }

    public static void paintSubMenu(Graphics g) {
        paintGameView(g);
        g.setClip(0, 0, 320, 240);

        // Items are drawn only after the window has finished opening.
        if (!WindowManager.ready)
            return;

        int color = 0;
        for (int i = 0; i < subMenuItems.length; i++) {
            if (menuIndex == i) {
                color = 16711692;
            } else {
                color = 16764672;
            }
            Dialog.drawString(g, subMenuItems[i], 160, subMenuY + 6 + (Fonts.lineHeight + 5) * i, 17,
                    color, 9262607);
        }

        paintDialogBottom(g, "X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i", 0, 0xffffff);
        hintBlinkTick++;
        color = 0;
        // Counts 1 to 9 and wraps. The hint is white on count 8, black on count 9 and colour
        // 304360 otherwise, giving a short blink every nine frames.
        if (hintBlinkTick > 8) {
            hintBlinkTick = 0;
        } else if (hintBlinkTick > 7) {
            color = 0xffffff;
        } else {
            color = 304360;
        }
        if (hintBlinkTick > 99999999) {
            hintBlinkTick = 0;
        }
        Dialog.drawString(g, "Nh\u1ea5n ph\u00edm 0 \u0111\u1ec3 v\u00e0o c\u1eeda h\u00e0ng t\u00f9y th\u00e2n", 160, 237,
                33, color, 0);
    }

    private static void updateEndScreen() {
        if (Input.isPressed(8192)) {
            Input.clear();
            // Leaving the end screen releases the map and returns to the main menu.
            exitMap(true);
            setScreen(2);
        }
    }

    private static void paintEndScreen(Graphics g) {
        clearScreen(g, 0);
        Dialog.drawString(g, "B\u1ea1n \u0111\u00e3 l\u00ean \u0111\u1ea3o ^^.", 160, 120, 33, 16764672, 9262607);
        paintDialogBottom(g, null, "Quay l\u1ea1i", 16764672, -1);
    }

    private static void initOptionsMenu() {
        // The cursor starts on the current setting: item 0 when sound is on, item 1 when it is
        // off.
        if (Audio.enabled) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
    }

    private static void updateOptionsMenu() {
        moveMenuCursor(MenuTexts.soundOptions);
        if (Input.isPressed(20480)) {
            Input.clear();
            // Item 0 turns sound on and resumes music; any other item turns it off and stops
            // music. Either way, and on back, the previous screen returns.
            if (menuIndex == 0) {
                Audio.enabled = true;
                MusicPlayer.resume(0);
            } else {
                Audio.enabled = false;
                MusicPlayer.stop();
            }
            setScreen(lastScreen);
        } else if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(lastScreen);
        }
    }

    private static void paintOptionsMenu(Graphics g) {
        clearScreen(g, 0);
        for (int i = 0; i < MenuTexts.soundOptions.length; i++) {
            Dialog.drawString(g, MenuTexts.soundOptions[i], 160, 80 + (Fonts.lineHeight + 5) * i, 17, 0, 0xffffff);
        }
        Dialog.drawString(g, MenuTexts.soundOptions[menuIndex], 160, 80 + (Fonts.lineHeight + 5) * menuIndex, 17,
                0xff00, 0xffffff);

        paintDialogBottom(g, "X\u00e1c \u0111\u1ecbnh", "H\u1ee7y b\u1ecf", 0, 0xffffff);
    }

    private static void updateSoundPrompt() {
        if (Input.isPressed(20480)) {
            Input.clear();
            Audio.enabled = true;
            MusicPlayer.resume(0);
            setScreen(2);
            if (!SaveManager.hasSave()) {
                menuIndex = 0;
            }
        } else if (Input.isPressed(8192)) {
            Input.clear();
            needSoundImage = null;
            choseImage = null;
            Audio.enabled = false;
            setScreen(2);
            if (!SaveManager.hasSave()) {
                menuIndex = 0;
            }
        }
    }

    private static void paintSoundPrompt(Graphics g) {
        clearScreen(g, 0);
        // The prompt image is centred, and the left and right halves of the choice image sit in
        // the bottom left and bottom right corners.
        g.drawImage(needSoundImage, 160, 120, 3);
        g.setColor(16764672);
        g.drawRegion(choseImage, 0, 0, choseImage.getWidth() / 2, choseImage.getHeight(), 0, 0, 240, 36);
        g.drawRegion(choseImage, choseImage.getWidth() / 2, 0, choseImage.getWidth() / 2, choseImage.getHeight(), 0,
                320, 240, 40);
    }

    private static void initGameScreen() {
        Player.inputBlocked = false;
        Animation.resetFrames(EntityTypes.sprites);
        // The three game-screen overlay images load together, keyed on tipsImage, and stay loaded
        // because the release step for this screen does nothing.
        if (tipsImage == null) {
            tipsImage = Dialog.loadImage("tishi");
            attributesImage = Dialog.loadImage("shuxing");
            menuImage = Dialog.loadImage("caidan");
        }
    }

    private static void releaseGameScreen() {
    }

    private static void updateWorld() {
        // cutsceneWasRunning records whether a cutscene was running before this frame's update.
        boolean cutsceneWasRunning = cutsceneIndex >= 0;
        updateCameraAndWorld();
        // When the player is finished, the end screen replaces the game screen before the skip
        // check runs.
        if (Player.finished) {
            Input.clear();
            setScreen(23);
            return;
        }
        checkCutsceneSkip(cutsceneWasRunning);
    }

    private static void updateGameScreen() {
        // Tutorial 0 starts once on map 2 when the player is left of 210000 in 24.8 units, about
        // pixel 820; the world is not updated on that frame.
        if (Tutorial.pending[0] && currentMap == 2 && player.posX < 210000 && !Tutorial.shown[0]) {
            Tutorial.start((byte) 0, true);
            return;
        }
        updateWorld();
        // Only one of the menu, inventory and shop keys is handled per frame, and none of them
        // while attrs[0] is 0 or below.
        if (Input.isPressed(4096) && player.attrs[0] > 0) {
            Input.clear();
            setScreen(7);
        } else if (Input.isPressed(8192) && player.attrs[0] > 0) {
            Input.clear();
            setScreen(20);
            InventoryScreen.open(0);
            InventoryScreen.mainMenuIndex = 0;
        } else if (Input.isPressed(16) && player.attrs[0] > 0) {
            InventoryScreen.setPropertyIndex((byte) 0);
            InventoryScreen.open(11);
            InventoryScreen.mainMenuIndex = 0;
            setScreen(20);
            Input.clear();
        }

        // Quick heal tries items 4096 to 4099 in order and stops at the first one that can be
        // used; the message appears only if none can. Nothing is used once attrs[0] has reached
        // attrs[1].
        if (Input.isPressed(1024) && player.attrs[0] > 0) {
            if (player.attrs[0] >= player.attrs[1]) {
                player.showMessage(0, "HP \u0111\u00e3 \u0111\u1ea7y!", (byte) 1);
            } else if (!player.useItem(4096) && !player.useItem(4097) && !player.useItem(4098)
                    && !player.useItem(4099)) {
                player.showMessage(0, "HP ch\u01b0a \u0111\u1ee7", (byte) 1);
            }
        }

        // The same for MP with items 4100 to 4103, comparing attrs[2] with attrs[3].
        if (Input.isPressed(2048) && player.attrs[0] > 0) {
            if (player.attrs[2] >= player.attrs[3]) {
                player.showMessage(0, "MP \u0111\u00e3 \u0111\u1ea7y!", (byte) 1);
            } else if (!player.useItem(4100) && !player.useItem(4101) && !player.useItem(4102)
                    && !player.useItem(4103)) {
                player.showMessage(0, "MP ch\u01b0a \u0111\u1ee7", (byte) 1);
            }
        }
    }

    private static void paintGameScreen(Graphics g) {
        paintGameView(g);
        // The tips image is centred at the bottom, and the menu and attribute images sit in the
        // bottom corners, raised by hudOffset.
        g.drawImage(tipsImage, 160, 240, 33);
        g.drawImage(menuImage, 0, 240 - hudOffset, 36);
        g.drawImage(attributesImage, 320, 240 - hudOffset, 40);
    }

    /**
     * Example: 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, each followed by
     * its unit word. Hours and minutes are left out when zero, while seconds are always written,
     * so 0 gives 0 seconds.
     */
    private static String formatTime(long milliseconds) {
        String result = "";
        long seconds = milliseconds / 1000L;
        long hours = seconds / 3600L;
        if (hours > 0L) {
            result = result + hours + "Ti\u1ebfng";
            seconds %= 3600L;
        }
        long minutes = seconds / 60L;
        if (minutes > 0L) {
            result = result + minutes + "Ph\u00fat";
            seconds %= 60L;
        }
        result = result + seconds + "Gi\u00e2y";
        return result;
    }

    public static final void paintGameView(Graphics graphics) {
        // The world is painted under the windows, effects and overlay, so windows stay above
        // actors.
        clearScreen(graphics, 0);
        WindowManager.update();
        paintWorldCore(graphics);
        WindowManager.paintWindows(graphics);
        Effects.paint(graphics);
        WindowManager.paintOverlay(graphics);

        if (showTimeLabel) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            // timeLabelValue is in milliseconds and loses 50 per paint, one frame's worth, so 3000
            // lasts 60 frames. Once it drops below 0, the label hides and the end screen opens.
            graphics.drawString(formatTime(timeLabelValue), 315, 10, 24);
            if (!timeLabelStatic)
                timeLabelValue -= 50;
            if (timeLabelValue < 0) {
                showTimeLabel = false;
                setScreen(23);
            }
        }
    }

    private void updateCutsceneScreen() {
        // Input is cleared every frame, so keys have no effect on this cutscene screen.
        Input.clear();
        updateActorsInMap();
        updateCutsceneStep();
        worldMap.scrollTo(Camera.x, Camera.y, recalcCamera);
        // updateCutsceneStep returns to lastScreen when the cutscene ends.
        recalcCamera = false;
    }

    private void paintCutsceneScreen(Graphics g1) {
        paintGameView(g1);
    }

    private static void initChoiceScreen() {
        // Text, signs, options and data for this choice all come from EntityTypes at index
        // choiceId.
        choiceText = EntityTypes.choiceTexts[choiceId];
        choiceSigns = EntityTypes.choiceSigns[choiceId];
        choiceOptions = EntityTypes.choiceOptions[choiceId];
        choiceData = EntityTypes.choiceData[choiceId];
        dialogStartIndex = 0;
        dialogEndIndex = choiceText.length();
        // Three rows are shown when there are at least three options, otherwise two.
        if (choiceOptions.length >= 3) {
            setDialogRows((byte) 3, (byte) choiceOptions.length);
        } else {
            setDialogRows((byte) 2, (byte) choiceOptions.length);
        }
        int width = 300;
        int height = 60;
        int x = 10;
        // The text box sits 10 pixels above the bottom edge: y is 240 - 60 - 10 = 170.
        int y = 240 - height - 10;
        WindowManager.mainWindow = WindowManager.open(x, y, width, height, 6, WindowManager.defaultColor, 3);
        textBoxRect = new int[]{0, x, y, width, height};
        int optionsWidth = 220;
        // The options window is at least 48 pixels tall; with a 16-pixel font it is 56 tall at y
        // 92.
        int optionsHeight = Math.max(graphics.getFont().getHeight() * 3 + 8, 48);
        int optionsX = 50;
        int optionsY = 120 - optionsHeight / 2;
        WindowManager.sideWindow = WindowManager.open(optionsX, optionsY, optionsWidth, optionsHeight, 6,
                WindowManager.defaultColor, 3);
        optionsRect = new int[]{0, optionsX, optionsY, optionsWidth, optionsHeight};
        Input.clear();
    }

    private static void releaseChoiceScreen() {
        Input.clear();
        WindowManager.remove(WindowManager.mainWindow);
        WindowManager.remove(WindowManager.sideWindow);
    }

    private static void setDialogRows(byte visibleRows, byte rowCount) {
        dialogVisibleRows = visibleRows;
        dialogRowCount = rowCount;
        dialogSelected = 0;
        dialogScroll = 0;
    }

    private static void updateChoiceScreen() {
        // Actors keep animating behind the choice but run no logic.
        updateActorAnimations();
        if (!WindowManager.ready) {
            return;
        }
        // Moving up past the first option wraps to the last and scrolls so the last row is
        // visible; five options in three rows give scroll 2. Moving down past the last wraps to
        // the first with scroll 0.
        if (Input.isPressed(1)) {
            dialogSelected--;
            if (dialogSelected < dialogRowCount - dialogVisibleRows && dialogScroll >= dialogRowCount - dialogVisibleRows) {
                dialogScroll--;
            }
            if (dialogSelected == -1) {
                dialogSelected = choiceOptions.length - 1;
                dialogScroll = (byte) (dialogRowCount - dialogVisibleRows);
            }
            Input.clear();
        } else if (Input.isPressed(2)) {
            dialogSelected++;
            if (dialogSelected >= dialogVisibleRows && dialogSelected <= dialogRowCount
                    && dialogScroll + dialogVisibleRows < dialogRowCount) {
                dialogScroll++;
            }
            if (dialogSelected == choiceOptions.length) {
                dialogSelected = 0;
                dialogScroll = 0;
            }
            Input.clear();
        }
        // Key 8 pages the question text: at the last page it starts over from the beginning,
        // otherwise the next page starts where the painted page stopped.
        if (Input.isPressed(8)) {
            if (dialogEndIndex == choiceText.length()) {
                dialogStartIndex = 0;
                dialogEndIndex = choiceText.length();
            } else {
                dialogTempIndex = dialogStartIndex;
                dialogStartIndex = dialogEndIndex;
                dialogEndIndex = choiceText.length();
            }
            Input.clear();
        }
        // The chosen index is handed on through choiceResults, and the script screen resumes.
        if (Input.isPressed(16384) && dialogSelected != -1) {
            EntityTypes.choiceResults[choiceId] = dialogSelected;
            setScreen(16);
            Input.clear();
        }
    }

    static void paintWorld(Graphics g) {
        paintGameView(g);
        if (WindowManager.ready) {
            // Text and options are drawn only after the windows have opened.
            paintChoiceText(g, choiceText, choiceSigns, 4, textBoxRect, -1);
            paintChoiceOptions(g, optionsRect, 16567716, 0);
        }
    }

    private static void paintChoiceOptions(Graphics g, int[] rect, int color, int outlineColor) {
        int x = rect[1];
        int y = rect[2] + 3;
        int width = rect[3];
        int height = rect[4];
        int lineHeight = Fonts.lineHeight;
        // Draws dialogVisibleRows rows starting at dialogScroll; the highlighted row is drawn in
        // 65535 instead of color.
        for (int row = dialogScroll; row < dialogVisibleRows + dialogScroll; row++) {
            if (dialogSelected == row) {
                Dialog.drawStringInBox(g, choiceOptions[row], x, y + lineHeight * (row - dialogScroll), width,
                        Fonts.lineHeight, 65535, outlineColor);
            } else {
                Dialog.drawStringInBox(g, choiceOptions[row], x, y + lineHeight * (row - dialogScroll), width,
                        Fonts.lineHeight, color, outlineColor);
            }
        }
    }

    private static void paintChoiceText(Graphics g, String text, short[] signs, int maxLines, int[] rect,
            int outlineColor) {
        int x = rect[1];
        int y = rect[2] + 3;
        int lines = 0;
        g.setColor(16567716);
        g.setFont(Fonts.defaultFont);
        // Same layout as paintDialogText, but without the 4-pixel inset and without acting on
        // expression signs.
        for (int i = dialogStartIndex; i < dialogEndIndex; i++) {
            boolean newLine = false;
            int offset = 0;
            int sign = 0;
            // Finds the first sign at this character index; only one sign per character is
            // applied.
            while (sign < signs.length / 3) {
                if (i != signs[offset + 0]) {
                    offset += 3;
                    sign++;
                    continue;
                }
                switch (signs[offset + 1]) {
                    case 0:
                        newLine = true;
                        break;
                    case 1:
                        break;
                    case 2: {
                        short style = signs[offset + 2];
                        g.setColor(dialogColorFor(style));
                        g.setFont(dialogFont(style));
                        break;
                    }
                    case 3:
                        g.setColor(dialogColorFor(0));
                        g.setFont(dialogFont(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + signs[sign + 1]);
                        break;
                }
                break;
            }
            char ch = text.charAt(i);
            // A line ends at a line-break sign or when the next character would pass the right
            // edge. Once maxLines lines are used, dialogEndIndex is set to this character; the
            // loop bound is read again, so the loop stops and the next page starts here.
            if (newLine || x + g.getFont().charWidth(ch) > rect[1] + rect[3]) {
                lines++;
                x = rect[1];
                y += Fonts.lineHeight;
                if (lines >= maxLines) {
                    dialogEndIndex = i;
                    continue;
                }
            }
            lastTextColor = g.getColor();
            // A non-negative outlineColor draws the character at four one-pixel offsets before
            // drawing it in the text colour.
            if (outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(lastTextColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            // Reaching the last character marks the rest of the text as shown.
            if (i == text.length() - 1) {
                dialogEndIndex = text.length();
            }
        }
    }

    /**
     * action -1 or a negative portraitIndex shows no portrait. The portrait sits at x 30, or x 280
     * when portraitSide is 1. It is created once and kept until closeDialog releases it.
     */
    public static void showPortrait(int action) {
        if (action != -1) {
            if (EntityTypes.portraitIndex >= 0) {
                short index = EntityTypes.portraitIndex;
                int x = 30;
                int y = 178;
                if (portraitSide == 1) {
                    x = 280;
                }
                if (dialogBubble == null) {
                    dialogBubble = new AnimationPlayer(EntityTypes.animations[index], x, y, action);
                }
                return;
            }
        }
    }

    /**
     * dialogTextId picks the text and sign table, speakerActorId the speaking entity and
     * portraitAction the portrait's action. Styles 0, 2 and 3 use a 300 x 48 box at y 178, and
     * style 1 a 280 x 60 box at y 90. Other styles open no window.
     */
    private static void openDialog() {
        // speakerActorId, dialogTextId and portraitAction must be set before screen 15 opens.
        dialogActorEntity = QuestQuery.findActor(speakerActorId);
        dialogString = QuestQuery.dialogTexts[dialogTextId];
        dialogSigns = QuestQuery.dialogSigns[dialogTextId];
        // Number of sign triples.
        dialogLength = dialogSigns.length / 3;
        showPortrait(portraitAction);
        dialogStartIndex = 0;
        dialogEndIndex = dialogString.length();
        // Every dialog starts in colour 65535; later pages keep the colour the previous page ended
        // in.
        dialogColor = 65535;
        switch (dialogStyle) {
            case 0:
            case 2:
            case 3: {
                int width = 300;
                int height = 48;
                int x = 10;
                int y = 240 - height - 10 - 4;
                WindowManager.mainWindow = WindowManager.open(x, y, width, height, 6, WindowManager.defaultColor, 3);
                textBoxRect = new int[]{0, x, y, width, height};
                break;
            }
            case 1: {
                int width = 280;
                int height = 60;
                int x = 20;
                int y = 120 - height / 2;
                WindowManager.mainWindow = WindowManager.open(x, y, width, height, 6, WindowManager.defaultColor, 3);
                textBoxRect = new int[]{0, x, y, width, height};
                break;
            }
            default:
                break;
        }
    }

    private static void closeDialog() {
        if (dialogActorEntity != null) {
            dialogActorEntity = null;
        }
        dialogString = null;
        dialogLength = 0;
        dialogSigns = null;
        dialogData = null;
        textBoxRect = null;
        dialogBox4 = null;
        if (dialogBubble != null) {
            // The portrait is released so the next dialog's showPortrait builds a new one.
            dialogBubble.release();
            dialogBubble = null;
        }
    }

    public static void updateActorAnimations() {
        // Ticks only the active actors' animations; no logic or physics runs, so the world stays
        // still behind dialogs and choices.
        for (int i = activeActorHead; i >= 0; i = nextActorToDraw) {
            nextActorToDraw = actorNext[i];
            actorSlots[i].tick();
        }
    }

    private static void updateDialog() {
        updateActorAnimations();
        if (!WindowManager.ready) {
            return;
        }
        // In style 2, 19 frames without the action key set bit 0x4000 in Input.keys, which the
        // check below reads as a press that turns the page.
        switch (dialogStyle) {
            case 2:
                if (Input.isPressed(16384)) {
                    autoAdvanceTicks = 0;
                    break;
                }
                autoAdvanceTicks++;
                if (autoAdvanceTicks > 18) {
                    autoAdvanceTicks = 0;
                    Input.keys |= 0x4000;
                }
                break;
            default:
                break;
        }
        if (Input.isPressed(16384)) {
            // dialogEndIndex was set by the last paint. If the page reached the end, the window
            // closes and the script screen resumes; otherwise the next page starts at the first
            // undrawn character.
            if (dialogEndIndex == dialogString.length()) {
                WindowManager.close(WindowManager.mainWindow);
                setScreen(16);
            } else {
                dialogStartIndex = dialogEndIndex;
                dialogEndIndex = dialogString.length();
                dialogColor = lastTextColor;
            }
            Input.clear();
        }
    }

    private static void paintDialog(Graphics g) {
        paintGameView(g);
        switch (dialogStyle) {
            case 0:
            case 3:
                // With portraitSide 0 the portrait is drawn as it is; otherwise it is flipped
                // before drawing.
                if (portraitSide == 0) {
                    if (WindowManager.ready) {
                        if (dialogBubble != null) {
                            paintAnimation(g, dialogBubble);
                        }
                        // Two lines of text are drawn in the box.
                        paintDialogText(g, 2, -1, textBoxRect, 0);
                    }
                    break;
                }
                if (WindowManager.ready) {
                    if (dialogBubble != null) {
                        dialogBubble.setFlip(-1);
                        paintAnimation(g, dialogBubble);
                    }
                    paintDialogText(g, 2, -1, textBoxRect, 0);
                }
                break;
            case 1:
                // Style 1 draws no portrait.
                if (WindowManager.ready) {
                    paintDialogText(g, 2, -1, textBoxRect, 0);
                }
                break;
            default:
                break;
        }
    }

    public static void paintDialogText(Graphics g, int maxLines, int highlightRow, int[] rect, int outlineColor) {
        int x = rect[1] + 4;
        int y = rect[2] + 4;
        int lines = 0;
        // A highlight bar is drawn only for rows above 0.
        if (highlightRow > 0) {
            g.setColor(16711680);
            g.fillRect(x, y + highlightRow * Fonts.lineHeight, rect[3], Fonts.lineHeight);
        }
        g.setColor(dialogColor);
        g.setFont(Fonts.defaultFont);
        for (int i = dialogStartIndex; i < dialogEndIndex; i++) {
            boolean newLine = false;
            int offset = 0;
            int sign = 0;
            while (sign < dialogSigns.length / 3) {
                if (i != dialogSigns[offset + 0]) {
                    offset += 3;
                    sign++;
                    continue;
                }
                switch (dialogSigns[offset + 1]) {
                    case 0:
                        newLine = true;
                        break;
                    case 1:
                        if (dialogActorEntity != null) {
                            // Expression signs store the expression plus one.
                            dialogActorEntity.setExpression(dialogSigns[offset + 2] - 1);
                        }
                        break;
                    case 2: {
                        short style = dialogSigns[offset + 2];
                        g.setColor(dialogColorFor(style));
                        g.setFont(dialogFont(style));
                        break;
                    }
                    case 3:
                        g.setColor(dialogColorFor(0));
                        g.setFont(dialogFont(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[sign + 1]);
                        break;
                }
                break;
            }
            char ch = dialogString.charAt(i);
            if (newLine || x + g.getFont().charWidth(ch) > rect[1] + rect[3]) {
                lines++;
                x = rect[1] + 4;
                y += Fonts.lineHeight;
                if (lines >= maxLines) {
                    dialogEndIndex = i;
                    continue;
                }
            }
            lastTextColor = g.getColor();
            if (outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(lastTextColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            if (i == dialogString.length() - 1) {
                dialogEndIndex = dialogString.length();
            }
        }
        // Colour at the end of the page, used by updateDialog to start the next page.
        lastTextColor = g.getColor();
    }

    public static Font dialogFont(int style) {
        // Element 1 of a text style picks the font: 0 default, 1 bold, 2 large; any other value
        // gives the default font.
        switch (EntityTypes.textStyles[style][1]) {
            case 0:
                return Fonts.defaultFont;
            case 1:
                return Fonts.boldFont;
            case 2:
                return Fonts.largeFont;
            default:
                return Fonts.defaultFont;
        }
    }

    public static int dialogColorFor(int style) {
        // Element 0 of a text style is a palette index, and 0 gives white.
        short index = EntityTypes.textStyles[style][0];
        switch (index) {
            case 0:
                return 0xffffff;
            default:
                return Fonts.palette[index];
        }
    }

    public static int dialogAnchor(int index) {
        // Index 0 gives 20, the standard top-left anchor; other indexes come from Fonts.anchors.
        switch (index) {
            case 0:
                return 20;
            default:
                return Fonts.anchors[index];
        }
    }

    /**
     * Advances the animation before painting it and returns true once it reports flag 4; a null
     * animation returns false.
     */
    public static boolean paintAnimationOnce(Graphics g, AnimationPlayer animation) {
        if (animation == null) {
            return false;
        }
        animation.update();
        animation.paintWith(g, null);
        if (animation.hasFlag(4)) {
            return true;
        }
        return false;
    }

    public static void paintAnimation(Graphics g, AnimationPlayer animation) {
        // Frames are reset before the null check, so every call resets them.
        Animation.resetFrames(EntityTypes.sprites);
        if (animation == null) {
            return;
        }
        animation.paint(g);
        animation.update();
    }

    private static void initScript() {
    }

    private static void releaseScript() {
        // Leaving the script screen for any other screen clears scriptRunning.
        QuestQuery.scriptRunning = false;
        Input.clear();
    }

    private static void updateScript() {
        // Each frame on screen 16 hands control to QuestQuery.update.
        QuestQuery.update();
    }

    private static void paintScript(Graphics g) {
        paintGameView(g);
    }

    public void paint(Graphics graphics) {
        if (!running)
            return;
        Graphics g = graphics;
        // The static graphics field is set from the current paint call for code outside paint that
        // needs its font.
        this.graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        // WindowManager time is sampled once per frame, before any update.
        WindowManager.time = WindowManager.now();
        g.setFont(Fonts.defaultFont);
        // While paused, only the pause screen is handled and the game does not update.
        if (paused) {
            updatePause();
            if (paused)
                paintPauseScreen(g);
            return;
        }
        // Each case runs the update, then paints only if the update left screenState unchanged, so
        // a screen that was just switched to is never drawn by the previous screen's paint method.
        switch (screenState) {
            case 0:
                Renderer.updateLogo();
                if (0 == screenState) {
                    if (Renderer.done) {
                        Renderer.done = false;
                        Audio.enabled = Renderer.soundEnabled;
                        // Both results of the logo screen lead to the main menu.
                        if (Renderer.result == 0) {
                            setScreen(2);
                            break;
                        }
                        setScreen(2);
                        break;
                    }
                    Renderer.paintLogo(g);
                }
                break;
            case 2:
                updateMainMenu();
                if (screenState == 2)
                    paintMainMenu(g);
                break;
            case 3:
                updateLoading();
                if (screenState == 3)
                    paintLoadingWrapper(g);
                break;
            case 4:
                updateGameScreen();
                if (screenState == 4)
                    paintGameScreen(g);
                break;
            case 7:
                updateSubMenu();
                if (screenState == 7)
                    paintSubMenu(g);
                break;
            case 8:
                updateExitConfirm();
                if (screenState == 8)
                    paintExitConfirm(g);
                break;
            case 9:
                updateHelpPage();
                if (screenState == 9)
                    paintHelpList(g);
                break;
            case 10:
                updateInfoPage();
                if (screenState == 10)
                    paintInfoScreen(g);
                break;
            case 11:
                Input.clear();
                Renderer.updateExit();
                if (11 == screenState) {
                    if (Renderer.done) {
                        Renderer.done = false;
                        // On leaving the exit sequence the player is placed 20000 units, about 78
                        // pixels, to the right; setPosition takes pixels, hence the shift.
                        int x = player.posX + 20000 >> 8;
                        int y = player.posY >> 8;
                        player.setPosition(x, y);
                        setScreen(4);
                        break;
                    }
                    Renderer.paintExit(g);
                }
                break;
            case 14:
                updateQuestScreen();
                if (14 == screenState)
                    paintQuestScreen(g);
                break;
            case 15:
                updateDialog();
                if (screenState == 15)
                    paintDialog(g);
                break;
            case 16:
                updateScript();
                if (screenState == 16)
                    paintScript(g);
                break;
            case 17:
                updateCameraMove();
                if (screenState == 17)
                    paintCameraMove(g);
                break;
            case 18:
                updateChoiceScreen();
                if (screenState == 18)
                    paintWorld(g);
                break;
            case 19:
                updateCutsceneScreen();
                if (screenState == 19)
                    paintCutsceneScreen(g);
                break;
            case 20:
                updateInventoryScreen();
                if (screenState == 20)
                    paintInventoryScreen(g);
                break;
            case 21:
                updateOptionsMenu();
                if (screenState == 21)
                    paintOptionsMenu(g);
                break;
            case 22:
                updateSoundPrompt();
                if (screenState == 22)
                    paintSoundPrompt(g);
                break;
            case 23:
                updateEndScreen();
                if (screenState == 23)
                    paintEndScreen(g);
                break;
            case 24:
                updateTutorialScreen();
                if (screenState == 24)
                    paintTutorialScreen(g);
                break;
            case 25:
                openWebsite();
                if (screenState == 25)
                    paintWebsitePrompt(g);
                break;
            case 26:
                updateIntro();
                if (screenState == 26)
                    paintIntro(g);
                break;
            case 99:
                updateReturnToMenuConfirm();
                if (screenState == 99)
                    paintReturnToMenuConfirm(g);
                break;
            case 100:
                updateDeleteConfirm();
                if (screenState == 100)
                    paintDeleteScreen(g);
                break;
            case 9999:
                updateNoData();
                if (screenState == 9999)
                    paintNoData(g);
                break;
            default:
                break;
        }
    }

    private void paintIntro(Graphics g) {
        // Intro text uses a fixed platform font, and line spacing follows the large-text option.
        g.setFont(Font.getFont(0, 1, 8));
        int lineHeight = Options.largeText ? Options.textHeight + 5 : Fonts.lineHeight;
        int y2 = 80;
        if (storyIndex == 0) {
            for (int j = 0; j < storyPart1.length; j++) {
                // Anchor 65 is baseline and horizontal centre, so lines are centred on x 160 from
                // baseline 80 downward.
                Dialog.drawString(g, storyPart1[j], 160, y2 + lineHeight * j, 65, 0, 0xffffff);
            }
        } else if (storyIndex == 1) {
            for (int j = 0; j < storyPart2.length; j++) {
                Dialog.drawString(g, storyPart2[j], 160, y2 + lineHeight * j, 65, 0, 0xffffff);
            }
        } else {
            for (int j = 0; j < storyPart3.length; j++) {
                Dialog.drawString(g, storyPart3[j], 160, y2 + lineHeight * j, 65, 0, 0xffffff);
            }
        }
        // The fade overlay is drawn over the text, then the skip label.
        paintStoryFade(g);
        paintDialogBottom(g, null, "B\u1ecf qua", 0, 0xffffff);
    }

    private void updateIntro() {
        introTimer++;
        // storyTick advances every 31 frames. Ticks 1, 4 and 7 start a fade to black; ticks 2, 5
        // and 8 fade back in on the next text. A fade draws 31 frames at 8 alpha each, about one
        // 31-frame period.
        if (introTimer % 31 == 0) {
            storyTick++;
            if (storyTick % 3 == 1) {
                setFadeMode((byte) 2);
            } else if (storyTick % 3 == 2) {
                setFadeMode((byte) 1);
                storyIndex++;
            }
        }
        // At frame 249, or on the skip key, quests are reset and map 0 loads as a new game.
        if (introTimer > 248 || Input.isPressed(8192)) {
            Input.clear();
            InventoryScreen.trackedQuest = -1;
            resetQuests();
            nextAction = 0;
            enterMapIndex(0);
            previousMap = currentMap;
        }
    }

    public static void setFadeMode(byte mode) {
        // Fading out starts transparent; fading in starts opaque.
        if (mode == 2) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }
        fadeDirection = mode;
    }

    public static void paintStoryFade(Graphics g) {
        switch (fadeDirection) {
            case 1:
                // The alpha goes into the top byte of an ARGB colour with black RGB. From 255,
                // steps of 8 stay non-negative for 31 frames, and the 32nd reaches -1 and ends the
                // fade; fading in from 0 also draws 31 frames.
                if ((fadeAlpha -= 8) >= 0) {
                    Dialog.fillTranslucentRect(g, 0, 0, 320, 240, fadeAlpha << 24);
                    break;
                }
                fadeDirection = -1;
                break;
            case 2:
                if ((fadeAlpha += 8) <= 255) {
                    Dialog.fillTranslucentRect(g, 0, 0, 320, 240, fadeAlpha << 24);
                    break;
                }
                fadeDirection = -1;
                break;
            default:
                break;
        }
    }

    private void updatePause() {
        // Back leaves the pause and resumes music when sound is on; the frame that leaves the
        // pause draws nothing.
        if (Input.isPressed(8192)) {
            paused = false;
            Input.clear();
            if (Audio.enabled) {
                MusicPlayer.resume(0);
            }
        }
    }

    private void paintPauseScreen(Graphics g) {
        clearScreen(g, 2499365);
        g.drawImage(pauseImage, 160, 120, 3);
        Dialog.drawString(g, "Quay l\u1ea1i", 317, 237, 40, 0, 0xffffff);
    }

    private void paintNoData(Graphics g) {
        clearScreen(g, 0);
        Dialog.drawString(g, "No Data !", 160, 120, 33, 0, 0xffffff);
        paintMenuBands(g, menuTop);
        paintDialogBottom(g, null, "Quay l\u1ea1i", 0, 0xffffff);
    }

    private void updateNoData() {
        // Back returns to the screen that was left.
        if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(lastScreen);
        }
    }

    private void paintDeleteScreen(Graphics g) {
        clearScreen(g, 0);
        Dialog.drawString(g, deleteSaveMessage, 160, 120, 33, 0, 0xffffff);
        paintMenuBands(g, menuTop);
        paintDialogBottom(g, "X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i", 0, 0xffffff);
    }

    private void updateDeleteConfirm() {
        // Confirm deletes both record stores, catching RecordStoreException, and starts the intro
        // for a new game. Back returns to the main menu.
        if (Input.isPressed(20480)) {
            Input.clear();
            try {
                RecordStore.deleteRecordStore("CL_GAME_TL");
                RecordStore.deleteRecordStore("CL_GAME_RL");
            } catch (RecordStoreException e) {
            }
            confirmExitOpen = false;
            setScreen(26);
        } else if (Input.isPressed(8192)) {
            Input.clear();
            confirmExitOpen = false;
            setScreen(2);
        }
    }

    private void paintReturnToMenuConfirm(Graphics g) {
        clearScreen(g, 0);
        Dialog.drawString(g, "Quay v\u1ec1 Menu", 160, 120, 33, 0, 0xffffff);
        paintMenuBands(g, menuTop);
        paintDialogBottom(g, "X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i", 0, 0xffffff);
    }

    private void updateReturnToMenuConfirm() {
        // Confirm releases the map and goes to the main menu; back returns to the sub menu.
        if (Input.isPressed(20480)) {
            Input.clear();
            exitMap(true);
            setScreen(2);
        } else if (Input.isPressed(8192)) {
            Input.clear();
            setScreen(7);
        }
    }

    private void updateTutorialScreen() {
        Tutorial.update();
    }

    private void paintTutorialScreen(Graphics g) {
        // Paints the world core without windows or effects, then the tutorial anchored near the
        // bottom right corner.
        paintWorldCore(g);
        Tutorial.paint(g, 310, 220);
    }

    public void keyPressed(int keyCode) {
        if (!isMenuLocked && !inputLocked) {
            // On the tutorial screen the raw key code goes to Tutorial first; it is then mapped
            // and recorded as on any other screen.
            if (screenState == 24) {
                Tutorial.handleKey(keyCode);
            }
            int keyBits = Input.mapKey(keyCode);
            Renderer.handleKey(keyCode);
            lastKeyCodeHeld = keyCode;
            lastKeyCode = keyCode;
            // The mapped bits stay set in Input.keys until the key is released or input is
            // cleared.
            pressKey(keyBits);
            return;
        }
        // Presses while locked clear all input, so keys held across the lock are dropped.
        Input.clear();
    }

    public static void pressKey(int keyState) {
        Input.keys |= keyState;
        if (Debug.printKeys) {
            System.out.print("press -----> ");
        }
        Input.printState(Input.keys);
    }

    public void keyReleased(int keyCode) {
        // Releases are ignored only under isMenuLocked, so keys still come up while inputLocked is
        // set.
        if (isMenuLocked) {
            return;
        }
        releaseKey(Input.mapKey(keyCode));
    }

    public static void releaseKey(int keyState) {
        Input.keys &= ~keyState;
        if (Debug.printKeys) {
            System.out.print("release <----- ");
        }
        Input.printState(Input.keys);
    }

    public void run() {
        long startTime = 0;
        while (running) {
            // Each frame's deadline is 50 ms after it starts. serviceRepaints waits for paint to
            // finish, then the thread yields until the deadline; a frame that takes longer than 50
            // ms is followed at once by the next.
            startTime = System.currentTimeMillis() + 50;
            Input.update();
            repaint();
            serviceRepaints();
            while (startTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // The loop only ends when running is false, so exitApp runs whenever it ends.
        if (!running) {
            exitApp();
        }
    }

    public static void exitApp() {
        CMIDlet.midlet.destroyApp(true);
    }

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 320, 240);
        g.fillRect(0, 0, 320, 240);
    }

    // one resource group per step; the loading bar follows the step counter
    private static int runLoadStepInner() {
        // Only counters 1, 15, 25, 59 and 96 do work; every other call just advances the counter,
        // which spaces the steps out along the bar.
        switch (loadCounter) {
            case 1:
                // Step 1 releases the old map with exitMap(false), which keeps loaded animations,
                // then unloads only the animations listed for the previous map.
                exitMap(false);
                if (previousMap != -1) {
                    previousAnimationIds = Animation.animationsForMap(previousMap);
                    Animation.unloadAnimations(previousAnimationIds, EntityTypes.animations, EntityTypes.sprites);
                }
                System.gc();
                break;
            case 15:
                long originalFreeMem = Runtime.getRuntime().freeMemory();
                Tiles tiles = Tiles.getInstance();
                // Step 15 loads the tiles and builds the world map, then loads the quest data for
                // the map.
                tiles.load(currentMap, "/bin/map.bin");
                worldMap = new WorldMap(tiles);
                System.out.println("Map Mem  :" + (originalFreeMem - Runtime.getRuntime().freeMemory()) / 1023L + "k");
                QuestQuery.loadForMap(currentMap);
                break;
            case 25:
                // Step 25 lists the animations the map needs; step 59 loads them.
                animationIds = Animation.requiredAnimations(currentMap);
                break;
            case 59:
                originalFreeMem = Runtime.getRuntime().freeMemory();
                Animation.loadAnimations("/bin/animation.bin", animationIds, EntityTypes.animations, EntityTypes.sprites);
                Animation.resetFrames(EntityTypes.sprites);
                System.out.println("Animation Mem  :" + (originalFreeMem - Runtime.getRuntime().freeMemory()) / 1023L + "k");
                loadCounter = 59;
                break;
            case 96:
                originalFreeMem = Runtime.getRuntime().freeMemory();
                // Step 96 loads the map's scenes and scripts.
                entityTypes.loadScene(currentMap);
                WorldMap.loadScripts(currentMap);
                System.out.println("Scenes+Script Mem  :" + (originalFreeMem - Runtime.getRuntime().freeMemory()) / 1023L + "k");
                break;
            case 100:
                break;
            default:
                break;
        }

        // Returns the new counter; from 0 the loading thread stops after 100 calls, when it
        // reaches 100.
        return ++loadCounter;
    }

    public static boolean isFlagSet(byte b1) {
        // True when any bit of b1 is set in EntityTypes.flags.
        return (EntityTypes.flags & b1) != 0;
    }

    public static void exitMap(boolean saveState) {
        // Drops the per-map actor records, slot mapping, cutscene tables and script data, and sets
        // the cutscene state back to -1.
        EntityTypes.actorData = null;
        EntityTypes.actorOffsets = null;
        actorIndexMap = null;
        actorRegionMask = null;
        if (worldMap != null) {
            // saveState goes to the layer release and to releaseAnimations, which frees animations
            // and sprites only when it is true.
            WorldMap.layer.release(saveState);
        }
        releaseAnimations(saveState);
        EntityTypes.cutsceneLengths = null;
        EntityTypes.cutsceneActorCounts = null;
        EntityTypes.cutsceneActors = null;
        EntityTypes.cutsceneData = null;
        cutsceneIndex = -1;
        mapStep = -1;
        cutsceneActorId = -1;
        QuestQuery.scriptData = null;
        QuestQuery.triggerData = null;
        QuestQuery.dialogTexts = null;
        if (InventoryScreen.iconSprite != null) {
            InventoryScreen.iconSprite.release();
            InventoryScreen.iconSprite = null;
        }
        System.gc();
    }

    public static void releaseAnimations(boolean release) {
        // With release false nothing is freed; load step 1 passes false, so animations stay loaded
        // across maps.
        if (release) {
            for (int i = 0; i < EntityTypes.animationCount; ++i) {
                if (EntityTypes.animations[i] != null) {
                    EntityTypes.animations[i].release();
                    EntityTypes.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < EntityTypes.sprites.length; ++i) {
                if (EntityTypes.sprites[i] != null) {
                    EntityTypes.sprites[i].release();
                    EntityTypes.sprites[i] = null;
                }
            }
            Tiles.cache = null;
            return;
        }
    }

    public static short getActorIndex(int actorId) {
        // Field 0 of an actor's record in actorData holds its type index; a negative id gives -1.
        if (actorId < 0) {
            return -1;
        }
        return EntityTypes.actorData[0 + EntityTypes.actorOffsets[actorId]];
    }

    public static void setPendingActorType(int actorId) {
        // Looks up the behaviour of the actor's type and keeps it for the next configless
        // createActorShell call.
        pendingActorType = EntityTypes.behaviors[getActorIndex(actorId)];
    }

    /**
     * Takes the head of the free list and builds the entity there. Only if init succeeds is the
     * slot unlinked from the free list and pushed onto the front of the active list, with
     * actorIndexMap recording actor id to slot. A negative actorId builds a configless actor
     * whose type comes from pendingActorType. If init fails, the slot stays on the free list but
     * keeps the new entity.
     */
    public static Entity activateActor(int actorId, boolean useConfig) {
        Debug.check(freeActorSlot >= 0, "No available actor shells!");
        Debug.check(actorId < 0 || actorIndexMap[actorId] < 0,
                "actor #" + actorId + " has been already activated.");
        short slot = (short) freeActorSlot;
        createActorShell(actorId, slot, useConfig);
        if (slot < 0) {
            return null;
        }
        if (actorSlots[slot].init(slot, actorId, useConfig)) {
            if (actorId >= 0) {
                actorIndexMap[actorId] = slot;
            }
            // slot was the head of the free list, so the free list now starts at its successor.
            freeActorSlot = actorNext[slot];
            if (freeActorSlot >= 0) {
                actorPrev[freeActorSlot] = -1;
            }
            // The slot becomes the new head of the active list.
            actorNext[slot] = activeActorHead;
            if (activeActorHead >= 0) {
                actorPrev[activeActorHead] = slot;
            }
            activeActorHead = slot;
            Debug.actorActivated();
            return actorSlots[slot];
        }
        return null;
    }

    /**
     * A negative actorId uses pendingActorType and clears it afterwards. Records with attribute bit 2
     * are skipped unless forced. The default case keeps the Player object when the slot holds it.
     */
    public static final void createActorShell(int actorId, int slot, boolean force) {
        // activateActor passes its useConfig argument as force.
        if (actorId < 0 && !force) {
            return;
        }
        int type;
        if (actorId >= 0) {
            // Attribute bit 2 is read from field 2 of the actor's record.
            if ((EntityTypes.actorData[2 + EntityTypes.actorOffsets[actorId]] & 2) != 0 && !force) {
                return;
            }
            short typeIndex = EntityTypes.actorData[0 + EntityTypes.actorOffsets[actorId]];
            type = EntityTypes.behaviors[typeIndex];
        } else {
            type = pendingActorType;
        }
        // A negative type builds nothing and leaves the slot's previous entity in place.
        if (type < 0) {
            return;
        }
        // The behaviour type chooses the class: the first list of cases gives an Npc, the second
        // an Enemy, and any other type a plain Entity.
        switch (type) {
            case 3:
            case 7:
            case 8:
            case 9:
            case 103:
            case 104:
            case 112:
            case 149:
            case 188:
            case 202:
            case 203:
            case 204:
            case 1000:
                actorSlots[slot] = new Npc();
                actorSlots[slot].debugColor = 16776960;
                break;
            case 4:
            case 100:
            case 101:
            case 102:
            case 105:
            case 110:
            case 111:
                actorSlots[slot] = new Enemy();
                actorSlots[slot].debugColor = 16729344;
                break;
            default:
                if (actorSlots[slot] != player) {
                    actorSlots[slot] = new Entity();
                }
                break;
        }

        actorSlots[slot].linkState = -1;
        // Any pending type is used up by this call, even when the actor had an id.
        if (pendingActorType >= 0) {
            pendingActorType = -1;
        }
    }

    /**
     * Deactivates the actor in the given slot if the entity agrees. The slot is unlinked from the
     * active list and pushed onto the front of the free list, and its actor id mapping is set back
     * to -1. Returns the removed entity, or null when the slot is empty or canDeactivate refuses.
     */
    public static Entity deactivateActor(int slot) {
        if (actorSlots != null && actorSlots[slot] != null) {
            int actorId = actorSlots[slot].actorId;
            Debug.check(actorId < 0 || actorIndexMap[actorId] >= 0, "actor " + actorId + " has not been activated yet.");
            if (actorSlots[slot].canDeactivate()) {
                if (actorId >= 0) {
                    actorIndexMap[actorId] = -1;
                }
                // Unlinks the slot from the active list, moving the head when the slot had no
                // predecessor.
                if (actorPrev[slot] >= 0) {
                    actorNext[actorPrev[slot]] = actorNext[slot];
                } else {
                    activeActorHead = actorNext[slot];
                }
                if (actorNext[slot] >= 0) {
                    actorPrev[actorNext[slot]] = actorPrev[slot];
                }
                actorPrev[slot] = -1;
                // The slot is pushed onto the front of the free list, so the next activation
                // reuses it first.
                actorNext[slot] = freeActorSlot;
                if (freeActorSlot >= 0) {
                    actorPrev[freeActorSlot] = (short) slot;
                }
                freeActorSlot = (short) slot;
                Debug.activeActors--;
                if (Debug.traceActors) {
                    Debug.log(" -- _active_actors_count " + Debug.activeActors);
                }
                return actorSlots[slot];
            }
            return null;
        }
        return null;
    }

    public static Entity getActorOrActivate(int actorId) {
        if (actorIndexMap[actorId] < 0) {
            // Activates with config and calls onActivate when the actor is not yet active.
            activateActor(actorId, true).onActivate();
        }
        return actorSlots[actorIndexMap[actorId]];
    }

    public static void paintWorldCore(Graphics g) {
        worldMap.paint(g, Camera.x, Camera.y);
        WindowManager.paintEffects(g);
        // Example: flashCounter 6 and flashInterval 2 fill the screen when the count falls to 4, 2
        // and 0, three flashes on alternate frames.
        if (flashCounter-- > 0 && flashCounter % flashInterval == 0) {
            clearScreen(g, flashColor);
        }
        paintActorsNow(g);
        // The HUD is left out on the inventory, tutorial and dialog screens.
        if (screenState != 20 && screenState != 24 && screenState != 15) {
            paintHudNow(g);
        }
    }

    public static void initGameFlags() {
        pendingReset = true;
        resetTicks = 0;
        resetSteps = 0;
        resetScore = 0;
    }

    // draws the active actors sorted by layer
    public static void paintActorsNow(Graphics g) {
        // head starts an empty draw list; only actors with a non-negative layer and the status
        // bits -2147483640 join it.
        int head = -1;
        for (int i = activeActorHead; i >= 0; i = actorNext[i]) {
            int layer = actorSlots[i].layer;
            if (layer >= 0 && actorSlots[i].hasStatus(-2147483640)) {
                int j = head;
                int k = -1;
                // Insertion sort: the walk stops at the first actor with an equal or higher layer,
                // and the new actor goes before it. Active order A, B, C with layers 2, 1, 2 gives
                // B, C, A, so among equal layers the later actor in the active list draws first.
                while (j >= 0 && actorSlots[j].layer < layer) {
                    k = j;
                    j = actorNextDraw[j];
                }
                if (k < 0) {
                    head = i;
                } else {
                    actorNextDraw[k] = i;
                }
                actorNextDraw[i] = j;
            }
        }
        for (nextActorToDraw = head; nextActorToDraw >= 0; nextActorToDraw = actorNextDraw[nextActorToDraw]) {
            actorSlots[nextActorToDraw].paint(g);
            // Foreground map parts are painted after each actor, over it.
            worldMap.paintForeground(actorSlots[nextActorToDraw]);
        }
    }

    public static void updateCameraAndWorld() {
        updateActorsInMap();
        // A running cutscene moves the camera; on screen 17 the camera move drives it; otherwise
        // Camera.follow gets true only while no event is pending.
        if (cutsceneIndex >= 0) {
            updateCutsceneStep();
        } else if (screenState == 17) {
            Camera.follow(false);
        } else {
            Camera.follow(QuestQuery.eventCount <= 0);
        }
        // Scrolls once per frame and clears the one-shot recalculation flag.
        worldMap.scrollTo(Camera.x, Camera.y, recalcCamera);
        recalcCamera = false;
    }

    private static void resetActorSlots() {
        for (int i = 0; i < actorSlots.length; i++) {
            // Animators are released before the slots are replaced, including the player's, whose
            // animator is then cleared.
            if (actorSlots[i] != null && actorSlots[i].animator != null) {
                actorSlots[i].animator.release();
                actorSlots[i].animator = null;
            }
            actorSlots[i] = new Entity();
        }
        // The Player object is created once and reused in slot 0 for every game.
        if (player == null) {
            player = new Player();
        }
        player.animator = null;
        actorSlots[0] = player;
    }

    private static void resetActorList() {
        if (Debug.traceActors) {
            Debug.activeActors = 0;
        }
        // Links all 120 slots into the free list 0, 1, ..., 119 and leaves the active list empty.
        for (int i = 0; i < 120; i++) {
            actorNext[i] = (short) (i + 1);
            actorPrev[i] = (short) (i - 1);
            actorSlots[i].linkState = -1;
        }
        actorPrev[0] = -1;
        actorNext[119] = -1;
        activeActorHead = -1;
        freeActorSlot = 0;
    }

    private static void updateActorsInMap() {
        // Cells seen by the camera, in the same bit layout as actorRegionMask.
        long viewMask = getActorRegion(Camera.viewRect);
        for (int actorId = EntityTypes.actorCount - 1; actorId >= 0; --actorId) {
            short attributes = EntityTypes.actorData[2 + EntityTypes.actorOffsets[actorId]];
            // Bit 4 keeps an actor active wherever it is. Other actors are active when their cells
            // meet the view cells and their rectangle overlaps the view; the mask test is the
            // coarse one.
            boolean alwaysActive = (attributes & 4) == 4;
            boolean inSight = (actorRegionMask[actorId] & viewMask) != 0L;
            boolean visible = Dialog.overlaps(Camera.viewRect, copyActorData(actorId, Entity.regionBuffer));
            boolean createAndActivate = alwaysActive || (inSight && visible);
            short slot = actorIndexMap[actorId];
            if (createAndActivate) {
                Entity actor;
                // Activation here passes false, so createActorShell builds no new shell for
                // records with attribute bit 2.
                if (slot < 0 && (actor = activateActor(actorId, false)) != null) {
                    actor.onActivate();
                }
            } else {
                Entity actor;
                if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
                    actor.onDeactivate();
                }
                // An actor outside the view with bits 0x40 and 2 both set loses bit 2 in its
                // record.
                if ((attributes & 0x42) == 66) {
                    Entity.setActorAttribute(actorId, (short) 2, attributes & ~2);
                }
            }
        }
        // Each active actor is updated by the first case that applies: cutscene role, event,
        // sequence, then normal play.
        boolean cutsceneRunning = mapStep >= 0 && cutsceneIndex >= 0;
        for (int i = activeActorHead; i >= 0; i = nextActorToDraw) {
            nextActorToDraw = actorNext[i];
            Entity actor = actorSlots[i];
            if (cutsceneRunning && actor.cutsceneSlot >= 0) {
                actor.tick();
                actor.updateCutscene();
            } else if (QuestQuery.eventCount > 0 && actor.inEvent && screenState != 19) {
                actor.tick();
                actor.updateEvent();
                // When an event is not done but the current quest step has finished, the script
                // screen resumes and the remaining actors wait for the next frame.
                if (!QuestQuery.eventDone() && QuestQuery.current != null && QuestQuery.current.finished) {
                    setScreen(16);
                    return;
                }
            } else if (QuestQuery.sequenceCount > 0 && actor.inSequence && screenState != 19) {
                actor.updateSequence();
                if (!QuestQuery.sequenceDone() && QuestQuery.current != null && QuestQuery.current.finished) {
                    setScreen(16);
                    return;
                }
            } else {
                // Frozen enemies skip their tick but still run logic and physics below.
                if (!Enemy.frozen || !(actor instanceof Enemy)) {
                    // While recoverTimer is positive the player recovers once per frame; the timer
                    // counts down on each check.
                    if (actor == player && player.recoverTimer-- > 0) {
                        player.recover();
                    }
                    actor.tick();
                }
                // During a camera move every actor except the player runs logic and physics, and
                // the camera is not re-centred.
                if (screenState == 17) {
                    if (actor != player) {
                        actor.updateLogic();
                        actor.updatePhysics();
                    }
                } else {
                    // With a sequence or event pending, reaching the player ends the loop for this
                    // frame.
                    if ((QuestQuery.sequenceCount > 0 || QuestQuery.eventCount > 0) && actor == player) {
                        return;
                    }
                    actor.updateLogic();
                    actor.updatePhysics();
                    // On the script screen the loop ends after the first actor handled here.
                    if (screenState == 16) {
                        return;
                    }
                    // The camera centres on Camera.target when set, otherwise on the player when
                    // the player is reached.
                    if (Camera.target != null) {
                        Camera.target.centerCamera();
                    } else if (player == actor) {
                        player.centerCamera();
                    }
                }
            }
        }
    }

    // one bit per 256-pixel map cell covered by the rectangle
    public static long getActorRegion(short[] rect) {
        long mask = 0L;
        int lastColumn = WorldMap.layer.width - 1 >> 8;
        int lastRow = WorldMap.layer.height - 1 >> 8;
        // rect holds left, top, right and bottom. Right and bottom are clamped to the last cell,
        // and left and top to zero.
        int right = rect[2] >> 8;
        if (right > lastColumn) {
            right = lastColumn;
        }
        int bottom = rect[3] >> 8;
        if (bottom > lastRow) {
            bottom = lastRow;
        }
        int row = rect[1] >> 8;
        if (row < 0) {
            row = 0;
        }
        int left = rect[0] >> 8;
        if (left < 0) {
            left = 0;
        }
        // Cells are numbered row by row, bit row * columns + column. A 1024-pixel-wide layer has 4
        // columns, so a rectangle from x 300 to 700 on row 0 covers columns 1 and 2, giving mask
        // 6. A long has 64 bits, so at most 64 cells are covered.
        int columns = lastColumn + 1;
        long shift = 1L << row * columns;
        for (; row <= bottom; row++) {
            for (int x = left; x <= right; x++) {
                mask |= shift << x;
            }
            shift <<= columns;
        }
        return mask;
    }

    public static short[] copyActorData(int actorId, short[] buffer) {
        // Elements 10 to 13 of the actor's record are its rectangle as left, top, right and
        // bottom; they are copied into the caller's buffer, which is returned.
        System.arraycopy(EntityTypes.actorData, EntityTypes.actorOffsets[actorId] + 10, buffer, 0, 4);
        return buffer;
    }

    /**
     * Returns the first cutscene whose actor list contains actorId, or -1.
     */
    public static int findCutscene(int actorId) {
        for (int i = 0; i < EntityTypes.cutsceneCount; i++) {
            for (int j = 0; j < EntityTypes.cutsceneActorCounts[i]; j++) {
                if (EntityTypes.cutsceneActors[i][j] == actorId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * currentTargetActor must be set before this runs. cutsceneSlot is cleared on every active
     * actor first, so only the actors listed for cutsceneIndex take part, numbered in list
     * order.
     */
    public static void startCutscene() {
        for (int i = activeActorHead; i >= 0; i = actorNext[i]) {
            actorSlots[i].cutsceneSlot = -1;
        }

        mapStep = 0;
        stepTimer = 0;

        for (int i = 0; i < EntityTypes.cutsceneActorCounts[cutsceneIndex]; i++) {
            Entity actor = getActorOrActivate(EntityTypes.cutsceneActors[cutsceneIndex][i]);
            actor.cutsceneSlot = i;
            actor.followMode = 0;
            // Each actor runs its first cutscene update at once, so it takes its starting place in
            // this frame.
            actor.updateCutscene();
        }

        // Target attribute 16399 of 0 or 1 switches WindowManager to mode 0. stopCutscene sets
        // mode 3 again.
        if (currentTargetActor.getAttribute(16399) == 0 || currentTargetActor.getAttribute(16399) == 1) {
            WindowManager.setMode(0);
        }
    }

    public static void stopCutscene() {
        // Clears the cutscene state at once, so updateCameraAndWorld goes back to normal camera
        // following.
        cutsceneIndex = -1;
        mapStep = -1;
        stepTimer = -1;
        short slot = actorIndexMap[cutsceneActorId];
        if (slot >= 0) {
            actorSlots[slot].setEnabled(false);
        }
        cutsceneActorId = -1;
        currentTargetActor = null;
        WindowManager.setMode(3);
        if (player.cutsceneSlot >= 0) {
            player.endCutscene();
            player.setAction(0, -1, true);
            // Keeps only flag bits 0 to 7, 28 and 29 on the player.
            player.flags &= 0x300000ff;
            player.setStatus(1077936128);
        }
    }

    public static void finishCutscene() {
        // Runs world updates without painting until the cutscene ends, skipping it to its end
        // state.
        while (cutsceneIndex >= 0 && mapStep >= 0) {
            updateCameraAndWorld();
        }
    }

    public static void checkCutsceneSkip(boolean cutsceneWasRunning) {
        // A skip is allowed only when the target's attribute 16399 is 0 and a cutscene was running
        // when the frame began.
        if (currentTargetActor != null && currentTargetActor.getAttribute(16399) == 0 && cutsceneWasRunning
                && Input.isPressed(4096)) {
            finishCutscene();
            Input.clear();
        }
    }

    public static void updateCutsceneStep() {
        if (mapStep < 0) {
            startCutscene();
        } else {
            // In slow motion a step takes three frames, at normal speed one with stepTimer still
            // rising by 3, so a 30-step cutscene takes 30 frames normally and 90 slowed down.
            if (WindowManager.slowMotion) {
                ++stepTimer;
                if (stepTimer % 3 == 0) {
                    ++mapStep;
                }
            } else {
                stepTimer += 3;
                ++mapStep;
            }

            // After the last step the cutscene stops, and screen 19 returns to the screen that
            // opened it.
            if (mapStep >= EntityTypes.cutsceneLengths[cutsceneIndex]) {
                stopCutscene();
                if (screenState == 19)
                    setScreen(lastScreen);
            } else if (currentTargetActor.getAttribute(16399) != 2 && currentTargetActor.getAttribute(16399) != 1) {
                Camera.targetX = currentTargetActor.posX >> 8;
                Camera.targetY = currentTargetActor.posY >> 8;
                if (currentTargetActor.followMode == 0) {
                    Camera.follow(true);
                } else {
                    Camera.follow(false);
                }
            } else {
                Camera.follow(true);
                if (currentTargetActor.getAttribute(16399) == 1)
                    player.centerCamera();
            }
        }
    }

    /**
     * Order matters. saveActorStates first copies live state into the actor records, and
     * snapshotActors then snapshots those records. Both run while currentMap is still the map being
     * left, so the snapshot is keyed to it. nextAction 2 makes startLoadedGame place the player
     * from the resume values once loading ends.
     */
    public static void startMap(int mapId, int x, int y, int directionCode, boolean toScript) {
        // Pending messages and particles from the old map are dropped.
        if (player.messageQueue.size() > 0)
            player.messageQueue.removeAllElements();
        if (Effects.particles.size() > 0)
            Effects.particles.removeAllElements();
        // HP and MP are kept across the transfer.
        InventoryScreen.savedHp = player.attrs[0];
        InventoryScreen.savedMp = player.attrs[2];
        resumeX = x;
        resumeY = y;
        resumeDirection = directionCode;
        resumeScript = toScript;
        saveActorStates();
        snapshotActors(currentMap);
        nextAction = 2;
        enterMapIndex(mapId);
    }

    public static void enterMapIndex(int mapIndex) {
        // The current map becomes previousMap, so load step 1 unloads its animations.
        previousMap = currentMap;
        currentMap = mapIndex;
        setScreen(3);
    }

    /**
     * Attribute ids written: 2 flags, 8 x and 9 y in pixels, 7 action, 3 pose. restoreActorSnapshots
     * reads the same ids back.
     */
    private static final void saveActorStates() {
        for (int i = activeActorHead; i >= 0; i = actorNext[i]) {
            Entity actor = actorSlots[i];
            if (actor != null && actor.hasStatus(-2147483628)) {
                Entity.setActorAttribute(actor.actorId, (short) 2, actor.flags);
                Entity.setActorAttribute(actor.actorId, (short) 8, actor.posX >> 8);
                Entity.setActorAttribute(actor.actorId, (short) 9, actor.posY >> 8);
                Entity.setActorAttribute(actor.actorId, (short) 7, actor.action);
                Entity.setActorAttribute(actor.actorId, (short) 3, actor.pose);
            }
        }
    }

    /**
     * Only actors with attribute bits 4 and 0x10 are snapshotted; each snapshot is keyed by engine
     * type 0, the map and the actor id.
     */
    public static final void snapshotActors(final int mapIndex) {
        for (int actorId = EntityTypes.actorCount - 1; actorId >= 0; --actorId) {
            short attributes = EntityTypes.actorData[2 + EntityTypes.actorOffsets[actorId]];
            if ((attributes & 4) == 4 && (attributes & 0x10) == 16) {
                byte[][] ops = Entity.getPersistentOps();
                if (ops != null) {
                    // The array has room for fields and stats; the field values are read from the
                    // actor's record at the offsets in ops[0].
                    int fieldCount = (ops[0] == null) ? 0 : ops[0].length;
                    int statCount = (ops[1] == null) ? 0 : ops[1].length;
                    short[] values = new short[fieldCount + statCount];
                    int pos = 0;
                    if (ops[0] != null) {
                        for (int i = 0; i < fieldCount; ++i) {
                            values[pos++] = EntityTypes.actorData[(ops[0][i] & 0xFF) + EntityTypes.actorOffsets[actorId]];
                        }
                    }
                    putActorData(0, mapIndex, actorId, values);
                }
            }
        }
    }

    // 2 bits type, 6 bits map, 24 bits actor
    public static final int packActorKey(int engineType, int mapId, int actorId) {
        // Example: type 0, map 3 and actor 17 give (3 << 24) | 17 = 50331665. Type 2 or 3 sets the
        // sign bit and makes the key negative. restoreActorSnapshots masks after the arithmetic shift,
        // so it still recovers every field. Map ids above 63 and actor ids above 0xFFFFFF are
        // truncated and collide.
        return (engineType & 0x3) << 30 | (mapId & 0x3F) << 24 | (actorId & 0xFFFFFF);
    }

    public static final void putActorData(final int engineType, int mapId, final int actorId, final short[] data) {
        // The key is the packed int as a decimal string; a second snapshot of the same actor on
        // the same map replaces the first.
        sceneDataCache.put("" + packActorKey(engineType, mapId, actorId), data);
    }

    private static final void restoreActorSnapshots(final int mapIndex) {
        for (Enumeration enumeration = sceneDataCache.keys(); enumeration.hasMoreElements();) {
            String key = (String) enumeration.nextElement();
            int packedKey = Integer.parseInt(key);
            // The map comes from bits 24 to 29 of the key; entries for other maps are skipped.
            if (mapIndex == (packedKey >> 24 & 0x3F)) {
                int engineType = packedKey >> 30 & 0x3;
                int actorId = packedKey & 0xFFFFFF;
                short[] data = (short[]) sceneDataCache.get(key);
                switch (engineType) {
                    case 0:
                        // An actor that is not active ends the whole restore, so entries after it
                        // in the table's order are not applied.
                        if (actorIndexMap[actorId] < 0) {
                            System.out.println("永久性对象没有全局激活，actorId = " + actorId);
                            return;
                        }
                        Entity actor = actorSlots[actorIndexMap[actorId]];
                        if (actor == null || !actor.hasStatus(-2147483628)) {
                            continue;
                        }
                        byte[][] ops = Entity.getPersistentOps();
                        if (ops == null) {
                            continue;
                        }
                        int curPos = 0;
                        if (ops[0] != null) {
                            int fieldCount = ops[0].length;
                            for (int i = 0; i < fieldCount; ++i) {
                                // Values are read back in the order snapshotActors wrote them, the
                                // fields of ops[0] first and then the stats of ops[1].
                                short value = data[curPos++];
                                Entity.setActorAttribute(actor.actorId, ops[0][i], value);
                                // Restored attributes 2, 8, 9, 7 and 3 are also applied to the
                                // live entity; positions go back to 24.8 by shifting left 8.
                                if (ops[0][i] == 2) {
                                    actor.flags = value;
                                } else if (ops[0][i] == 8) {
                                    actor.posX = value << 8;
                                } else if (ops[0][i] == 9) {
                                    actor.posY = value << 8;
                                } else if (ops[0][i] == 7) {
                                    actor.action = value;
                                    actor.setAction(actor.action);
                                } else if (ops[0][i] == 3) {
                                    actor.pose = value;
                                    actor.setPose(actor.pose);
                                }
                            }
                        }
                        // An entity whose status matches -2147483520 after the fields are applied
                        // is disabled and gets no stats.
                        if (actor.hasStatus(-2147483520)) {
                            actor.setEnabled(false);
                            continue;
                        }
                        if (ops[1] != null) {
                            int statCount = ops[1].length;
                            for (int i = 0; i < statCount; ++i) {
                                actor.attrs[ops[1][i]] = data[curPos++];
                            }
                        }
                        System.out.println("更改对象，actorID = " + actor.actorId);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    public static void loadHudImages() {
        // Images load lazily, so each is loaded once and kept across maps.
        if (hudImages == null) {
            hudImages = new Image[4];
        }
        if (smallNumImage == null) {
            smallNumImage = Dialog.loadImage("smallnum");
        }
        if (goldImage == null) {
            goldImage = Dialog.loadImage("gold");
        }
        if (goldNumImage == null) {
            goldNumImage = Dialog.loadImage("goldnum");
        }
        if (hudImages[0] == null) {
            hudImages[0] = Dialog.loadImage("ui");
        }
        if (hudImages[1] == null) {
            hudImages[1] = Dialog.loadImage("hp");
        }
        if (hudImages[2] == null) {
            hudImages[2] = Dialog.loadImage("mp");
        }
        if (hudImages[3] == null) {
            hudImages[3] = Dialog.loadImage("exp");
        }
        if (borderImages == null) {
            borderImages = new Image[4];
        }
        if (borderImages[0] == null) {
            borderImages[0] = Dialog.loadImage("border");
            int width = borderImages[0].getWidth();
            int height = borderImages[0].getHeight();
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 6);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 5);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 7);
        }
    }

    public static void paintHudNow(Graphics g) {
        mapNameY = 35;
        if (hudImages[0] != null) {
            int hpX = 60;
            int hpY = 15;
            int mpX = 59;
            int mpY = 26;
            int expX = 49;
            int expY = 37;
            int nameRight = 35;
            if (hudImages[1] != null) {
                // Bar width is proportional and capped: a 100-pixel bar at attrs 30 of 60 is drawn
                // 50 pixels wide.
                int width = hudImages[1].getWidth() * player.attrs[0] / player.attrs[1];
                if (width >= hudImages[1].getWidth()) {
                    width = hudImages[1].getWidth();
                }
                g.drawRegion(hudImages[1], 0, 0, width, hudImages[1].getHeight(), 0, hpX, hpY, 0);
            }
            if (hudImages[2] != null) {
                int width = hudImages[2].getWidth() * player.attrs[2] / player.attrs[3];
                if (width >= hudImages[2].getWidth()) {
                    width = hudImages[2].getWidth();
                }
                g.drawRegion(hudImages[2], 0, 0, width, hudImages[2].getHeight(), 0, mpX, mpY, 0);
            }
            if (hudImages[3] != null) {
                // Experience uses attrs[35] over attrs[11].
                int width = hudImages[3].getWidth() * player.attrs[35] / player.attrs[11];
                if (width >= hudImages[3].getWidth()) {
                    width = hudImages[3].getWidth();
                }
                g.drawRegion(hudImages[3], 0, 0, width, hudImages[3].getHeight(), 0, expX, expY, 0);
            }
            g.drawImage(hudImages[0], 0, 0, 20);
            // Level digits start at the middle of the experience bar.
            Dialog.drawNumber(g, smallNumImage, player.levelText, expX + hudImages[3].getWidth() / 2, expY + 6, 36, 16);
            g.drawImage(goldImage, 0, hudImages[0].getHeight(), 20);
            Dialog.drawNumber(g, goldNumImage, player.gold + "", goldImage.getWidth() + 3,
                    hudImages[0].getHeight() + 3, 20, 10);
            // The map name is right-aligned 35 pixels from the right edge.
            Dialog.drawString(g, mapNames[currentMap].trim(), 320 - nameRight, mapNameY, 24, 15921541, 11163418);
            // The quest tip shows for a tracked quest once questTipDelay has fallen below 0; the
            // delay is decremented on each check.
            if (InventoryScreen.trackedQuest != -1 && questTipDelay-- < 0) {
                int y = 220 - Fonts.lineHeight;
                // When the player stands in the lower part of the screen and its pose is not 6 or
                // 10, the tip moves up under the HUD.
                if ((player.posY >> 8) - Camera.y > y && player.pose != 6 && player.pose != 10) {
                    y = hudImages[0].getHeight() + 15;
                }
                Dialog.fillTranslucentRect(g, 0, y - 5, 320, Fonts.lineHeight + 5, -870773204);
                Quest quest = Quest.all[InventoryScreen.trackedQuest];
                String text;
                // Quests 4, 5, 9 and 10 show counted progress; the others show title, description
                // and a state label.
                if (InventoryScreen.trackedQuest != 4 && InventoryScreen.trackedQuest != 5
                        && InventoryScreen.trackedQuest != 9 && InventoryScreen.trackedQuest != 10) {
                    text = quest.title + quest.description
                            + (quest.state == 1 ? "( Ch\u01b0a ho\u00e0n th\u00e0nh )" : "( Ch\u01b0a \u0111\u1ec1 ra )");
                } else {
                    int progress = questProgress[InventoryScreen.trackedQuest];
                    if (InventoryScreen.trackedQuestTarget == 0) {
                        // The target count is parsed from the digits of the description the first
                        // time and kept in trackedQuestTarget while it is not zero.
                        InventoryScreen.trackedQuestTarget = parseDigits(quest.description);
                    }
                    // Progress at or above the target is shown as target/target.
                    if (progress >= InventoryScreen.trackedQuestTarget) {
                        text = quest.title + "Ti\u1ebfn \u0111\u1ed9 nhi\u1ec7m v\u1ee5 :" + InventoryScreen.trackedQuestTarget
                                + "/" + InventoryScreen.trackedQuestTarget + "( Ch\u01b0a \u0111\u1ec1 ra )";
                    } else {
                        text = quest.title + "Ti\u1ebfn \u0111\u1ed9 nhi\u1ec7m v\u1ee5 :" + progress + "/"
                                + InventoryScreen.trackedQuestTarget + "( Ch\u01b0a ho\u00e0n th\u00e0nh )";
                    }
                }
                TextBox.draw(g, text, new Rect(10, y, 300, Fonts.lineHeight + 5), 16774842, -1);
            }
        }
        if (showMapOverlay) {
            worldMap.paintOverlay(g);
        }
        worldMap.paintTarget(Camera.targetX, Camera.targetY, g);
        worldMap.paintTop(g);
    }

    public static int parseDigits(String text) {
        // Joins every digit in order, so "a1b2" gives 12. Text without digits gives 0, and more
        // digits than an int holds makes parseInt throw NumberFormatException.
        String digits = "";
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                digits = digits + chars[i];
            }
        }
        int value = 0;
        if (!digits.trim().equals("")) {
            value = Integer.parseInt(digits);
        }
        return value;
    }

    public static void resetQuests() {
        // New-game reset: triggers, quest states, the store, progress counters and saved actor
        // snapshots, then the starting skills from Tables.
        for (int i = 0; i < QuestQuery.triggerStates.length; i++) {
            QuestQuery.triggerStates[i] = 0;
        }
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i] != null) {
                Quest.all[i].state = 0;
            }
        }
        Store.reset();
        Player.progressCounter = 0;
        for (int i = 0; i < questProgress.length; i++) {
            questProgress[i] = 0;
        }
        sceneDataCache.clear();
        SaveManager.startingSkills[0] = Item.create(Item.SKILL, Tables.itemIds[1][3]);
        SaveManager.startingSkills[1] = Item.create(Item.SKILL, Tables.itemIds[1][5]);
    }

    private static void releaseInventoryImage() {
        inventoryImage = null;
    }

    private static void updateInventoryScreen() {
        InventoryScreen.update();
    }

    private static void paintInventoryScreen(Graphics g) {
        InventoryScreen.renderMainScreen(g);
    }

    private static void initQuestListScreen() {
    }

    public void showNotify() {
    }

    public void hideNotify() {
        // Losing the display pauses the game except on the tutorial, exit sequence and exit prompt
        // screens; the pause image loads on first use.
        if (screenState != 24 && screenState != 11 && screenState != 8) {
            paused = true;
            loadPauseImage();
        }
        // The exit sequence is not paused.
        if (screenState == 11) {
            paused = false;
        }
    }

    public void readHelpAboutInfo() {
        // File layout: an int count and that many UTF strings for help, then a second count and
        // strings for info. On any error the rest is skipped and the message printed, leaving the
        // arrays partly filled or null.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(helpAboutPath));
        try {
            int count = stream.readInt();
            helpAboutLines = new String[count];
            for (int i = 0; i < count; i++) {
                helpAboutLines[i] = stream.readUTF();
                System.out.println(helpAboutLines[i]);
            }
            int count2 = stream.readInt();
            helpAboutLines2 = new String[count2];
            for (int i = 0; i < count2; i++) {
                helpAboutLines2[i] = stream.readUTF();
                System.out.println(helpAboutLines2[i]);
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("readHelpAboutInfo() " + e.getMessage());
        }
    }

    private static void initQuestScreen() {
        Input.clear();
        // questSelectIndex is one-based.
        questRewardView = QuestGroup.groups[questSelectIndex - 1];
        questCurrent = questRewardView;
        questScroll = 0;
        questRow = 0;
        questCount = questRewardView.count;
        WindowManager.mainWindow = WindowManager.open(questTextRect[1], questTextRect[2], questTextRect[3],
                questTextRect[4], 6, WindowManager.defaultColor, 3);
        // The detail text starts one box height down, below the visible area, and scrolls up from
        // there.
        questTextY = questTextRect[4];
        WindowManager.sideWindow = WindowManager.open(questStatusRect[1], questStatusRect[2], questStatusRect[3],
                questStatusRect[4], 6, WindowManager.defaultColor, 3);
    }

    private static void releaseQuestScreen() {
        Input.clear();
        WindowManager.remove(WindowManager.mainWindow);
        WindowManager.remove(WindowManager.sideWindow);
    }

    private static void reopenQuestWindows() {
        WindowManager.mainWindow = WindowManager.open(questTextRect[1], questTextRect[2], questTextRect[3],
                questTextRect[4], 6, WindowManager.defaultColor, 3);
        WindowManager.sideWindow = WindowManager.open(questStatusRect[1], questStatusRect[2], questStatusRect[3],
                questStatusRect[4], 6, WindowManager.defaultColor, 3);
    }

    private static void updateQuestScreen() {
        // Sub-states are checked in order, and each waits for the action key.
        if (questRewardScreen) {
            if (Input.isPressed(16384)) {
                questRewardScreen = false;
                WindowManager.remove(WindowManager.popupWindow);
                reopenQuestWindows();
            }
        } else if (questDoneScreen) {
            if (Input.isPressed(16384)) {
                questDoneScreen = false;
                questRewardViewFlag = true;
            }
        } else if (questRewardViewFlag) {
            if (Input.isPressed(16384)) {
                questRewardViewFlag = false;
                WindowManager.remove(WindowManager.popupWindow);
                reopenQuestWindows();
                QuestQuery.giveReward(questRewardView.questIds[questScroll + questRow]);
            }
        } else if (questAlreadyAcceptedScreen) {
            if (Input.isPressed(16384)) {
                questAlreadyAcceptedScreen = false;
            }
        } else if (questCompletedScreen) {
            if (Input.isPressed(16384)) {
                questCompletedScreen = false;
            }
        } else if (questConfirmScreen) {
            if (Input.isPressed(1)) {
                questChoice = 0;
            }
            if (Input.isPressed(2)) {
                questChoice = 1;
            }
            if (Input.isPressed(16384)) {
                switch (questChoice) {
                    case 0:
                        // Accepting sets the quest state to 1 and swaps the list windows for a
                        // popup with the accept text; the action key on that popup closes it and
                        // reopens the windows.
                        Quest.all[questRewardView.questIds[questScroll + questRow]].state = 1;
                        questConfirmScreen = false;
                        questChoice = 0;
                        questRewardScreen = true;
                        WindowManager.remove(WindowManager.mainWindow);
                        WindowManager.remove(WindowManager.sideWindow);
                        WindowManager.popupWindow = WindowManager.open(questBoxRect[1], questBoxRect[2],
                                questBoxRect[3], questBoxRect[4], 6, WindowManager.defaultColor, 3);
                        break;
                    case 1:
                        questConfirmScreen = false;
                        questChoice = 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (Input.isPressed(1)) {
                questCompletedScreen = false;
                questAlreadyAcceptedScreen = false;
                // The list shows three rows. Up moves the highlight and scrolls at the top row;
                // down does the same at row 2 and stops at the last quest, so five quests end at
                // scroll 2, row 2.
                if (questRow == 0) {
                    if (questScroll != 0) {
                        questScroll--;
                    }
                } else {
                    questRow--;
                }
            } else if (Input.isPressed(2)) {
                questCompletedScreen = false;
                questAlreadyAcceptedScreen = false;
                if (questScroll + questRow + 1 < questRewardView.count) {
                    if (questRow < 2) {
                        questRow++;
                    } else {
                        questScroll++;
                    }
                }
            }
            if (Input.isPressed(16384)) {
                Quest quest = Quest.all[questRewardView.questIds[questScroll + questRow]];
                if (quest.state == 0) {
                    questConfirmScreen = true;
                } else if (quest.state == 99) {
                    // A quest in state 99 becomes 100 and shows its completion text, then the
                    // reward text; the action key on that gives the reward and reopens the
                    // windows.
                    quest.state = 100;
                    questDoneScreen = true;
                    WindowManager.remove(WindowManager.mainWindow);
                    WindowManager.remove(WindowManager.sideWindow);
                    WindowManager.popupWindow = WindowManager.open(questBoxRect[1], questBoxRect[2], questBoxRect[3],
                            questBoxRect[4], 6, WindowManager.defaultColor, 3);
                } else if (quest.state == 100) {
                    questCompletedScreen = true;
                } else {
                    questAlreadyAcceptedScreen = true;
                }
            }
            // Back returns to the script screen.
            if (Input.isPressed(8192)) {
                setScreen(16);
            }
        }
    }

    private static void paintQuestScreen(Graphics g) {
        paintGameView(g);
        if (WindowManager.ready) {
            if (questRewardScreen) {
                // Popups draw the accept text, the completion text or the reward list in
                // questBoxRect; otherwise the list and the detail are drawn.
                g.setColor(16711680);
                drawParagraph(g, Quest.all[questRewardView.questIds[questScroll + questRow]].acceptText, questBoxRect,
                        16776960, 16776960, false);
            } else if (questDoneScreen) {
                g.setColor(16711680);
                drawParagraph(g, Quest.all[questRewardView.questIds[questScroll + questRow]].completeText,
                        questBoxRect, 16776960, 16776960, false);
            } else if (questRewardViewFlag) {
                g.setColor(16711680);
                drawParagraph(g, "Ph\u1ea7n th\u01b0\u1edfng \u0111\u1ea1t \u0111\u01b0\u1ee3c :"
                        + questRewardText(questRewardView.questIds[questScroll + questRow]), questBoxRect, 16776960,
                        16776960, false);
            } else {
                paintQuestList(g, questStatusRect, 0xffffff, 65535);
                paintQuestDetail(g, questTextRect, 0xffffff, 65535);
            }
        }
    }

    private static String rewardLine(int type, int value) {
        // Type ids 1, 3, 4, 5, 14, 19 and 35 have labels; any other gives an empty string.
        switch (type) {
            case 1:
                return "HP L\u1edbn nh\u1ea5t +" + value;
            case 3:
                return "MP L\u1edbn nh\u1ea5t +" + value;
            case 4:
                return "C\u00f4ng k\u00edch +" + value;
            case 5:
                return "Ph\u00f2ng ng\u1ef1 +" + value;
            case 14:
                return "Gold +" + value;
            case 19:
                return "Level +" + value;
            case 35:
                return "\u0110i\u1ec3m EXP +" + value;
            default:
                return "";
        }
    }

    public static String questRewardText(int questId) {
        Quest quest = Quest.all[questId];
        String text = "";
        // -32768 marks an absent reward. Parts are joined with commas, items as name, X and count,
        // and stat rewards of other types add nothing.
        if (quest.rewardType1 != -32768) {
            switch (quest.rewardType1) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 14:
                case 19:
                case 35:
                    text = text + rewardLine(quest.rewardType1, quest.rewardValue1);
                    break;
                default:
                    break;
            }
        }
        if (quest.rewardType2 != -32768) {
            if (text != "") {
                text = text + ",";
            }
            switch (quest.rewardType2) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 14:
                case 19:
                case 35:
                    text = text + rewardLine(quest.rewardType2, quest.rewardValue2);
                    break;
                default:
                    break;
            }
        }
        if (quest.rewardItem != -32768) {
            if (text != "") {
                text = text + ",";
            }
            Item item = Item.create(Item.ITEM, quest.rewardItem);
            text = text + item.getName() + "X" + quest.rewardItemCount;
        }
        if (quest.rewardEquip != -32768) {
            if (text != "") {
                text = text + ",";
            }
            Item item = Item.create(Item.EQUIPMENT, quest.rewardEquip);
            text = text + item.getName() + "X" + quest.rewardEquipCount;
        }
        return text;
    }

    public static void paintQuestList(Graphics g, int[] rect, int selectedColor, int color) {
        // Up to three rows, 20 pixels apart, starting at questScroll. The highlighted row uses
        // selectedColor, quests in state 100 gray, and the others color.
        for (int i = 0; i < 3; i++) {
            Quest quest = Quest.all[questRewardView.questIds[questScroll + i]];
            if (questScroll + i >= questRewardView.count) {
                return;
            }
            String line;
            if (quest.kind == 0) {
                line = (questScroll + i + 1) + "." + "Ch\u1ee7 tuy\u1ebfn :" + quest.title;
            } else {
                line = (questScroll + i + 1) + "." + "Ph\u1ee5 tuy\u1ebfn :" + quest.title;
            }
            if (questRow == i) {
                g.setColor(selectedColor);
                g.drawString(line, rect[1], rect[2] + i * 20, 0);
            } else if (quest.state == 100) {
                g.setColor(125, 125, 125);
                g.drawString(line, rect[1], rect[2] + i * 20, 0);
            } else {
                g.setColor(color);
                g.drawString(line, rect[1], rect[2] + i * 20, 0);
            }
        }
    }

    public static void paintQuestDetail(Graphics g, int[] rect, int selectedColor, int color) {
        // Message sub-states replace the detail; the confirm state draws the question with Yes and
        // No, highlighting questChoice.
        if (questAlreadyAcceptedScreen) {
            g.setColor(color);
            g.drawString("B\u1ea1n \u0111\u00e3 ti\u1ebfp nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y r\u1ed3i!", rect[1], rect[2], 0);
        } else if (questCompletedScreen) {
            g.setColor(color);
            g.drawString("B\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 n\u00e0y r\u1ed3i!", rect[1], rect[2], 0);
        } else if (questConfirmScreen) {
            g.setColor(color);
            g.drawString(questAcceptMessage, rect[1], rect[2], 0);
            switch (questChoice) {
                case 0:
                    g.setColor(selectedColor);
                    g.drawString("Yes", rect[1], rect[2] + 20, 0);
                    g.setColor(color);
                    g.drawString("No", rect[1], rect[2] + 40, 0);
                    break;
                case 1:
                    g.setColor(color);
                    g.drawString("Yes", rect[1], rect[2] + 20, 0);
                    g.setColor(selectedColor);
                    g.drawString("No", rect[1], rect[2] + 40, 0);
                    break;
                default:
                    break;
            }
        } else {
            Quest quest = Quest.all[questRewardView.questIds[questScroll + questRow]];
            String status = "";
            switch (quest.state) {
                case 0:
                    status = "Ch\u01b0a ti\u1ebfp nh\u1eadn";
                    break;
                case 1:
                    status = "Ch\u01b0a ho\u00e0n th\u00e0nh";
                    break;
                case 99:
                    status = "\u0110\u00e3 ho\u00e0n th\u00e0nh, kh\u00f4ng \u0111\u1ec1 ra";
                    break;
                case 100:
                    status = "\u0110\u00e3 ho\u00e0n th\u00e0nh";
                    break;
                default:
                    break;
            }
            // Sections are separated by '|', which drawWrappedText turns into line breaks.
            String text = quest.description + "|" + "tr\u1ea1ng th\u00e1i nhi\u1ec7m v\u1ee5 :" + status;
            String fullText = text + "| Ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5 : |"
                    + questRewardText(questRewardView.questIds[questScroll + questRow]);
            g.setColor(color);
            // The offset drops by 2 each paint; once the text has moved up past its full height,
            // it starts again from the bottom of the box.
            int bottom = drawWrappedText(g, fullText, questTextY -= 2, rect, 20);
            if (-questTextY > bottom - rect[2]) {
                questTextY = rect[4];
            }
        }
    }

    // lines break at '|' or when the rectangle width is reached
    public static int drawWrappedText(Graphics g, String text, int offsetY, int[] rect, int anchor) {
        // 124 is '|'.
        int separator = 124;
        String line = null;
        int lineWidth = 0;
        int x = rect[1];
        int y = rect[2];
        int maxWidth = rect[3];
        int bottom = 0;
        int spacing = 2;
        int start = 0;
        // Width accumulates per character. At '|' the text before it becomes a line; when the
        // width passes maxWidth the line ends before the current character, which starts the next
        // line; the last character flushes what remains.
        for (int i = 0; i < text.length(); i++) {
            lineWidth += g.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == separator) {
                line = text.substring(start, i - 1 + 1);
                start = i + 1;
                lineWidth = 0;
            } else if (lineWidth > maxWidth) {
                i--;
                line = text.substring(start, i + 1);
                lineWidth = 0;
                start = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(start, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                // Each line is clipped to the rectangle, so scrolled lines outside it are hidden;
                // the clip is reset afterwards.
                g.setClip(rect[1], rect[2], rect[3], rect[4]);
                // Anchor 17 centres lines in the rectangle, 20 draws them from its left edge, and
                // other anchors draw nothing.
                switch (anchor) {
                    case 17:
                        x = rect[1] + rect[3] / 2;
                        g.drawString(line, x, y + offsetY, anchor);
                        break;
                    case 20:
                        g.drawString(line, x, y + offsetY, anchor);
                        break;
                    default:
                        break;
                }
                // Lines are font height plus 2 apart, and the return value is the y after the last
                // line.
                y += g.getFont().getHeight() + spacing;
                bottom = y;
                line = null;
                g.setClip(0, 0, 320, 240);
            }
        }
        return bottom;
    }

    // lines break at '#' or when the rectangle width is reached
    public static void drawParagraph(Graphics g, String text, int[] rect, int color, int outlineColor,
            boolean outlined) {
        // Uses the platform's small system font.
        smallFont = Font.getFont(0, 0, 8);
        int padX = 2;
        int padY = 2;
        int start = 0;
        int end = 0;
        int height = smallFont.getHeight();
        int left = rect[1];
        int width = rect[3];
        int top = rect[2];
        int x = left + padX;
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        g.setFont(smallFont);
        g.setColor(color);
        boolean finished = false;
        boolean hash = false;
        int row = 0;
        while (!finished) {
            // Grows the substring until it reaches the usable width, the text ends, or a '#' comes
            // next. A full line is cut one character back; at a '#' the line is drawn whole and
            // the '#' is skipped.
            while (smallFont.stringWidth(text.substring(start, end)) < width - 2 * padX) {
                end++;
                if (end > text.length()) {
                    finished = true;
                    break;
                }
                if (end < text.length() && text.charAt(end) == '#') {
                    hash = true;
                    break;
                }
            }
            if (!hash) {
                end--;
            }
            if (outlined) {
                drawOutlinedString(g, text.substring(start, end), x, top + row * height + padY, color, outlineColor, 0);
            } else {
                TextRenderer.drawString(g, text.substring(start, end), x, top + row * height + padY, 0x10 | 4, color);
            }
            if (hash) {
                end++;
            }
            start = end;
            row++;
            hash = false;
        }
    }

    private static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int textColor,
            int anchor) {
        g.setColor(outlineColor);
        TextRenderer.drawString(g, text, x - 1, y, anchor, outlineColor);
        TextRenderer.drawString(g, text, x + 1, y, anchor, outlineColor);
        TextRenderer.drawString(g, text, x, y - 1, anchor, outlineColor);
        TextRenderer.drawString(g, text, x, y + 1, anchor, outlineColor);
        TextRenderer.drawString(g, text, x, y, anchor, textColor);
    }

    private static boolean checkVersion() {
        // Games are refused only when the emulator check passes and demoMode is set.
        if (isEmulator() && demoMode) {
            System.out.println("Kh\u00f4ng c\u00f3 kh\u1ea3 n\u0103ng t\u1ea1i m\u00e1y m\u00f4 ph\u1ecfng b\u00ean tr\u00ean v\u1eadn h\u00e0nh");
            return false;
        }
        return true;
    }

    public static final void readSwitchFile() {
        try {
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
            if (stream == null) {
                System.out.println(">>ERROR! \uff01\uff01\uff01\uff01\u6ca1\u6709\u6b63\u786e\u5bfc\u5165\u3010switch\u3011\u6587\u4ef6\uff01\uff01\uff01\uff01\u68c0\u67e5\u6b64\u6587\u4ef6");
            }
            // A first byte of 57 turns demoMode off and any other byte turns it on; if reading
            // fails, demoMode keeps its value.
            demoMode = stream.readByte() != 57;
        } catch (Exception e) {
            System.out.println(">>ERROR! \uff01\uff01\uff01\uff01\u6ca1\u6709\u6b63\u786e\u5bfc\u5165\u3010switch\u3011\u6587\u4ef6\uff01\uff01\uff01\uff01\u68c0\u67e5\u6b64\u6587\u4ef6");
        }
    }

    public static final boolean isEmulator() {
        // True when the first class named by the byte array can be loaded, or when total memory is
        // exactly 8000000 bytes.
        boolean found = false;
        try {
            if (!found && Class.forName(new String(new byte[]{106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65,
                    112, 112, 108, 101, 116})) != null) {
                found = true;
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (found && Class.forName(new String(new byte[]{101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108,
                    97, 116, 111, 114})) != null) {
                found = true;
            }
        } catch (ClassNotFoundException e) {
        }
        if (!found && Runtime.getRuntime().totalMemory() == 8000000L) {
            found = true;
        }
        return found;
    }

    private static void paintMenuItems(Graphics g, int x, int y) {
        // selectedImage is a strip of 14-pixel rows, one per menu item, and the row of the
        // highlighted item is drawn centred at x; item 3 uses rows 42 to 55.
        int itemHeight = 14;
        int width = selectedImage.getWidth();
        int drawX = x;
        int drawY = y;
        int[] visible = visibleMenuIndexes(mainMenuItems, menuIndex, 1);
        for (int i = 0; i < visible.length; i++) {
            if (visible[i] == menuIndex) {
                g.drawRegion(selectedImage, 0, visible[i] * itemHeight, width, itemHeight, 0, drawX, drawY, 17);
            }
        }
    }

    // indexes of the menu entries shown around the selected one
    public static int[] visibleMenuIndexes(String[] items, int index, int count) {
        // With count 1, as paintMenuItems calls it, the result is just the index. Larger counts
        // centre a window on it and wrap past either end of the array.
        if (items.length < count) {
            return null;
        }
        int[] result = new int[count];
        for (int i = 0; i < result.length; i++) {
            if (i + (index - count / 2) < 0) {
                result[i] = items.length + i + (index - count / 2);
            } else if (i + (index - count / 2) > items.length - 1) {
                result[i] = items.length - (i + (index - count / 2));
            } else {
                result[i] = i + (index - count / 2);
            }
        }
        for (int i = 0; i < result.length; i++) {
            if (i >= 1) {
                if (items[result[i]] == null || result[i - 1] % items.length >= result[i] && result[i] != 0) {
                    if (result[i - 1] % items.length >= result[i] && result[i] != 0) {
                        result[i] = result[i - 1] + 1;
                    } else {
                        result[i]++;
                    }
                }
            } else if (items[result[i]] == null) {
                result[i]++;
            }
            if (result[i] > items.length - 1) {
                result[i] -= items.length - 1;
            }
        }
        return result;
    }

    /**
     * Read by the loading thread to know when to stop.
     */
    public static int getLoadCounter() {
        return loadCounter;
    }

    /**
     * Called by the loading thread once per step.
     */
    public static int runLoadStep() {
        return runLoadStepInner();
    }
}
