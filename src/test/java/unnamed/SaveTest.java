/*
 * Exercises SaveManager with the emulator's record stores. The two helpers run the New game and
 * Continue branches of the main menu directly, past the refusal those items give in the emulator.
 * Each test first deletes the two stores or writes them with SaveManager.save, so whether they
 * exist decides which branch runs. continueGame loads both stores before entering the saved map,
 * and newGameItem asks before a save is overwritten.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Saving and continuing, with the emulator's record stores. New game and Continue run the code
 * the demo check guards in MainCanvas.handleMenuKeys, which is where the tests begin.
 */
public class SaveTest {
    private static void deleteSave() {
        // A missing store throws, and the exception is ignored so a test can start without a save.
        try {
            RecordStore.deleteRecordStore("CL_GAME_TL");
            RecordStore.deleteRecordStore("CL_GAME_RL");
        } catch (Exception e) {
        }
    }

    /**
     * Continue (menu item 1) behind the check.
     */
    private static void continueGame() {
        // The first store's load decides the branch. Only after it succeeds is the second loaded
        // and the saved map entered. Otherwise screen 9999 shows, whose right soft key returns to
        // screen 2.
        if (SaveManager.load("CL_GAME_TL", 1)) {
            SaveManager.load("CL_GAME_RL", 1);
            MainCanvas.nextAction = 1;
            MainCanvas.enterMapIndex(MainCanvas.currentMap);
        } else {
            MainCanvas.setScreen(9999);
        }
    }

    /**
     * New game (menu item 0) behind the check.
     */
    private static void newGameItem() {
        // With a save, setting confirmExitOpen and running a frame shows the overwrite question on
        // screen 100. Without a save, screen 26 is set directly.
        if (SaveManager.hasSave()) {
            MainCanvas.confirmExitOpen = true;
        } else {
            MainCanvas.setScreen(26);
        }
        GameHarness.frame();
    }

    @Test
    public void aSaveIsContinuedOnItsMapAndPlaceWithItsStatsItemsAndQuests() {
        deleteSave();
        GameHarness.newGame();
        GameHarness.transfer(3, 200, 208);
        Player p = MainCanvas.player;
        p.gold = 777;
        p.attrs[36] = 4;
        // Before saving: gold 777, 4 skill points, entry 4096 removed, and quest 1 at state 99.
        // After saving, the test changes gold, the quest and the item, and the load must bring all
        // the saved values back.
        p.itemTable.remove("4096");
        Quest.all[1].state = 99;
        SaveManager.save();
        int x = p.posX;
        // back to the menu as the sub menu does, and a different game in between
        MainCanvas.exitMap(true);
        MainCanvas.setScreen(2);
        p.gold = 0;
        Quest.all[1].state = 0;
        p.itemTable.put("4096", Item.create((short) 1, 4096));

        continueGame();
        GameHarness.untilScreen(4);
        assertEquals(3, MainCanvas.currentMap);
        assertEquals(x, MainCanvas.player.posX);
        assertEquals(777, MainCanvas.player.gold);
        assertEquals(4, MainCanvas.player.attrs[36]);
        assertTrue(MainCanvas.player.itemTable.get("4096") == null);
        assertTrue(MainCanvas.player.itemTable.get("4100") != null);
        assertEquals(99, Quest.all[1].state);
    }

    @Test
    public void withoutASaveContinueShowsNoDataAndBackReturnsToTheMenu() {
        deleteSave();
        GameHarness.menu();
        continueGame();
        assertEquals(9999, GameHarness.screen());
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());
    }

    @Test
    public void withASaveNewGameAsksThenDeletesBothStoresOrGoesBack() {
        GameHarness.newGame();
        SaveManager.save();
        GameHarness.menu();
        newGameItem();
        assertEquals(100, GameHarness.screen());
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());
        assertTrue(SaveManager.hasSave());
        newGameItem();
        // Confirming deletes both stores, so hasSave is false and the second store also fails to
        // load.
        GameHarness.tap(Input.FIRE);
        assertEquals(26, GameHarness.screen());
        assertFalse(SaveManager.hasSave());
        assertFalse(SaveManager.load("CL_GAME_RL", 1));
    }
}
