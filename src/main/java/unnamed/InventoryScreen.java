/*
 * Runs the in-game menu screens as one static state machine keyed by integer screen ids: a main
 * menu of six entries, a stats page, equipment, selling, gem crafting, skills, a quest list and
 * detail, a shop, and a teleport list. open pushes or rewinds an id in screenHistory and runs that
 * screen's initializer. update sends each frame's input to the current screen's handler, and
 * renderMainScreen paints the world and then the screen at the top of the history. Update and
 * paint share only static fields, so an alert flag set during update decides which dialog the next
 * paint draws. Several screens reuse the single HandlePanel list and reconfigure it with setMode
 * whenever a screen or tab opens.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;

public class InventoryScreen {
    /**
     * Shared list widget used by the equipment, sell, skills and shop screens. Each screen calls
     * setMode with its own mode number on entry, so whatever the list showed before is replaced.
     */
    public static HandlePanel panel = HandlePanel.instance;
    /**
     * Id of the screen below currentScreen in screenHistory, or -1 when the current screen is at
     * the bottom; only open writes it.
     */
    private static int previousScreen;
    /**
     * Screen id that update dispatches on; open keeps it equal to screenHistory[historyTop].
     */
    private static int currentScreen;
    // History of opened screens; historyTop points at the current one
    private static int[] screenHistory = new int[20];
    /**
     * -1 means the history is empty. renderMainScreen indexes screenHistory with it, so open must
     * have run before the first paint.
     */
    private static int historyTop = -1;
    /**
     * Assigned here only in initializeMainMenu, from MainCanvas.player; the sell, skills, shop and
     * equipment code reads it.
     */
    public static Player p;
    /**
     * Single sprite shared by every icon on screen. placeIcon creates it on first use and then
     * only moves it and changes its frame, so each icon must be painted right after its placeIcon
     * call.
     */
    public static AnimationPlayer iconSprite;
    /**
     * Set to CMIDlet.canvas on every open.
     */
    public static MainCanvas reference;
    /**
     * First of the four visible teleport rows; added to teleportCursor it gives the ItemSlot.slots
     * index.
     */
    private static int teleportScroll;
    private static int teleportCursor;
    /**
     * The three teleport alerts are exclusive in effect: while any is set, updateTeleport ignores
     * cursor and confirm keys and waits for key 8192, which clears all three together.
     */
    public static boolean mapLockedAlert = false;
    public static boolean alreadyOnMapAlert = false;
    public static short inventoryItemType;
    public static short inventoryItemId;
    public static boolean exitFlag;
    public static int mode = 0;
    /**
     * Index into Quest.all that paintQuestDetail reads without a bounds check, so it must be set
     * to a real quest before screen 16 paints.
     */
    public static int selectedQuest = -1;
    /**
     * Frame counter behind the blinking hint on the main menu; renderScreen advances it and wraps
     * it.
     */
    public static int blinkTimer = 0;
    public static int mainMenuIndex = 0;
    /**
     * One row per active quest, built by initializeTasks: [0] is the title with a status suffix,
     * [1] the description, [2] the reward text.
     */
    public static String[][] bookTitles;
    /**
     * Scroll offset of the quest list: the index of the first of up to four visible rows.
     */
    public static int bookOptionIndex;
    /**
     * Cursor row within the visible quest rows; bookIndex + bookOptionIndex is the selected
     * bookTitles row.
     */
    public static int bookIndex;
    /**
     * Quest id chosen for tracking, or -1 for none; updateTasks toggles it.
     */
    public static int trackedQuest = -1;
    /**
     * Number parsed by MainCanvas.parseDigits from the tracked quest's description.
     */
    public static int trackedQuestTarget = 0;
    /**
     * HP and MP kept across a map transfer; restoring is set while the new map's player takes them
     * back.
     */
    public static boolean restoring;
    public static short savedHp, savedMp;
    /**
     * Labels for the three slot rows of the equipment screen, indexed by absolute panel row
     * (scroll offset plus visible row).
     */
    private static final String[] EQUIPMENT_TAG_NAMES = {"V\u0169 kh\u00ed", "H\u1ed9 gi\u00e1p", "V\u1eadt ph\u1ea9m trang s\u1ee9c"};
    /**
     * Five stat deltas between a candidate item and the item equipped in its slot, in the order of
     * item stat indexes 1, 3, 4, 5 and 6; renderEquipment maps them back to player attrs in the
     * same order.
     */
    public static short[] statDiffs = new short[5];
    /**
     * True while the equipment list shows candidates for one slot instead of the three slots.
     */
    private static boolean equipInputLocked = false;
    /**
     * Player attrs value of the slot being changed, captured when the candidate list opens.
     */
    private static int equippedId;
    public static boolean equipFailedAlert;
    public static String equipFailedMessage = "\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ee7, kh\u00f4ng th\u1ec3 trang b\u1ecb";
    public static int tabIndex = 0;
    /**
     * Craftable items from the player, or null when getCraftableItems returns null; inventoryIndex
     * selects one entry.
     */
    public static Item[] inventoryItems;
    public static int inventoryIndex;
    public static String craftItemName;
    public static String craftProgressText;
    public static String craftBonusText;
    public static boolean craftFlag;
    /**
     * Written by refreshCraftInfo and read when crafting is confirmed, so a stale value would let
     * a confirm through or block it wrongly.
     */
    public static boolean equipmentMaxed;
    /**
     * True when the gem cost of the next level exceeds the gems owned; refreshCraftInfo recomputes
     * it.
     */
    public static boolean notEnoughGems;
    public static boolean craftSucceeded;
    public static String craftSuccessMessage = "Ch\u00fac m\u1eebng, kh\u1ea3m n\u1ea1m th\u00e0nh c\u00f4ng!";
    public static boolean maxedAlert;
    public static String maxedMessage = "Trang b\u1ecb \u0111\u00e3 \u0111\u1ee7";
    public static boolean gemsAlert;
    public static String gemsMessage = "B\u1ea3o th\u1ea1ch kh\u00f4ng \u0111\u1ee7";
    public static boolean craftFailed;
    public static String craftFailedMessage = "Th\u1eadt \u0111\u00e1ng ti\u1ebfc, ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i l\u00e0 kh\u00f4ng Mua v\u0169 kh\u00ed b\u1ea3o v\u1ec7 c\u1ea5p?";
    public static int craftGrade;
    public static boolean noCraftableAlert;
    /**
     * Sell tab 0 to 3; tab n puts the panel in mode 4 + n.
     */
    private static int sellTab = 0;
    private static boolean actionMenuOpen = false;
    /**
     * Choice in the use/sell menu of tab 0: 0 uses the item and 1 opens the sell-count dialog.
     */
    private static int actionChoice;
    private static boolean sellCountOpen = false;
    /**
     * Quantity in the sell-count dialog, kept between 1 and the selected item's count.
     */
    private static int sellCount = 1;
    private static String sellLabel = "B\u00e1n";
    private static boolean cannotSellAlert;
    private static String cannotSellMessage = "Kh\u00f4ng th\u1ec3 b\u00e1n !";
    public static boolean sellAlert;
    public static String sellAlertMessage;
    private static boolean skillLevelUpAlert;
    private static String skillLevelUpMessage = "Ch\u00fac m\u1eebng, k\u1ef9 n\u0103ng \u0111\u00e3 th\u0103ng c\u1ea5p!";
    private static boolean noSkillPointsAlert;
    private static String noSkillPointsMessage = "Hi\u1ec7n ch\u01b0a c\u00f3 \u0111i\u1ec3m k\u1ef9 n\u0103ng";
    private static boolean skillMaxedAlert;
    private static String skillMaxedMessage = "K\u1ef9 n\u0103ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn \u0111\u1eb3ng c\u1ea5p cao nh\u1ea5t";
    /**
     * Only written by setPropertyIndex and read by getPropertyIndex; the main menu shop key resets
     * it to 0.
     */
    private static byte propertyIndex = 0;
    /**
     * Shop tab, 0 or 1, mapped to panel modes 8 and 9; tab 0 buys through addItem and tab 1
     * through addMaterial.
     */
    private static int shopTab = 0;
    private static boolean buyCountOpen = false;
    /**
     * Purchase quantity; opening the dialog sets it to 1, cancelling resets it to 0.
     */
    private static int buyCount = 0;
    private static boolean buySucceeded = false;
    public static boolean notEnoughGold = false;
    private static String buySuccessMessage = "Mua th\u00e0nh c\u00f4ng";
    private static String buyNoGoldMessage = "Gold kh\u00f4ng \u0111\u1ee7";
    /**
     * Per-layout groups of five-short entries; several groups are empty arrays so each outer index
     * still has a slot.
     */
    private static final short[][][] HOTSPOTS = {{{30, 192, 60, 260, 100}, {58, 192, 88, 260, 101}, {86, 192, 116, 260, 102},
            {114, 192, 144, 260, 103}, {142, 192, 172, 260, 104}, {170, 192, 200, 260, 105}, {64, 295, 175, 320, 1000}},
            new short[0][], {{50, 140, 182, 160, 0}, {50, 160, 182, 180, 1}, {50, 180, 182, 200, 2}},
            {{54, 72, 79, 96, 100}, {88, 72, 114, 96, 101}, {124, 72, 150, 96, 102}, {160, 72, 185, 96, 103},
            {49, 116, 180, 135, 0}, {49, 134, 180, 154, 1}, {49, 154, 180, 173, 2}, {49, 173, 180, 190, 3}},
            {{35, 243, 69, 258, 0}, {176, 243, 204, 258, 0}, {83, 66, 104, 96, 0}, {138, 66, 159, 96, 0}},
            {{46, 146, 158, 167, 0}, {48, 168, 158, 187, 1}, {48, 173, 179, 193, 2}},
            {{48, 82, 179, 102, 0}, {48, 102, 179, 122, 1}, {48, 122, 179, 142, 2}, {48, 142, 179, 162, 3}},
            {{72, 138, 168, 158, 0}, {72, 178, 168, 198, 1}}, new short[0][],
            {{102, 122, 140, 141, 0}, {102, 140, 140, 158, 1}}, new short[0][],
            {{45, 73, 83, 90, 101}, {83, 73, 122, 90, 100}, {50, 96, 180, 116, 0}, {50, 116, 180, 136, 1},
            {50, 136, 180, 156, 2}, {50, 156, 180, 176, 3}, {50, 176, 180, 196, 4}},
            {{87, 156, 106, 170, 0}, {133, 156, 152, 170, 0}, {67, 191, 94, 204, 0}, {148, 191, 175, 204, 0}},
            new short[0][], new short[0][], new short[0][], new short[0][], {{73, 150, 168, 171, 0}},
            {{0, 185, 50, 220, 0}, {180, 185, 240, 220, 0}}, {{34, 245, 65, 261, 0}, {174, 245, 208, 261, 0}}};
    /**
     * Layout id currently in front. open sets it to the screen id, which equals the layout number
     * each screen draws (for example 2 for equipment, 11 for the shop). The sell and shop code
     * switches it to overlay layouts 9 or 12 while their dialogs are open and back to 3 or 11
     * afterwards.
     */
    public static int activeLayout;

    // Draws a vertical scroll bar inside the given layout element
    public static void drawClippedBar(Graphics g, int layout, int element, int total, int visible, int position, int color) {
        // Nothing is drawn when every row fits, so past this point total is larger than visible.
        if (total <= visible) {
            return;
        }
        // The rect holds x, y, width and height in layout coordinates; subtracting the UiLayout
        // offsets turns x and y into screen coordinates.
        short[] rect = UiLayout.getRect(layout, element);
        int x = rect[0] - UiLayout.offsetX;
        int y = rect[1] - UiLayout.offsetY;
        short width = rect[2];
        short height = rect[3];
        int barHeight;
        int barY;
        if (total <= visible) {
            barHeight = height;
            barY = y;
        } else {
            // Bar length scales with the visible share, and position 0 to total - 1 slides it over
            // the free track. Example: total 16, visible 4, height 80 gives barHeight 20; position
            // 15 gives barY = y + 15 * 60 / 15 = y + 60, so the bar ends at the bottom.
            barHeight = visible * height / total;
            barY = y + position * (height - barHeight) / (total - 1);
        }
        // The clip is left set to the bar rectangle when this returns.
        g.setClip(x, barY, width, barHeight);
        g.setColor(color);
        g.fillRect(x, barY, width, barHeight);
    }

    // Computes the stat differences between the given item and the one currently equipped in its slot
    public static void updateStatDiffs(Item item) {
        // Null clears every delta, which the equipment screen uses whenever no candidate is being
        // compared.
        if (item == null) {
            for (int i = 0; i < statDiffs.length; i++) {
                statDiffs[i] = 0;
            }
            return;
        }
        short[] equipStats = item.getStats();
        short[] compareStats = null;
        int slot = -1;
        // Item types 0, 1 and 4 map to player attrs slots 20, 21 and 24, the same slots
        // updateEquipment reads for its three slot rows.
        switch (item.getType()) {
            case 0:
                slot = 20;
                break;
            case 1:
                slot = 21;
                break;
            case 4:
                slot = 24;
                break;
            default:
                break;
        }
        // A negative slot value means nothing is equipped, so the candidate is compared against
        // zeros. Otherwise the equipped item is looked up in itemTable by the decimal string of
        // its id.
        if (p.attrs[slot] >= 0) {
            Item comp = (Item) p.itemTable.get(String.valueOf(p.attrs[slot]));
            if (comp != null) {
                compareStats = comp.getStats();
            } else {
                // A slot id with no itemTable entry only prints a console line; compareStats stays
                // null and the comparison falls back to zeros.
                System.out.println("------------------ tr\u01b0\u1edbc m\u1eb7t v\u0169 kh\u00ed v\u00ec v\u00f4 \u00edch");
            }
        }
        // Each delta is candidate stat minus equipped stat. Example: candidate stats[4] = 30 and
        // equipped stats[4] = 22 give statDiffs[2] = 8, and renderEquipment then shows attrs[4] +
        // 8.
        statDiffs[0] = (short) (equipStats[1] - (compareStats != null ? compareStats[1] : 0));
        statDiffs[1] = (short) (equipStats[3] - (compareStats != null ? compareStats[3] : 0));
        statDiffs[2] = (short) (equipStats[4] - (compareStats != null ? compareStats[4] : 0));
        statDiffs[3] = (short) (equipStats[5] - (compareStats != null ? compareStats[5] : 0));
        statDiffs[4] = (short) (equipStats[6] - (compareStats != null ? compareStats[6] : 0));
    }

    public static void placeIcon(int layout, int element, int frame) {
        // Frame -1 means the item has no icon; the shared sprite keeps its last position and
        // frame.
        if (frame == -1) {
            return;
        }
        short[] rect = UiLayout.getRect(layout, element);
        // The icon is centred in the element rect.
        int x = rect[0] + rect[2] / 2 - UiLayout.offsetX;
        int y = rect[1] + rect[3] / 2 - UiLayout.offsetY;
        short frameSet = Globals.frameSetIndex;
        // The sprite, and the click sound, are created only on the first call; every later call
        // moves and re-frames the same object.
        if (iconSprite == null) {
            iconSprite = new AnimationPlayer(Globals.frameSets[frameSet], x, y, frame);
            SoundPlayer.play(Globals.clickSound);
        }
        iconSprite.setX(x);
        iconSprite.setY(y);
        iconSprite.setFrame(frame);
    }

    public static void update() {
        updateScreen(currentScreen);
    }

    public static void renderMainScreen(Graphics g) {
        // The screen is cleared and the world painted first, so each menu draws over the game
        // scene.
        MainCanvas.clearScreen(g, 0);
        SoundPlayer.play(Globals.clickSound);
        MainCanvas.paintWorld(g);
        // The clip is reset to the full 320 by 240 area, so the screen paints in full whatever
        // clip the world paint left.
        g.setClip(0, 0, 320, 240);
        g.setFont(Fonts.normal);
        // Precondition: open must have run at least once, since historyTop starts at -1.
        renderScreen(g, screenHistory[historyTop]);
    }

    /**
     * Opening a screen already in the history cuts the history back to it instead of pushing it
     * again, so each id appears at most once and the 20 slots only ever hold distinct screens.
     * Example: with history [0, 3], open(0) leaves [0] with previousScreen -1, and a later
     * open(5) gives [0, 5].
     */
    public static void open(int screen) {
        // activeLayout is reset to the screen id, which also drops any overlay layout the previous
        // screen had in front.
        reference = CMIDlet.canvas;
        activeLayout = screen;
        boolean found = false;
        int i = 0;
        // Searches the history for the requested id; a hit truncates the history to that entry
        // instead of pushing.
        while (i <= historyTop) {
            if (screenHistory[i] != screen) {
                i++;
                continue;
            }
            found = true;
            historyTop = i;
            currentScreen = screenHistory[historyTop];
            if (historyTop > 0) {
                previousScreen = screenHistory[historyTop - 1];
            } else {
                previousScreen = -1;
            }
            break;
        }
        // A new id is pushed on top and the old current screen becomes previousScreen.
        if (!found) {
            previousScreen = currentScreen;
            currentScreen = screen;
            historyTop++;
            screenHistory[historyTop] = currentScreen;
        }
        // The initializer runs both on a push and on a rewind, so going back to a screen resets
        // its state; for example returning to screen 2 clears equipInputLocked.
        initScreen(currentScreen);
    }

    private static void initScreen(int screen) {
        // Screens 6 and 16 share the quest-list initializer. Screen 18 and any other id get no
        // initializer.
        switch (screen) {
            case 0:
                initializeMainMenu();
                break;
            case 1:
                initializePlayerStats();
                break;
            case 2:
                initializeEquipment();
                break;
            case 3:
                initializeSell();
                break;
            case 4:
                initializeCrafting();
                break;
            case 5:
                initializeSkills();
                break;
            case 6:
            case 16:
                initializeTasks();
                break;
            case 11:
                initializeStore();
                break;
            default:
                break;
        }
    }

    /**
     * Screen 16 takes its input from updateQuestDetail even though it was initialized like screen
     * 6.
     */
    private static void updateScreen(int screen) {
        switch (screen) {
            case 0:
                updateMainMenu();
                break;
            case 1:
                processPlayerStats();
                break;
            case 2:
                updateEquipment();
                break;
            case 3:
                updateSell();
                break;
            case 4:
                updateCrafting();
                break;
            case 5:
                updateSkills();
                break;
            case 6:
                updateTasks();
                break;
            case 11:
                updateStore();
                break;
            case 16:
                updateQuestDetail();
                break;
            case 18:
                updateTeleport();
                break;
            default:
                break;
        }
        // Any key press restarts UiLayout's idle counter.
        if (Input.anyKeyPressed()) {
            UiLayout.idleTimer = 0;
        }
        // Key 0 on the main menu opens the portable shop
        if (Input.isPressed(16) && screen == 0) {
            setPropertyIndex((byte) 0);
            open(11);
            // mainMenuIndex is reset after open, so the main menu cursor is on its first entry when
            // the player comes back.
            mainMenuIndex = 0;
            Input.clear();
        }
    }

    private static void updateTeleport() {
        // Cursor movement and confirm run only while no teleport alert is showing.
        if (!mapLockedAlert && !notEnoughGold && !alreadyOnMapAlert) {
            moveTeleportCursor();
            confirmTeleport();
            return;
        }
        if (Input.isPressed(8192)) {
            mapLockedAlert = false;
            notEnoughGold = false;
            alreadyOnMapAlert = false;
            Input.clear();
        }
    }

    /**
     * teleportScroll is the first visible row (0 to 12) and teleportCursor the
     * cursor within the four visible rows (0 to 3), so their sum is the slot index, 0 to 15.
     * Returns whether either value changed.
     */
    public static boolean moveTeleportCursor() {
        // Previous values are kept so the return value reports whether the selection moved.
        int previousScroll = teleportScroll;
        int previousCursor = teleportCursor;
        if (Input.isPressed(1)) {
            if (teleportCursor > 0) {
                teleportCursor--;
            } else if (teleportScroll > 0) {
                teleportScroll--;
            } else {
                // Moving up from the first slot wraps to the last: scroll 12 and cursor 16 - 12 -
                // 1 = 3, which is slot 15.
                teleportScroll = Math.max(12, 0);
                teleportCursor = 16 - teleportScroll - 1;
            }
        } else if (Input.isPressed(2)) {
            // Down moves the cursor until row 3, then scrolls until scroll 12. From scroll 12 and
            // cursor 3, which is slot 15, it wraps to slot 0. Example: scroll 5 and cursor 3 move
            // to scroll 6 and cursor 3, which is slot 9.
            if (teleportCursor < 3 && teleportCursor < 15) {
                teleportCursor++;
            } else if (teleportScroll < 12) {
                teleportScroll++;
            } else {
                teleportCursor = 0;
                teleportScroll = 0;
            }
        }
        return previousScroll != teleportScroll || previousCursor != teleportCursor;
    }

    private static void confirmTeleport() {
        // Checks run in this order: slot locked, gold under 200, already on that map, then travel.
        // A player with under 200 gold therefore gets the gold alert even when standing on the
        // target map.
        if (Input.isPressed(20480)) {
            Input.clear();
            if (ItemSlot.slots[teleportScroll + teleportCursor].unlocked) {
                if (MainCanvas.player.gold < 200L) {
                    notEnoughGold = true;
                } else if (MainCanvas.currentMap != ItemSlot.slots[teleportScroll + teleportCursor].mapId + 2) {
                    // The 200 gold is taken before startMap, and only on this branch.
                    MainCanvas.player.gold -= 200L;
                    MainCanvas.startMap(ItemSlot.slots[teleportScroll + teleportCursor].mapId + 2,
                            ItemSlot.slots[teleportScroll + teleportCursor].x,
                            ItemSlot.slots[teleportScroll + teleportCursor].y, 1, false);
                } else {
                    alreadyOnMapAlert = true;
                }
            } else {
                mapLockedAlert = true;
            }
            Input.clear();
        } else if (Input.isPressed(8192)) {
            // Key 8192 leaves the teleport list through MainCanvas.setScreen(4) rather than
            // through the screen history.
            MainCanvas.setScreen(4);
            Input.clear();
        }
    }

    private static void updateQuestDetail() {
        // The detail view goes back to whatever screen MainCanvas.lastScreen names.
        if (Input.isPressed(8192)) {
            Input.clear();
            MainCanvas.setScreen(MainCanvas.lastScreen);
        }
    }

    private static void renderScreen(Graphics g, int screen) {
        switch (screen) {
            case 0:
                paintMainMenu(g);
                break;
            case 1:
                paintPlayerStats(g);
                break;
            case 2:
                renderEquipment(g);
                break;
            case 3:
                renderSell(g);
                break;
            case 4:
                renderCrafting(g);
                break;
            case 5:
                showSkills(g);
                break;
            case 6:
                paintTasks(g);
                break;
            case 11:
                paintShop(g);
                break;
            case 16:
                paintQuestDetail(g);
                break;
            case 18:
                paintTeleport(g);
                break;
            default:
                break;
        }
        // The hint blinks on a nine-frame cycle. blinkTimer values 1 to 7 draw color 304360 and
        // value 8 draws 16777215. Value 9 resets the timer, draws color 0, and the increment below
        // then restarts the cycle at 1.
        if (screen == 0) {
            int color = 0;
            if (blinkTimer > 8) {
                blinkTimer = 0;
            } else if (blinkTimer > 7) {
                color = 16777215;
            } else {
                color = 304360;
            }
            blinkTimer++;
            Dialog.drawString(g, "\u1ea4n ph\u00edm 0 \u0111\u1ec3 v\u00e0o c\u1eeda h\u00e0ng t\u00f9y th\u00e2n", 160, 237,
                    33, color, 0);
        }
        if (screen == 0) {
            int savedColor = g.getColor();
            // With swapped fixed at 0, the left soft label gets the second choice of the first
            // ternary and the right label the second choice of the other.
            int swapped = 0;
            Dialog.drawString(g, swapped != 0 ? "Tr\u1edf v\u1ec1" : "X\u00e1c nh\u1eadn", 0, 240, 36, 304360, 0);
            Dialog.drawString(g, swapped != 0 ? "X\u00e1c nh\u1eadn" : "Tr\u1edf v\u1ec1", 320, 240, 40, 304360, 0);
            g.setColor(savedColor);
        }
    }

    private static void paintTeleport(Graphics g) {
        drawLayout(g, 18);
        UiLayout.drawText(g, "T\u00ean b\u1ea3n \u0111\u1ed3", 18, 9, 0, 0, 16777215, -1);
        // Four rows are drawn starting at teleportScroll. The cursor test reduces to i ==
        // teleportCursor, so the cursor sprite sits near the right edge of the selected row.
        for (int i = 0; i < 4; i++) {
            UiLayout.drawText(g, ItemSlot.slots[i + teleportScroll].getName(), 18, 10 + i, 0, 0, 16777215, 30);
            if (teleportScroll + teleportCursor == i + teleportScroll) {
                short[] rect = UiLayout.getRect(18, 10 + i);
                int x = rect[0] - UiLayout.offsetX + rect[2] * 7 / 8;
                int y = rect[1] - UiLayout.offsetY + rect[3] * 4 / 8;
                UiLayout.cursor.setX(x);
                UiLayout.cursor.setY(y);
                // The frame is set and the cursor sound played only when the cursor's action is
                // not already 14; update and paint run every time.
                if (UiLayout.cursor.action != 14) {
                    UiLayout.cursor.setFrame(14);
                    SoundPlayer.play(UiLayout.cursorSound);
                }
                UiLayout.cursor.update();
                UiLayout.cursor.paint(g);
            }
        }
        String text;
        // The description depends on the selected slot: unlocked slots show its name and the
        // travel cost, locked ones show a fixed text.
        if (ItemSlot.slots[teleportScroll + teleportCursor].unlocked) {
            text = new StringBuffer().append("S\u1eed d\u1ee5ng truy\u1ec1n t\u1ed1ng \u0111\u1ec3 di chuy\u1ec3n")
                    .append(ItemSlot.slots[teleportScroll + teleportCursor].getName())
                    .append("M\u1ed7i l\u1ea7n s\u1eed d\u1ee5ng ti\u00eau hao 200 Gold!")
                    .toString();
        } else {
            text = "Ch\u01b0a th\u00e0nh c\u00f4ng m\u1edf ra b\u1ea3n \u0111\u1ed3!";
        }
        UiLayout.drawText(g, text, 18, 14, 17, 0, 16777215, teleportScroll + teleportCursor);
        // A track of 16 slots with 4 visible, with the selected slot index (0 to 15) as the
        // position, feeds the drawClippedBar example.
        drawClippedBar(g, 18, 15, 16, 4, teleportScroll + teleportCursor, 16711680);
        // The alerts are drawn after the list, so whichever flag is set shows on top.
        if (mapLockedAlert) {
            Dialog.showMessage(g, "B\u1ea1n ch\u01b0a m\u1edf ra b\u1ea3n \u0111\u1ed3, di chuy\u1ec3n th\u1ea5t b\u1ea1i!",
                    null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
        if (notEnoughGold) {
            Dialog.showMessage(g, "Gold ch\u01b0a \u0111\u1ee7, di chuy\u1ec3n th\u1ea5t b\u1ea1i!", null, "Tr\u1edf v\u1ec1",
                    16777215, 0);
        }
        if (alreadyOnMapAlert) {
            Dialog.showMessage(g,
                    "Ng\u01b0\u1eddi tr\u01b0\u1edbc m\u1eaft ch\u00ednh \u1edf ch\u1ed7 n\u00e0y b\u1ee9c v\u1ebd, di chuy\u1ec3n th\u1ea5t b\u1ea1i!",
                    null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
    }

    private static void paintQuestDetail(Graphics g) {
        drawLayout(g, 16);
        // Title, description and reward come straight from the quest object, aligned as each
        // layout element specifies.
        Quest quest = Quest.all[selectedQuest];
        UiLayout.drawText(g, quest.title, 16, 9, UiLayout.getAlign(16, 9), 0, 16777215, -1);
        UiLayout.drawText(g, quest.description, 16, 11, UiLayout.getAlign(16, 11), 0, 16777215, 2);
        UiLayout.drawText(g, quest.reward, 16, 13, UiLayout.getAlign(16, 13), 0, 16777215, -1);
    }

    public static void drawLayout(Graphics g, int layout) {
        // Elements are drawn in index order, so later elements of a layout paint over earlier
        // ones.
        for (int i = 0; i < UiLayout.elements[layout].length; i++) {
            UiLayout.drawElement(g, layout, i);
        }
    }

    private static void initializeMainMenu() {
        // The only place p is assigned, so the other screens that use p rely on the main menu
        // having opened first.
        p = MainCanvas.player;
    }

    private static void updateMainMenu() {
        // mainMenuIndex wraps through 0 to 5 in both directions, and confirm opens screen
        // mainMenuIndex + 1, so the entries lead to screens 1 to 6.
        if (Input.isPressed(4)) {
            if (mainMenuIndex > 0) {
                mainMenuIndex--;
            } else {
                mainMenuIndex = 5;
            }
        }
        if (Input.isPressed(8)) {
            if (mainMenuIndex < 5) {
                mainMenuIndex++;
            } else {
                mainMenuIndex = 0;
            }
        }
        if (Input.isPressed(20480)) {
            Input.clear();
            open(mainMenuIndex + 1);
        }
        if (Input.isPressed(8192)) {
            Input.clear();
            MainCanvas.setScreen(4);
        }
    }

    private static void paintMainMenu(Graphics g) {
        UiLayout.drawElement(g, 0, 1);
        // Elements 2 to 7 are the six entries; only the one at 2 + mainMenuIndex is drawn, as the
        // highlight.
        UiLayout.drawElementAt(g, 0, 2 + mainMenuIndex, new short[]{0, 0});
        UiLayout.drawElement(g, 0, 8);
    }

    /**
     * The stats screen needs no setup; it only reads player attrs and gold when painting.
     */
    private static void initializePlayerStats() {}

    private static void processPlayerStats() {
        // Key 8192 rewinds the history to the main menu.
        if (Input.isPressed(8192)) {
            Input.clear();
            open(0);
        }
    }

    private static void paintPlayerStats(Graphics g) {
        drawLayout(g, 1);
        short[] stats = MainCanvas.player.attrs;
        // Appending an empty string turns each number into text. Element 19 shows attrs[5], 20
        // attrs[4], 25 attrs[6] as a percentage, 21 attrs[2]/attrs[3], 22 attrs[0]/attrs[1], 23
        // attrs[35]/attrs[11], 24 attrs[19] and 18 the gold.
        UiLayout.drawText(g, new StringBuffer().append(stats[5]).append("").toString(), 1, 19, 0, 0, -1, 19);
        UiLayout.drawText(g, new StringBuffer().append(stats[4]).append("").toString(), 1, 20, 0, 0, -1, 20);
        UiLayout.drawText(g, new StringBuffer().append(stats[6]).append("%").toString(), 1, 25, 0, 0, -1, 25);
        UiLayout.drawText(g, new StringBuffer().append(stats[2]).append("/").append(stats[3]).toString(), 1, 21, 0, 0,
                -1, 21);
        UiLayout.drawText(g, new StringBuffer().append(stats[0]).append("/").append(stats[1]).toString(), 1, 22, 0, 0,
                -1, 22);
        UiLayout.drawText(g, new StringBuffer().append(stats[35]).append("/").append(stats[11]).toString(), 1, 23, 0,
                0, -1, 23);
        UiLayout.drawText(g, new StringBuffer().append(stats[19]).append("").toString(), 1, 24, 0, 0, -1, -1);
        UiLayout.drawText(g, new StringBuffer().append(MainCanvas.player.gold).append("").toString(), 1, 18, 0,
                0, -1, -1);
        // attrs[37] picks overlay layout 14 when zero and 15 otherwise; the skills screen makes
        // the same choice.
        if (MainCanvas.player.attrs[37] == 0) {
            drawLayout(g, 14);
        } else {
            drawLayout(g, 15);
        }
    }

    private static void initializeTasks() {
        int[] questIds = QuestLog.getActiveQuestIds();
        // Rows are rebuilt from QuestLog every time the screen opens, so the list reflects the
        // current quests.
        bookTitles = new String[questIds.length][3];
        for (int i = 0; i < questIds.length; i++) {
            bookTitles[i][0] = Quest.all[questIds[i]].title;
            // Quests in state 99 get one status suffix and every other state the other.
            if (Quest.all[questIds[i]].state == 99) {
                bookTitles[i][0] = new StringBuffer().append(bookTitles[i][0]).append("( Ch\u01b0a giao )").toString();
            } else {
                bookTitles[i][0] = new StringBuffer().append(bookTitles[i][0]).append("( Ch\u01b0a ho\u00e0n th\u00e0nh )")
                        .toString();
            }
            bookTitles[i][1] = Quest.all[questIds[i]].description;
            bookTitles[i][2] = Quest.all[questIds[i]].reward;
        }
        // Both indexes go back to zero, so the selection always starts on the first row after
        // opening.
        bookOptionIndex = 0;
        bookIndex = 0;
        UiLayout.textScroll = -1;
        UiLayout.setTextScroll(0);
    }

    private static void updateTasks() {
        if (Input.isPressed(20480)) {
            Input.clear();
            // The selected row holds no quest id, so it is matched back to a quest by comparing
            // descriptions. With no active quests the loop body never runs.
            int[] questIds = QuestLog.getActiveQuestIds();
            for (int i = 0; i < questIds.length; i++) {
                if (bookTitles[bookIndex + bookOptionIndex][1].equals(Quest.all[questIds[i]].description)) {
                    // Confirming the already tracked quest clears tracking and stops the search;
                    // any other match becomes the tracked quest. A later quest with the same
                    // description would overwrite an earlier match.
                    if (trackedQuest == questIds[i]) {
                        trackedQuest = -1;
                        break;
                    }
                    trackedQuest = questIds[i];
                    trackedQuestTarget = MainCanvas.parseDigits(bookTitles[bookIndex + bookOptionIndex][1]);
                }
            }
            // Both tracking outcomes return to the main menu.
            open(0);
            return;
        }
        if (Input.isPressed(8192)) {
            Input.clear();
            open(0);
        } else if (Input.isPressed(1)) {
            // Up moves the cursor inside the visible rows first and scrolls only once the cursor
            // is on the top row.
            if (bookIndex > 0) {
                bookIndex--;
            } else if (bookOptionIndex > 0) {
                bookOptionIndex--;
            }
            UiLayout.setTextScroll(bookIndex + bookOptionIndex);
        } else if (Input.isPressed(2)) {
            // Down moves the cursor to the last visible row, then scrolls. Example with 6 quests:
            // the cursor goes 0 to 3, then the scroll goes 0 to 2, so the last reachable row is 3
            // + 2 = 5. With fewer than four quests bookTitles.length - 4 is negative and the list
            // never scrolls.
            int visible = Math.min(4, bookTitles.length);
            if (bookIndex < visible - 1) {
                bookIndex++;
            } else if (bookOptionIndex < bookTitles.length - 4) {
                bookOptionIndex++;
            }
            UiLayout.setTextScroll(bookIndex + bookOptionIndex);
        }
    }

    private static void paintTasks(Graphics g) {
        drawLayout(g, 6);
        if (bookTitles.length > 0) {
            // The highlight is skipped for an empty list.
            UiLayout.drawElementAt(g, 6, 14 + bookIndex, null);
        }
        int visible = Math.min(4, bookTitles.length);
        for (int i = 0; i < visible; i++) {
            short[] rect = UiLayout.getRect(6, 18 + i);
            Rect area = new Rect(rect[0] - UiLayout.offsetX, rect[1] - UiLayout.offsetY, rect[2], rect[3]);
            // Row i shows bookTitles[bookOptionIndex + i], the scrolled window of titles.
            UiLayout.drawTextInRect(g, bookTitles[bookOptionIndex + i][0], area, 0, 16777215, i + bookOptionIndex);
        }
        // The range check keeps an empty list from indexing bookTitles.
        if (bookIndex + bookOptionIndex < bookTitles.length) {
            UiLayout.drawText(g, bookTitles[bookIndex + bookOptionIndex][1], 6, 12, UiLayout.getAlign(6, 12), 0,
                    16777215, bookIndex + bookOptionIndex);
        }
        if (bookIndex + bookOptionIndex < bookTitles.length) {
            UiLayout.drawText(g,
                    new StringBuffer().append("Ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5 :")
                    .append(bookTitles[bookIndex + bookOptionIndex][2]).toString(), 6, 23, UiLayout.getAlign(6, 12), 0,
                    16777215, bookIndex + bookOptionIndex);
        }
    }

    private static void initializeEquipment() {
        equipInputLocked = false;
        updateStatDiffs(null);
        // Mode 0 makes the panel list the three equipment slots.
        panel.setMode(0, true);
    }

    /**
     * With equipInputLocked false the panel lists the three slots. With it true it lists
     * candidates for the chosen slot, and index 0 is the back row. While equipFailedAlert is set,
     * all input is blocked until key 8192.
     */
    private static void updateEquipment() {
        if (equipFailedAlert) {
            if (Input.isPressed(8192)) {
                Input.clear();
                equipFailedAlert = false;
            }
            return;
        }
        boolean changed = panel.handleInput();
        Item selected = panel.getSelected();
        // Deltas are recomputed only when the panel reports a change while candidates are listed,
        // so the comparison follows the highlighted candidate.
        if (changed && equipInputLocked) {
            updateStatDiffs(selected);
        }
        if (equipInputLocked) {
            // Key 8192 returns to the slot list without equipping and clears the comparison.
            if (Input.isPressed(8192)) {
                Input.clear();
                equipInputLocked = false;
                updateStatDiffs(null);
                panel.setMode(0, false);
            }
            if (Input.isPressed(20480)) {
                Input.clear();
                // Confirming row 0 closes the list without equipping. A failed equip keeps the
                // list open and shows equipFailedMessage.
                if (panel.getSelectedIndex() != 0 && !p.equip(selected)) {
                    equipFailedAlert = true;
                    return;
                }
                equipInputLocked = false;
                updateStatDiffs(null);
                panel.setMode(0, false);
            }
            return;
        }
        if (Input.isPressed(8192)) {
            Input.clear();
            // When MainCanvas.lastScreen is 15, 16 or 18, leaving goes to screen 16 through
            // setScreen instead of the main menu; crafting and skills use the same rule.
            if (MainCanvas.lastScreen != 15 && MainCanvas.lastScreen != 16 && MainCanvas.lastScreen != 18) {
                open(0);
            } else {
                MainCanvas.setScreen(16);
            }
        } else if (Input.isPressed(20480)) {
            Input.clear();
            equipInputLocked = true;
            // Slot row 0, 1 or 2 sets panel mode 1, 2 or 3 and records attrs 20, 21 or 24, the
            // same slots updateStatDiffs compares against.
            switch (panel.getSelectedIndex()) {
                case 0:
                    panel.setMode(1, true);
                    equippedId = p.attrs[20];
                    break;
                case 1:
                    panel.setMode(2, true);
                    equippedId = p.attrs[21];
                    break;
                case 2:
                    panel.setMode(3, true);
                    equippedId = p.attrs[24];
                    break;
                default:
                    break;
            }
        }
    }

    private static void renderEquipment(Graphics g) {
        drawLayout(g, 2);
        // Delta i maps to attrs index 1, 3, 4, 5 or 6, the same order updateStatDiffs fills. The
        // value shown is the player's stat plus the delta: attrs[1] = 50 with a delta of -5 shows
        // 45.
        for (int i = 0; i < statDiffs.length; i++) {
            int statIndex = 0;
            switch (i) {
                case 0:
                    statIndex = 1;
                    break;
                case 1:
                    statIndex = 3;
                    break;
                case 2:
                    statIndex = 4;
                    break;
                case 3:
                    statIndex = 5;
                    break;
                case 4:
                    statIndex = 6;
                    break;
                default:
                    break;
            }
            String label = " ";
            int color;
            // Positive deltas use color 3468340 with one label, negative ones 16711680 with the
            // other, and zero uses color 0 with a blank label.
            if (statDiffs[i] > 0) {
                color = 3468340;
                label = "T\u0103ng";
            } else if (statDiffs[i] < 0) {
                color = 16711680;
                label = "H\u00e0ng";
            } else {
                color = 0;
            }
            // Delta 4 goes to elements 38 and 39 with a percent sign; deltas 0 to 3 go to elements
            // 16 down to 13, with labels in elements 36 down to 33.
            if (i == 4) {
                UiLayout.drawText(g, new StringBuffer().append(MainCanvas.player.attrs[statIndex] + statDiffs[i])
                        .append("%").toString(), 2, 38, 0, color, 16777215, 16 - i);
                UiLayout.drawText(g, label, 2, 39, 0, color, 0, 36 - i);
            } else {
                UiLayout.drawText(g, new StringBuffer().append(MainCanvas.player.attrs[statIndex] + statDiffs[i])
                        .append("").toString(), 2, 16 - i, 0, color, 16777215, 16 - i);
                UiLayout.drawText(g, label, 2, 36 - i, 0, color, 0, 36 - i);
            }
        }
        if (equipInputLocked) {
            int visible = Math.min(panel.getVisibleCount(), panel.getItemCount());
            UiLayout.drawElementAt(g, 2, 19 + panel.getCursorRow(), null);
            for (int i = 0; i < visible; i++) {
                // Absolute row 0 is the back row; every other row shows a fixed prefix followed by
                // the candidate's name.
                if (i + panel.getScrollOffset() == 0) {
                    UiLayout.drawText(g, equippedId < 0 ? "Tr\u1edf v\u1ec1" : "Tr\u1edf v\u1ec1", 2, 19, 0, 0, 16777215, 19);
                } else {
                    Item item = panel.getItem(i + panel.getScrollOffset());
                    UiLayout.drawText(g, new StringBuffer().append("Trang b\u1ecb").append(item.getName()).toString(), 2,
                            19 + i, 0, 0, 16777215, 19);
                }
            }
        } else {
            UiLayout.drawElementAt(g, 2, 19 + panel.getCursorRow(), null);
            // Each slot uses three consecutive elements from 22 upward: 22 + 3i for the slot
            // label, 23 + 3i for the icon and 24 + 3i for the item name, or a placeholder when the
            // slot is empty.
            for (int i = 0; i < panel.getVisibleCount(); i++) {
                UiLayout.drawText(g, EQUIPMENT_TAG_NAMES[i + panel.getScrollOffset()], 2, 22 + i * 3, 0, 0, 16777215, 22);
                Item item = panel.getItem(i + panel.getScrollOffset());
                if (item != null) {
                    UiLayout.drawText(g, item.getName(), 2, 24 + i * 3, 0, 0, 16777215, 24);
                    placeIcon(2, 23 + i * 3, item.getIcon());
                    // Painted right after placeIcon, because the next row moves the same shared
                    // sprite.
                    MainCanvas.paintAnimation(g, iconSprite);
                } else {
                    UiLayout.drawText(g, "Ch\u01b0a trang b\u1ecb", 2, 24 + i * 3, 0, 0, 16777215, 24);
                }
            }
        }
        if (panel.getItemCount() > 0) {
            // The bar's position is the absolute selected index, so it tracks the selection rather
            // than the scroll offset.
            drawClippedBar(g, 2, 31, panel.getItemCount(), panel.getVisibleCount(), panel.getSelectedIndex(), 16711680);
        }
        if (panel.getSelected() != null) {
            // An item with id 21 and data[0] equal to 0 gets extra text appended to its
            // description; renderSell does the same.
            if (panel.getSelected().getId() == 21 && panel.getSelected().data[0] == 0) {
                UiLayout.drawText(g,
                        new StringBuffer().append(panel.getSelected().getDescription())
                        .append("& ch\u1ed1ng c\u1ef1 Long Uy ( h\u1ea1 xu\u1ed1ng & th\u1ea5p 50% Vertigo th\u1eddi gian )")
                        .toString(), 2, 18, 17, 0, 16777215, 19 + panel.getSelectedIndex());
            } else {
                UiLayout.drawText(g, panel.getSelected().getDescription(), 2, 18, 17, 0, 16777215,
                        19 + panel.getSelectedIndex());
            }
        }
        if (equipFailedAlert) {
            Dialog.showMessage(g, equipFailedMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
    }

    private static void initializeCrafting() {
        inventoryItems = MainCanvas.player.getCraftableItems();
        // A null list returns without touching inventoryIndex or the flags; updateCrafting then
        // sees the null and raises noCraftableAlert.
        if (inventoryItems == null) {
            return;
        }
        inventoryIndex = 0;
        notEnoughGems = false;
        equipmentMaxed = false;
        craftFlag = false;
        // Computes name, texts and the maxed and gem flags for the first item before anything is
        // drawn.
        refreshCraftInfo();
    }

    private static void updateCrafting() {
        // Once the no-craftable alert is up, key 8192 dismisses it and returns to the main menu.
        if (noCraftableAlert && Input.isPressed(8192)) {
            Input.clear();
            noCraftableAlert = false;
            open(0);
            return;
        }
        // The body runs only while a current item exists; otherwise the method falls through and
        // raises noCraftableAlert.
        if (inventoryItems != null && inventoryItems[inventoryIndex] != null) {
            craftGrade = inventoryItems[inventoryIndex].getGrade();
            // Only one alert is handled per frame, in the order success, not enough gems, maxed,
            // failure; each waits for key 8192 and blocks everything else.
            if (craftSucceeded) {
                if (Input.isPressed(8192)) {
                    Input.clear();
                    // Refreshing on dismissal makes the texts and flags show the gem count and
                    // level after the attempt.
                    refreshCraftInfo();
                    craftSucceeded = false;
                }
                return;
            }
            if (gemsAlert) {
                if (Input.isPressed(8192)) {
                    Input.clear();
                    gemsAlert = false;
                }
                return;
            }
            if (maxedAlert) {
                if (Input.isPressed(8192)) {
                    Input.clear();
                    maxedAlert = false;
                }
                return;
            }
            if (craftFailed) {
                if (Input.isPressed(8192)) {
                    Input.clear();
                    refreshCraftInfo();
                    craftFailed = false;
                }
                return;
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                if (MainCanvas.lastScreen != 15 && MainCanvas.lastScreen != 16 && MainCanvas.lastScreen != 18) {
                    open(0);
                } else {
                    MainCanvas.setScreen(16);
                }
            }
            if (inventoryItems == null) {
                return;
            }
            // The maxed and gem flags were computed by refreshCraftInfo, so confirm only turns
            // them into alerts without recounting.
            if (Input.isPressed(20480)) {
                Input.clear();
                if (equipmentMaxed) {
                    maxedAlert = true;
                    return;
                }
                if (notEnoughGems) {
                    gemsAlert = true;
                    return;
                }
                // The roll is 1 to 100 and succeeds when it is at or below the success rate for
                // the current gem level. With a rate of 60, a roll of 45 succeeds and a roll of 61
                // fails.
                int roll = Dialog.random(1, 100);
                short gemLevel = inventoryItems[inventoryIndex].getGemLevel();
                if (roll <= inventoryItems[inventoryIndex].getSuccessRate(gemLevel)) {
                    // The item is unequipped before upgrade and re-equipped after, so equip is
                    // handed the upgraded item.
                    MainCanvas.player.unequip(inventoryItems[inventoryIndex]);
                    inventoryItems[inventoryIndex].upgrade();
                    MainCanvas.player.equip(inventoryItems[inventoryIndex]);
                    // Success and failure cost the same: getGemCost(gemLevel + 1) gems, with the
                    // item's gem id combined with 0x1000.
                    MainCanvas.player.removeGems(0x1000 | inventoryItems[inventoryIndex].getGemId(),
                            inventoryItems[inventoryIndex].getGemCost(gemLevel + 1));
                    craftSucceeded = true;
                    return;
                }
                MainCanvas.player.removeGems(0x1000 | inventoryItems[inventoryIndex].getGemId(),
                        inventoryItems[inventoryIndex].getGemCost(gemLevel + 1));
                craftFailed = true;
                Input.clear();
                return;
            }
            // With fewer than two items, left and right do nothing.
            if (inventoryItems.length < 2) {
                return;
            }
            // Left and right wrap around the list and refresh the texts for the new item.
            if (Input.isPressed(4)) {
                inventoryIndex--;
                if (inventoryIndex < 0) {
                    inventoryIndex = inventoryItems.length - 1;
                }
                refreshCraftInfo();
            } else if (Input.isPressed(8)) {
                inventoryIndex++;
                if (inventoryIndex >= inventoryItems.length) {
                    inventoryIndex = 0;
                }
                refreshCraftInfo();
            }
            return;
        }
        noCraftableAlert = true;
    }

    private static void renderCrafting(Graphics g) {
        // The no-craftable alert replaces the whole screen.
        if (noCraftableAlert) {
            Dialog.showMessage(g, "Kh\u00f4ng b\u1eb1ng co\u0301 th\u00ea\u0309 ch\u1ebf t\u1ea1o trang b\u1ecb", null,
                    "Tr\u1edf v\u1ec1", 16777215, 0);
            return;
        }
        if (inventoryItems != null && inventoryItems[inventoryIndex] != null) {
            drawLayout(g, 4);
            SoundPlayer.play(Globals.clickSound);
            placeIcon(4, 14, inventoryItems[inventoryIndex].getIcon());
            MainCanvas.paintAnimation(g, iconSprite);
            UiLayout.drawText(g, craftItemName, 4, 13, 17, 0, 16777215, 13);
            short[] rect = UiLayout.getRect(4, 19);
            // refreshCraftInfo runs on every paint, so the texts and flags are rebuilt each frame
            // from the current gem count.
            refreshCraftInfo();
            // The progress text is wrapped inside the rect of layout element 19.
            QuestQuery.drawWrapped(g, craftProgressText, 0, rect[0] - UiLayout.offsetX, rect[1] - UiLayout.offsetY, rect[2],
                    rect[3], 17, 0, 16777215);
            UiLayout.drawText(g, craftBonusText, 4, 15, 17, 0, 16777215, 15);
            // The alert dialogs are drawn after the item details, so they sit on top.
            if (craftSucceeded) {
                Dialog.showMessage(g, craftSuccessMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
            }
            if (gemsAlert) {
                Dialog.showMessage(g, gemsMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
            }
            if (maxedAlert) {
                Dialog.showMessage(g, maxedMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
            }
            if (craftFailed) {
                Dialog.showMessage(g, "Th\u1eadt \u0111\u00e1ng ti\u1ebfc, ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i!", null,
                        "Tr\u1edf v\u1ec1", 16777215, 0);
            }
            return;
        }
    }

    public static void refreshCraftInfo() {
        if (inventoryItems == null) {
            return;
        }
        // textScroll is reset so the rebuilt text starts unscrolled.
        UiLayout.textScroll = -1;
        Item item = inventoryItems[inventoryIndex];
        craftItemName = item.getName();
        // A maxed item shows fixed texts and sets equipmentMaxed, which makes the next confirm
        // raise maxedAlert.
        if (item.isMaxed()) {
            craftProgressText = "Trang b\u1ecb \u0111\u00e3 \u0111\u1ee7!";
            craftBonusText = " ";
            equipmentMaxed = true;
        } else {
            int nextLevel = item.getGemLevel() + 1;
            short type = item.getType();
            // The gem name depends on item type: type 0, type 1, and every other type each get
            // their own text.
            String gemName = type == 0 ? "Chi\u1ebfn h\u1ed3n tinh "
                    : type == 1 ? "Kim C\u01b0\u01a1ng tinh " : "L\u00f4i \u0111\u00ecnh tinh ";
            int cost = item.getGemCost(nextLevel);
            int owned = MainCanvas.player.countGems(item);
            // Example: next-level cost 5 with 3 gems owned sets notEnoughGems, so confirm raises
            // gemsAlert instead of rolling.
            if (cost > owned) {
                notEnoughGems = true;
            } else {
                notEnoughGems = false;
            }
            // The progress text shows the gems owned, then gem level minus 1 over data[5] minus 1,
            // then the success rate at the current gem level.
            craftProgressText = new StringBuffer().append("Hi\u1ec7n c\u00f3 ").append(gemName).append(owned).append("&")
                    .append("\u0110\u00e3 kh\u1ea3m n\u1ea1m b\u1ea3o th\u1ea1ch ").append(item.getGemLevel() - 1).append("/")
                    .append(item.data[5] - 1).append("T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng : ")
                    .append(item.getSuccessRate(item.getGemLevel())).append("%").toString();
            // The bonus preview uses the stats at the next gem level: index 4 for type 0, index 5
            // for type 1, and index 6 with a percent sign for any other type.
            short[] stats = item.getStatsAtLevel((short) (item.getGemLevel() + 1));
            short attack = stats[4];
            short defense = stats[5];
            short critical = stats[6];
            if (type == 0) {
                craftBonusText = new StringBuffer().append("C\u00f4ng k\u00edch + ").append(attack)
                        .append("( Trang b\u1ecb c\u00f3 li\u00ean quan \u0111\u1ebfn l\u1ef1c c\u00f4ng k\u00edch )")
                        .toString();
            } else if (type == 1) {
                craftBonusText = new StringBuffer().append("Ph\u00f2ng ng\u1ef1 + ").append(defense)
                        .append("( Trang b\u1ecb c\u00f3 li\u00ean quan \u0111\u1ebfn l\u1ef1c ph\u00f2ng ng\u1ef1 )")
                        .toString();
            } else {
                craftBonusText = new StringBuffer().append("B\u1ea1o k\u00edch +").append(critical).append("%").toString();
            }
            equipmentMaxed = false;
        }
    }

    private static void initializeSell() {
        sellCountOpen = false;
        actionMenuOpen = false;
        sellTab = 0;
        // Mode 4 is the panel content of sell tab 0.
        panel.setMode(4, true);
    }

    private static void updateSell() {
        // Layers are checked from the top down: the two alerts, the count dialog, the use/sell
        // menu, and only then the list and tabs. Each open layer returns before the ones below it
        // see input.
        if (sellAlert) {
            if (Input.isPressed(8192)) {
                Input.clear();
                sellAlert = false;
            }
            return;
        }
        if (cannotSellAlert) {
            if (Input.isPressed(8192)) {
                Input.clear();
                cannotSellAlert = false;
            }
            return;
        }
        if (sellCountOpen) {
            // The count wraps between 1 and the item's count. Holding 5, left at 1 jumps to 5 and
            // right at 5 jumps to 1.
            if (Input.isPressed(4)) {
                if (sellCount > 1) {
                    sellCount--;
                } else {
                    sellCount = panel.getSelected().getCount();
                }
            } else if (Input.isPressed(8)) {
                if (sellCount < panel.getSelected().getCount()) {
                    sellCount++;
                } else {
                    sellCount = 1;
                }
            } else if (Input.isPressed(20480)) {
                Input.clear();
                // Tab 1 sells through sellMaterial and every other tab through sellItem.
                switch (sellTab) {
                    case 1:
                        p.sellMaterial(panel.getSelected(), sellCount);
                        break;
                    default:
                        p.sellItem(panel.getSelected(), sellCount);
                        break;
                }
                // The player gets half the price per unit, rounded down: 3 units at price 25 give
                // 3 * 25 / 2 = 37 gold. panel.refresh runs only after this line.
                p.gold += sellCount * panel.getSelected().getPrice() / 2;
                sellCountOpen = false;
                // Closing the count dialog brings layout 3 back to the front.
                activeLayout = 3;
                panel.refresh();
            } else if (Input.isPressed(8192)) {
                Input.clear();
                sellCountOpen = false;
                activeLayout = 3;
            }
            return;
        }
        if (actionMenuOpen) {
            // Up or down toggles between the two choices.
            if (Input.isPressed(1) || Input.isPressed(2)) {
                actionChoice = actionChoice == 0 ? 1 : 0;
            }
            if (Input.isPressed(20480)) {
                Input.clear();
                switch (actionChoice) {
                    case 0:
                        actionMenuOpen = false;
                        activeLayout = 3;
                        // Using an item closes the menu first, and the panel is refreshed so a
                        // used-up item leaves the list.
                        MainCanvas.player.useItem(panel.getSelected());
                        panel.refresh();
                        break;
                    case 1:
                        // An item with id 33 cannot be sold and raises cannotSellAlert, leaving
                        // the menu open.
                        if (panel.getSelected().getId() == 33) {
                            cannotSellAlert = true;
                            return;
                        }
                        actionMenuOpen = false;
                        sellCountOpen = true;
                        activeLayout = 12;
                        sellCount = 1;
                        panel.refresh();
                        break;
                    default:
                        break;
                }
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                actionMenuOpen = false;
                activeLayout = 3;
            }
            return;
        }
        // The list takes up and down input first; left and right then change the tab.
        panel.handleInput();
        panel.clampCursor();
        int previousTab = sellTab;
        // Tabs wrap over 0 to 3 in both directions.
        if (Input.isPressed(4)) {
            if (sellTab > 0) {
                sellTab--;
            } else {
                sellTab = 3;
            }
        }
        if (Input.isPressed(8)) {
            if (sellTab < 3) {
                sellTab++;
            } else {
                sellTab = 0;
            }
        }
        // Only a real tab change resets textScroll and switches the panel to mode 4 + sellTab.
        if (previousTab != sellTab) {
            UiLayout.textScroll = -1;
            switch (sellTab) {
                case 0:
                    panel.setMode(4, true);
                    break;
                case 1:
                    panel.setMode(5, true);
                    break;
                case 2:
                    panel.setMode(6, true);
                    break;
                case 3:
                    panel.setMode(7, true);
                    break;
                default:
                    break;
            }
        }
        if (Input.isPressed(20480)) {
            Input.clear();
            // Confirm does nothing on an empty list.
            if (panel.getItemCount() <= 0) {
                return;
            }
            Item selected = panel.getSelected();
            // Tab 0 opens the use/sell menu in layout 9. Tabs 1 to 3 go straight to the count
            // dialog when the price is above 0 and raise cannotSellAlert otherwise.
            switch (sellTab) {
                case 0:
                    actionMenuOpen = true;
                    actionChoice = 0;
                    activeLayout = 9;
                    break;
                case 1:
                case 2:
                case 3:
                    if (selected.getPrice() > 0) {
                        sellCountOpen = true;
                        activeLayout = 12;
                        sellCount = 1;
                        break;
                    }
                    cannotSellAlert = true;
                    return;
                default:
                    break;
            }
        }
        if (Input.isPressed(8192)) {
            Input.clear();
            open(0);
        }
    }

    private static void renderSell(Graphics g) {
        // The current tab element is drawn with its focus frame and image, and both overrides are
        // put back to -1 right after, so later draws of layout 3 are unaffected.
        int tabElement = 5 + sellTab;
        UiLayout.setFrameOverride(3, tabElement, UiLayout.getFocusFrame(3, tabElement));
        UiLayout.setImageOverride(3, tabElement, UiLayout.getFocusImage(3, tabElement));
        drawLayout(g, 3);
        UiLayout.setFrameOverride(3, tabElement, (short) -1);
        UiLayout.setImageOverride(3, tabElement, (short) -1);
        int visible = Math.min(panel.getItemCount(), panel.getVisibleCount());
        UiLayout.drawElementAt(g, 3, 25 + panel.getCursorRow(), null);
        // Each row uses three consecutive elements from 29: 29 + 3i for the icon, 30 + 3i for the
        // name and 31 + 3i for the count.
        for (int i = 0; i < visible; i++) {
            Item item = panel.getItem(i + panel.getScrollOffset());
            if (item != null) {
                UiLayout.drawText(g, item.getName(), 3, 30 + i * 3, 0, 0, 16777215, 30);
                UiLayout.drawText(g, new StringBuffer().append(item.getCount()).append("").toString(), 3, 31 + i * 3, 0,
                        0, 16777215, 31);
                placeIcon(3, 29 + i * 3, item.getIcon());
                MainCanvas.paintAnimation(g, iconSprite);
            }
        }
        if (panel.getSelected() != null) {
            if (panel.getSelected().getId() == 21 && panel.getSelected().data[0] == 0) {
                UiLayout.drawText(g,
                        new StringBuffer().append(panel.getSelected().getDescription())
                        .append("& ch\u1ed1ng c\u1ef1 Long Uy ( h\u1ea1 xu\u1ed1ng & th\u1ea5p 50% Vertigo th\u1eddi gian )")
                        .toString(), 3, 21, 17, 0, 16777215, panel.getSelectedIndex());
            } else {
                UiLayout.drawText(g, panel.getSelected().getDescription(), 3, 21, 17, 0, 16777215,
                        panel.getSelectedIndex());
            }
        }
        if (panel.getItemCount() > 0) {
            drawClippedBar(g, 3, 42, panel.getItemCount(), panel.getVisibleCount(), panel.getSelectedIndex(), 16711680);
        }
        if (actionMenuOpen) {
            UiLayout.setFrameOverride(9, 2 + actionChoice, UiLayout.getFocusFrame(9, 2 + actionChoice));
            UiLayout.setImageOverride(9, 2 + actionChoice, UiLayout.getFocusImage(9, 2 + actionChoice));
            drawLayout(g, 9);
            UiLayout.setFrameOverride(9, 2 + actionChoice, (short) -1);
            UiLayout.setImageOverride(9, 2 + actionChoice, (short) -1);
        } else if (sellCountOpen) {
            drawLayout(g, 12);
            UiLayout.drawText(g, sellLabel, 12, 5, 17, 240895, 16777215, 5);
            UiLayout.drawText(g, panel.getSelected().getName(), 12, 7, 17, 0, 16777215, 7);
            UiLayout.drawText(g, new StringBuffer().append(sellCount).append("").toString(), 12, 4, 17, 0, 16777215, 4);
            // Shows the same half-price proceeds, count * price / 2, that confirming adds to gold.
            UiLayout.drawText(g, new StringBuffer().append(sellCount * panel.getSelected().getPrice() / 2).append("")
                    .toString(), 12, 6, 17, 0, 16777215, 6);
        }
        if (cannotSellAlert) {
            Dialog.showMessage(g, cannotSellMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
        if (sellAlert) {
            Dialog.showMessage(g, sellAlertMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
    }

    private static void initializeSkills() {
        // Mode 10 is the skills list; clearing input keeps the key that opened the screen from
        // acting here.
        panel.setMode(10, true);
        Input.clear();
    }

    private static void updateSkills() {
        Player player = MainCanvas.player;
        // While the no-points or maxed alert is up, only the bottom branch runs, and key 8192
        // clears all three alerts.
        if (!noSkillPointsAlert && !skillMaxedAlert) {
            if (skillLevelUpAlert) {
                if (Input.isPressed(8192)) {
                    skillMaxedAlert = false;
                    noSkillPointsAlert = false;
                    skillLevelUpAlert = false;
                    Input.clear();
                    panel.refresh();
                }
                return;
            }
            panel.handleInput();
            if (Input.isPressed(8192)) {
                Input.clear();
                if (MainCanvas.lastScreen != 15 && MainCanvas.lastScreen != 16 && MainCanvas.lastScreen != 18) {
                    open(0);
                } else {
                    MainCanvas.setScreen(16);
                }
            } else if (Input.isPressed(20480) || Input.isHeld(20480)) {
                // Points in attrs[36] are checked before the next-skill id, so with zero points
                // the player sees the no-points alert even on a maxed skill.
                if (player.attrs[36] <= 0) {
                    noSkillPointsAlert = true;
                    return;
                }
                if (panel.getSelected().getNextSkillId() < 0) {
                    skillMaxedAlert = true;
                    return;
                }
                // Each spend costs one point and adds one to the skill's progress in data[4]. When
                // progress reaches skillData[id][6], a new skill item built from skillData[id][2]
                // replaces every skill slot that holds this exact object. Example: required 3 and
                // progress 2 become 3, and the slots get the new skill.
                short required = Tables.skillData[panel.getSelected().getId()][6];
                player.attrs[36]--;
                panel.getSelected().data[4]++;
                if (panel.getSelected().data[4] >= required) {
                    Item nextSkill = Item.create(Item.SKILL, Tables.skillData[panel.getSelected().getId()][2]);
                    for (int i = 0; i < player.skillSlots.length; i++) {
                        if (player.skillSlots[i] == panel.getSelected()) {
                            player.skillSlots[i] = nextSkill;
                        }
                    }
                    skillLevelUpAlert = true;
                }
            }
            return;
        }
        if (Input.isPressed(8192)) {
            skillMaxedAlert = false;
            noSkillPointsAlert = false;
            skillLevelUpAlert = false;
            Input.clear();
        }
    }

    private static void showSkills(Graphics g) {
        drawLayout(g, 5);
        // Shows the unspent skill points in attrs[36].
        UiLayout.drawText(g, new StringBuffer().append(p.attrs[36]).append("").toString(), 5, 15, 17, 0, 16777215, 15);
        UiLayout.drawElementAt(g, 5, 8 + panel.getCursorRow(), new short[]{0, 0});
        for (int i = 0; i < Math.min(panel.getVisibleCount(), panel.getItemCount()); i++) {
            short[] rect = UiLayout.getRect(5, 11 + i);
            Rect area = new Rect(rect[0] - UiLayout.offsetX, rect[1] - UiLayout.offsetY, rect[2], rect[3]);
            short required = Tables.skillData[panel.getItem(i + panel.getScrollOffset()).getId()][6];
            short progress = panel.getItem(i + panel.getScrollOffset()).data[4];
            // The bar width is the rect width times progress over required: width 100, progress 2
            // and required 5 give 40. A required value of 0 skips the bar and so the division.
            if (required > 0) {
                int barWidth = rect[2] * progress / required;
                // The clip is reset to the full screen before filling, so the bar is not cut by an
                // earlier clip.
                g.setClip(0, 0, 320, 240);
                g.setColor(3452724);
                g.fillRoundRect(rect[0] - UiLayout.offsetX, rect[1] - UiLayout.offsetY + 1, barWidth, rect[3] - 2, 3, 3);
            }
            UiLayout.drawTextInRect(g,
                    new StringBuffer().append(panel.getItem(i + panel.getScrollOffset()).getName()).append(" ")
                    .append(progress).append("/").append(required).toString(), area, 0, 16777215,
                    i == panel.getCursorRow() ? 0 : 1);
        }
        UiLayout.drawText(g, panel.getSelected().getDescription(), 5, 6, 17, 0, 16777215, panel.getSelectedIndex());
        if (MainCanvas.player.attrs[37] == 0) {
            drawLayout(g, 14);
        } else {
            drawLayout(g, 15);
        }
        // Only one alert is drawn, in the order level-up, no points, maxed.
        if (skillLevelUpAlert) {
            Dialog.showMessage(g, skillLevelUpMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        } else if (noSkillPointsAlert) {
            Dialog.showMessage(g, noSkillPointsMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        } else if (skillMaxedAlert) {
            Dialog.showMessage(g, skillMaxedMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
    }

    public static void setPropertyIndex(byte index) {
        propertyIndex = index;
    }

    public static byte getPropertyIndex() {
        return propertyIndex;
    }

    public static void initializeStore() {
        // Every flag and count is reset, so the shop always opens on tab 0 with no dialog showing.
        notEnoughGold = false;
        buySucceeded = false;
        buyCount = 0;
        buyCountOpen = false;
        shopTab = 0;
        panel.setMode(8, true);
    }

    public static void closeStore() {
        // Leaving the shop releases the shared panel.
        panel.release();
    }

    public static void updateStore() {
        // The success and gold alerts each wait for key 8192 and block all other input.
        if (buySucceeded) {
            if (Input.isPressed(8192)) {
                Input.clear();
                buySucceeded = false;
            }
            return;
        }
        if (notEnoughGold) {
            if (Input.isPressed(8192)) {
                Input.clear();
                notEnoughGold = false;
            }
            return;
        }
        if (buyCountOpen) {
            // Left lowers the quantity but not below 1; right raises it with no upper bound.
            if (Input.isPressed(4) && buyCount > 1) {
                buyCount--;
            }
            if (Input.isPressed(8)) {
                buyCount++;
            }
            // The cost is recomputed each frame from the current quantity.
            int cost = panel.getSelected().getPrice() * buyCount;
            if (Input.isPressed(20480)) {
                Input.clear();
                // Too little gold raises the alert and leaves the quantity dialog open.
                if (cost > p.gold) {
                    notEnoughGold = true;
                    return;
                }
                buyCountOpen = false;
                buySucceeded = true;
                // Gold is taken once for the whole quantity, then buyCount copies are added
                // through addItem on tab 0 or addMaterial on tab 1.
                p.addGold(-cost);
                switch (shopTab) {
                    case 0:
                        for (int i = 0; i < buyCount; i++) {
                            p.addItem(panel.getSelected());
                        }
                        break;
                    case 1:
                        for (int i = 0; i < buyCount; i++) {
                            p.addMaterial(panel.getSelected());
                        }
                        break;
                    default:
                        break;
                }
                activeLayout = 11;
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                buyCountOpen = false;
                activeLayout = 11;
                buyCount = 0;
            }
            return;
        }
        // Left or right toggles the tab and switches the panel to mode 8 or 9; the list takes
        // input only when neither is pressed.
        if (!Input.isPressed(4) && !Input.isPressed(8)) {
            panel.handleInput();
        } else {
            shopTab = shopTab == 0 ? 1 : 0;
            panel.setMode(shopTab == 0 ? 8 : 9, true);
        }
        // Key 16, which opens the shop from the main menu, also closes it. When
        // MainCanvas.lastScreen is 16 the shop returns there, otherwise to screen 4; either way
        // the panel is released first.
        if (Input.isPressed(8192) || Input.isPressed(16)) {
            Input.clear();
            if (MainCanvas.lastScreen == 16) {
                closeStore();
                MainCanvas.setScreen(MainCanvas.lastScreen);
            } else {
                closeStore();
                MainCanvas.setScreen(4);
            }
        }
        // Confirm opens the quantity dialog at 1 in overlay layout 12.
        if (Input.isPressed(20480)) {
            Input.clear();
            buyCount = 1;
            buyCountOpen = true;
            activeLayout = 12;
        }
    }

    public static void paintShop(Graphics g) {
        drawLayout(g, 11);
        // The tab highlight goes to element 11 for tab 0 and element 10 for tab 1.
        UiLayout.drawElementAt(g, 11, 10 + (shopTab == 0 ? 1 : 0), new short[]{0, 0});
        UiLayout.drawElement(g, 11, 14);
        UiLayout.drawElement(g, 11, 16);
        UiLayout.drawText(g, new StringBuffer().append(p.gold).append("").toString(), 11, 28, 17, 0, 16777215, 28);
        int visible = Math.min(panel.getVisibleCount(), panel.getItemCount());
        UiLayout.drawElementAt(g, 11, 23 + panel.getCursorRow(), new short[]{0, 0});
        // Each row uses element 30 + 2i for the icon and 31 + 2i for the name. The price is drawn
        // with the gold digit image, offset from the rect of element 40 + i.
        for (int i = 0; i < visible; i++) {
            Item item = panel.getItem(i + panel.getScrollOffset());
            UiLayout.drawText(g, item.getName(), 11, 31 + i * 2, 0, 0, 16777215, 37);
            placeIcon(11, 30 + i * 2, item.getIcon());
            MainCanvas.paintAnimation(g, iconSprite);
            short[] rect = UiLayout.getRect(11, 40 + i);
            Dialog.drawNumber(g, MainCanvas.goldNumImage, new StringBuffer().append(item.getPrice()).append("").toString(),
                    rect[0] + rect[2] + 30, rect[1] + rect[3] + 12, 40, 10);
        }
        if (panel.getItemCount() > 0) {
            drawClippedBar(g, 11, 29, panel.getItemCount(), panel.getVisibleCount(), panel.getSelectedIndex(), 16711680);
        }
        if (panel.getSelected() != null) {
            UiLayout.drawText(g, panel.getSelected().getDescription(), 11, 19, 17, 0, 16777215, panel.getSelectedIndex());
        }
        // The quantity dialog shows the total price * buyCount, the same cost updateStore checks
        // against gold.
        if (buyCountOpen) {
            drawLayout(g, 12);
            UiLayout.drawText(g, "Mua", 12, 5, 17, 240895, -1, 5);
            UiLayout.drawText(g, panel.getSelected().getName(), 12, 7, 17, 0, 16777215, 7);
            UiLayout.drawText(g, new StringBuffer().append(buyCount).append("").toString(), 12, 4, 17, 0, 16777215, 4);
            UiLayout.drawText(g, new StringBuffer().append(panel.getSelected().getPrice() * buyCount).append("").toString(),
                    12, 6, 17, 0, 16777215, 6);
        }
        // The success message takes priority over the gold alert when both flags are set.
        if (buySucceeded) {
            Dialog.showMessage(g, buySuccessMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        } else if (notEnoughGold) {
            Dialog.showMessage(g, buyNoGoldMessage, null, "Tr\u1edf v\u1ec1", 16777215, 0);
        }
    }
}
