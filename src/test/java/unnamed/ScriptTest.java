/*
 * Plays the shipped scripts through GameHarness. The player is placed next to an actor, fire
 * starts its script, and the tests wait on screen numbers before checking MainCanvas, QuestQuery
 * and Quest state: 15 is the dialog, 18 the choice and 4 the world. until waits for a screen and
 * then for WindowManager.ready, so later taps reach windows that are open. closeDialog presses
 * fire page by page while screen 15 shows. colorIn and checksum read pixels to check portraits,
 * name colours and page turns. The last tests call QuestQuery, Quest and Player directly for
 * rewards, kills, text wrapping and timers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

/**
 * The scripts, played from the shipped data (tools/scripts.py, tools/world.py): on map 0 the
 * guide (actor 1, script 0), the crystal (5), the record keeper (6); on map 3 the elder (1) and the
 * gate trigger at x 600..640.
 */
public class ScriptTest {
    private static final int RED = 0xff3030;
    private static final int PORTRAIT = 0x30c060;

    private static Player player() {
        return MainCanvas.player;
    }

    /**
     * Frames until the screen shows and its windows are open.
     */
    private static void until(int screen) {
        GameHarness.untilScreen(screen);
        // Waits at most 40 frames, so a window that never opens cannot hang the test. One more
        // frame then draws the open windows.
        for (int i = 0; i < 40 && !WindowManager.ready; i++) {
            GameHarness.frame();
        }
        GameHarness.frame();
    }

    /**
     * The player walks up to actor x and presses fire.
     */
    private static void talkAt(int x) {
        // setPosition takes pixels, while posX holds them shifted left by 8. Two frames let the
        // game see the new position before fire.
        player().setPosition(x, 208);
        GameHarness.frames(2);
        GameHarness.tap(Input.FIRE);
    }

    /**
     * Closes the dialog on screen, page by page; returns the pages.
     */
    private static int closeDialog() {
        int pages = 0;
        // The 20-page cap ends the loop even if the dialog never closes. The returned count lets a
        // test check the number of pages.
        while (GameHarness.screen() == 15 && pages < 20) {
            GameHarness.tap(Input.FIRE);
            GameHarness.frame();
            pages++;
        }
        return pages;
    }

    /**
     * From the guide's greeting to its choice, then option picked with the down key.
     */
    private static void pickGuideOption(int option) {
        GameHarness.newGame();
        talkAt(150);
        until(15);
        closeDialog();
        until(18);
        // Options start at 0, so option down taps select it before fire.
        for (int i = 0; i < option; i++) {
            GameHarness.tap(Input.DOWN);
        }
        GameHarness.tap(Input.FIRE);
    }

    private static boolean colorIn(int color, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (GameHarness.pixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int checksum(int left, int top, int right, int bottom) {
        int sum = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Folds the pixels row by row with factor 31. int overflow simply wraps, and only
                // whether two sums differ is used.
                sum = sum * 31 + GameHarness.pixel(x, y);
            }
        }
        return sum;
    }

    @Test
    public void theGuidesDialogShowsItsPortraitAndSignsPagesAndGoesOn() {
        GameHarness.newGame();
        talkAt(150);
        until(15);
        assertEquals(0, MainCanvas.dialogTextId);
        // The portrait is matched by one exact pixel at (30, 140), and the name style by any exact
        // red pixel in the text band.
        assertEquals(PORTRAIT, GameHarness.pixel(30, 140));
        assertTrue("style 1 colours the name red", colorIn(RED, 14, 180, 310, 226));
        assertTrue("two pages", closeDialog() >= 2);
        until(18);
        assertEquals(0, MainCanvas.choiceId);
    }

    @Test
    public void theChoiceWrapsPagesItsQuestionAndFollowsThePick() {
        GameHarness.newGame();
        talkAt(150);
        until(15);
        closeDialog();
        until(18);
        // Up from option 0 wraps to the last option, 3, and down wraps back to 0.
        GameHarness.tap(Input.UP);
        assertEquals("up wraps to the last option", 3, MainCanvas.dialogSelected);
        GameHarness.tap(Input.DOWN);
        assertEquals(0, MainCanvas.dialogSelected);
        GameHarness.frame();
        int firstPage = checksum(14, 174, 310, 230);
        // Right turns the question text to its next page, so the checksum of the text box must
        // change.
        GameHarness.tap(Input.RIGHT);
        GameHarness.frame();
        assertTrue("key 8 shows the question's next page", checksum(14, 174, 310, 230) != firstPage);
        // Up selects option 3 again. Fire records 3 in choiceResults[0], and its branch shows text
        // 1.
        GameHarness.tap(Input.UP);
        GameHarness.tap(Input.FIRE);
        assertEquals(3, EntityTypes.choiceResults[0]);
        until(15);
        assertEquals("option 3 goes on with the farewell", 1, MainCanvas.dialogTextId);
    }

    @Test
    public void theQuestGiverAcceptsSaysAlreadyAcceptedCompletesAndRewards() {
        pickGuideOption(0);
        until(14);
        Quest quest = Quest.all[0];
        // fire held for three frames asks, and the question waits for its own answer
        GameHarness.hold(Input.FIRE, 3);
        GameHarness.frame();
        assertTrue(MainCanvas.questConfirmScreen);
        assertEquals(0, quest.state);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.FIRE);
        assertEquals("No leaves it", 0, quest.state);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.FIRE);
        assertEquals(1, quest.state);
        assertTrue(MainCanvas.questRewardScreen);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.FIRE);
        assertTrue(MainCanvas.questAlreadyAcceptedScreen);
        GameHarness.tap(Input.FIRE);

        // From state 99, fire moves the quest to 100. It then steps through the done, reward view
        // and completed screens, paying 100 gold and 50 experience in attrs[35].
        quest.state = 99;
        long gold = player().gold;
        int exp = player().attrs[35];
        GameHarness.tap(Input.FIRE);
        assertEquals(100, quest.state);
        assertTrue(MainCanvas.questDoneScreen);
        GameHarness.tap(Input.FIRE);
        assertTrue(MainCanvas.questRewardViewFlag);
        GameHarness.tap(Input.FIRE);
        assertEquals(gold + 100, player().gold);
        assertEquals(exp + 50, player().attrs[35]);
        GameHarness.tap(Input.FIRE);
        assertTrue(MainCanvas.questCompletedScreen);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.SOFT_RIGHT);
        until(15);
        assertEquals(2, MainCanvas.dialogTextId);
    }

    @Test
    public void aLookAroundMovesTheCameraPlaysCutsceneOneAndTheGuidesEvents() {
        pickGuideOption(1);
        GameHarness.untilScreen(17);
        GameHarness.untilScreen(16);
        // Camera.x beyond 900 shows the view has moved far from the guide at 150.
        assertTrue(Camera.x > 900);
        until(15);
        assertEquals(3, MainCanvas.dialogTextId);
        closeDialog();
        GameHarness.untilScreen(19);
        assertEquals(1, MainCanvas.cutsceneIndex);
        GameHarness.untilScreen(16);
        // A cutsceneIndex of -1 means no cutscene is playing.
        assertEquals(-1, MainCanvas.cutsceneIndex);
        GameHarness.untilScreen(4);
        Entity guide = QuestQuery.findActor((short) 1);
        assertTrue(guide.inEvent);
        until(15);
        assertEquals(4, MainCanvas.dialogTextId);
        // After its events the guide is back at 150 << 8 = 38400, and no events or sequences
        // remain queued.
        assertEquals(150 << 8, guide.posX);
        assertEquals(0, QuestQuery.eventCount + QuestQuery.sequenceCount);
    }

    @Test
    public void theLitCrystalsCutsceneIsSkippedWithTheLeftSoftKey() {
        GameHarness.newGame();
        // The player faces the crystal at 1100. Key 1 fires a skill whose shot sets the crystal's
        // animId to 1, and frames run until the screen leaves 4 or 40 frames pass.
        player().setPosition(1100, 208);
        player().direction = 1;
        GameHarness.frames(20);
        Entity crystal = QuestQuery.findActor((short) 5);
        GameHarness.tap(Input.KEY_1);
        for (int i = 0; i < 40 && GameHarness.screen() == 4; i++) {
            GameHarness.frame();
        }
        assertEquals("the skill's shot lights it", 1, crystal.animId);
        until(15);
        assertEquals(7, MainCanvas.dialogTextId);
        closeDialog();
        GameHarness.untilScreen(4);
        GameHarness.frames(3);
        assertEquals(0, MainCanvas.cutsceneIndex);
        // The left soft key pressed during cutscene 0 ends it (index -1) without opening the menu.
        // The script then goes on to text 8.
        GameHarness.press(Input.SOFT_LEFT);
        GameHarness.frame();
        GameHarness.release(Input.SOFT_LEFT);
        assertEquals(-1, MainCanvas.cutsceneIndex);
        assertEquals("the skip opens no menu", 4, GameHarness.screen());
        GameHarness.frames(3);
        until(15);
        assertEquals(8, MainCanvas.dialogTextId);
    }

    @Test
    public void theTransferToTownThroughTheGateAndBackAndTheGateTriggerRearmedOnEntry() {
        pickGuideOption(2);
        GameHarness.untilScreen(3);
        GameHarness.untilScreen(4);
        assertEquals(3, MainCanvas.currentMap);
        // The arrival point is x 100, or 100 << 8 in fixed point.
        assertEquals(100 << 8, player().posX);

        player().setPosition(620, 208);
        GameHarness.frame();
        until(15);
        assertEquals(0, MainCanvas.dialogTextId);
        closeDialog();
        assertEquals("the gate's door fades the screen", 11, GameHarness.screen());
        int x = player().posX;
        GameHarness.untilScreen(4);
        // x + 20000 >> 8 parses as (x + 20000) >> 8. The gate moves the player 20000 fixed-point
        // units, about 78 pixels, and the positions are compared in whole pixels.
        assertEquals("and the player is through it", x + 20000 >> 8, player().posX >> 8);
        // Five more frames inside the trigger's range keep screen 4, showing the trigger fires
        // only once per visit.
        GameHarness.frames(5);
        assertEquals("fired once on this visit", 4, GameHarness.screen());

        talkAt(300);
        until(15);
        closeDialog();
        until(18);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.FIRE);
        GameHarness.untilScreen(3);
        until(15);
        assertEquals("home, the guide's greeting runs on arrival", 0, MainCanvas.currentMap);
        assertEquals(9, MainCanvas.dialogTextId);
        closeDialog();
        GameHarness.untilScreen(4);

        // Entering map 3 again rearms the trigger, so standing at 620 starts text 0 once more.
        GameHarness.transfer(3, 620, 208);
        until(15);
        assertEquals("the gate fires again", 0, MainCanvas.dialogTextId);
    }

    @Test
    public void theRecordKeeperSavesTheGame() {
        GameHarness.newGame();
        try {
            // Deleting the player store makes hasSave false before the keeper's first option
            // writes a save and shows text 6.
            RecordStore.deleteRecordStore(SaveManager.PLAYER_STORE);
        } catch (RecordStoreException e) {
        }
        assertFalse(SaveManager.hasSave());
        talkAt(260);
        until(15);
        closeDialog();
        until(18);
        GameHarness.tap(Input.FIRE);
        until(15);
        assertEquals(6, MainCanvas.dialogTextId);
        assertTrue(SaveManager.hasSave());
    }

    @Test
    public void theEldersAndTheGatesBranchesFollowTheQuestStates() {
        GameHarness.newGame();
        // With quests 0 and 1 at state 1, the elder gives text 2 and moves quest 0 to 99. The next
        // talk falls back to the greeting, text 1.
        Quest.all[0].state = 1;
        Quest.all[1].state = 1;
        GameHarness.transfer(3, 280, 208);
        talkAt(300);
        until(15);
        assertEquals("the guide's news", 2, MainCanvas.dialogTextId);
        assertEquals(99, Quest.all[0].state);
        closeDialog();
        GameHarness.untilScreen(4);
        talkAt(300);
        until(15);
        assertEquals("the greeting once the news is told", 1, MainCanvas.dialogTextId);
        closeDialog();
        until(18);
        GameHarness.tap(Input.UP);
        GameHarness.tap(Input.FIRE);
        until(15);
        closeDialog();
        GameHarness.untilScreen(4);
        // After the chosen option, standing at 630 inside the gate's range shows text 5 and moves
        // quest 1 to 99.
        player().setPosition(630, 208);
        GameHarness.frame();
        until(15);
        assertEquals(5, MainCanvas.dialogTextId);
        assertEquals(99, Quest.all[1].state);
    }

    @Test
    public void rewardsRaiseStatsAndLevelAndGiveItemsAndEquipment() {
        GameHarness.newGame();
        Player p = player();
        int attack = p.attrs[4];
        int maxHp = p.attrs[1];
        // Reward 4 adds 2 attack, 20 max HP and equipment 2. Reward 0 adds three potions, and a
        // missing potion key is counted as 0 first. Reward 9 adds a level and refreshes levelText,
        // and the level's 3 extra attack stack on the earlier +2.
        QuestQuery.giveReward(4);
        assertEquals(attack + 2, p.attrs[4]);
        assertEquals(maxHp + 20, p.attrs[1]);
        assertTrue(p.itemTable.get(Item.create((short) 0, 2).getKey()) != null);
        String potion = Item.create((short) 1, 0x1000).getKey();
        int potions = p.itemTable.get(potion) == null ? 0 : ((Item) p.itemTable.get(potion)).getCount();
        QuestQuery.giveReward(0);
        assertEquals(potions + 3, ((Item) p.itemTable.get(potion)).getCount());
        int level = p.attrs[19];
        QuestQuery.giveReward(9);
        assertEquals(level + 1, p.attrs[19]);
        assertEquals(String.valueOf(level + 1), p.levelText);
        assertEquals("the attack reward lasts through the level's new stats", attack + 2 + 3, p.attrs[4]);
    }

    @Test
    public void drawWrappedWrapsScrollsAndKeepsToItsBox() {
        GameHarness.menu();
        Image image = Image.createImage(120, 120);
        Graphics g = image.getGraphics();
        String text = "m\u1ed9t hai ba b\u1ed1n n\u0103m s\u00e1u b\u1ea3y t\u00e1m ch\u00edn m\u01b0\u1eddi";
        // The box is 100 wide and two lines high at (10, 10). With scroll 0 the second line's
        // pixels are copied, and with scroll 1 the first line's. Equal copies show the text moved
        // up by one line, and the 20 rows below the box must stay black both times.
        int height = g.getFont().getHeight();
        int[] first = new int[100 * height];
        int[] second = new int[100 * height];
        for (int scroll = 0; scroll < 2; scroll++) {
            g.setColor(0);
            g.fillRect(0, 0, 120, 120);
            QuestQuery.drawWrapped(g, text, scroll, 10, 10, 100, height * 2, 20, 0xffffff, -1);
            image.getRGB(scroll == 0 ? first : second, 0, 100, 10, 10 + height * (1 - scroll), 100, height);
            int[] below = new int[120 * 20];
            image.getRGB(below, 0, 120, 0, 10 + height * 2, 120, 20);
            for (int i = 0; i < below.length; i++) {
                assertEquals("nothing below the box", 0, below[i] & 0xffffff);
            }
        }
        assertTrue("scrolled by a line", Arrays.equals(first, second));
        // Two blank copies would also be equal, so at least one non-black pixel is required.
        boolean drawn = false;
        for (int i = 0; i < first.length; i++) {
            drawn |= (first[i] & 0xffffff) != 0;
        }
        assertTrue(drawn);
    }

    @Test
    public void theTutorialStartsOnceOnMapTwoAndEndsOnItsKey() {
        GameHarness.newGame();
        GameHarness.transfer(2, 100, 208);
        // Entering map 2 opens screen 24. Fire is ignored and up ends it, clearing pending[0], so
        // standing at x 100 again does not reopen it.
        assertEquals(24, GameHarness.screen());
        GameHarness.tap(Input.FIRE);
        assertEquals(24, GameHarness.screen());
        GameHarness.tap(Input.UP);
        assertEquals(4, GameHarness.screen());
        assertFalse(Tutorial.pending[0]);
        player().setPosition(100, 208);
        GameHarness.frames(3);
        assertEquals(4, GameHarness.screen());
    }

    @Test
    public void theEldersRaceCountsDownToScreen23() {
        GameHarness.newGame();
        GameHarness.transfer(3, 280, 208);
        talkAt(300);
        until(15);
        closeDialog();
        until(18);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.FIRE);
        until(15);
        closeDialog();
        GameHarness.untilScreen(4);
        assertTrue(MainCanvas.showTimeLabel);
        // Four frames take 200 from the timer, 50 per frame. Set to 120, it runs out within the
        // next four frames and screen 23 follows.
        int left = MainCanvas.timeLabelValue;
        GameHarness.frames(4);
        assertEquals(left - 200, MainCanvas.timeLabelValue);
        MainCanvas.timeLabelValue = 120;
        GameHarness.frames(4);
        assertEquals(23, GameHarness.screen());
    }

    @Test
    public void killsCountTowardTheQuestAndTheTrackedQuestShowsOnTheHud() {
        GameHarness.newGame();
        Quest quest = Quest.all[4];
        quest.state = 1;
        Enemy walker = (Enemy) QuestQuery.findActor((short) 2);
        // HP 0 plus the HIT status let the enemy die normally. The loop waits up to 100 frames for
        // actor 2 to leave, which counts one kill.
        walker.attrs[0] = 0;
        walker.setStatus(Entity.HIT);
        for (int i = 0; i < 100 && QuestQuery.findActor((short) 2) != null; i++) {
            GameHarness.frame();
        }
        assertEquals(1, MainCanvas.questProgress[4]);
        // Two direct kills bring progress to 3. The first leaves state 1 and the second sets 99,
        // so the quest completes at three kills.
        Quest.countKill(4);
        assertEquals(1, quest.state);
        Quest.countKill(4);
        assertEquals(99, quest.state);
        assertEquals(3, MainCanvas.questProgress[4]);

        // Hashes a 4-pixel band that starts one line height above y 220, before and after
        // tracking. Tracking quest 4 from the menu's last entry must change the band.
        int strip = 220 - Fonts.lineHeight;
        GameHarness.frames(2);
        int before = checksum(0, strip, 320, strip + 4);
        GameHarness.tap(Input.SOFT_RIGHT);
        GameHarness.tap(Input.LEFT);
        GameHarness.tap(Input.FIRE);
        GameHarness.frame();
        GameHarness.tap(Input.FIRE);
        assertEquals(4, InventoryScreen.trackedQuest);
        GameHarness.tap(Input.SOFT_RIGHT);
        GameHarness.frames(2);
        assertEquals(4, GameHarness.screen());
        assertTrue(checksum(0, strip, 320, strip + 4) != before);
    }
}
