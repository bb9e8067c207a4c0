/*
 * Drives a new game through its shared static state: MainCanvas screens, player and actor slots,
 * with GameHarness stepping frames and feeding keys. Most tests start from GameHarness.newGame();
 * the first starts from the menu instead. Each test then checks screen numbers, player fields or
 * sampled pixels after a set number of frames or taps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world of a new game: intro and loading, the map with its actors and HUD, the player's
 * moves and fights, the sub menu and the end of a life.
 */
public class WorldTest {
    private static Player player() {
        return MainCanvas.player;
    }

    /**
     * Looks the id up in actorIndexMap; a negative slot means the actor is not loaded, so this
     * returns null instead of indexing actorSlots.
     */
    private static Entity actor(int id) {
        short slot = MainCanvas.actorIndexMap[id];
        return slot < 0 ? null : MainCanvas.actorSlots[slot];
    }

    @Test
    public void introPlaysItsPartsThenLoadingReachesTheWorld() {
        GameHarness.menu();
        MainCanvas.setScreen(26);
        // After 100 frames the intro is still showing and has advanced at least one story step;
        // 150 more frames reach screen 3 with help lines filled in.
        GameHarness.frames(100);
        assertEquals(26, GameHarness.screen());
        assertTrue(MainCanvas.storyIndex >= 1);
        GameHarness.frames(150);
        assertEquals(3, GameHarness.screen());
        assertTrue(MainCanvas.helpLines.length > 0);
        GameHarness.untilScreen(4);
        assertEquals(0, MainCanvas.currentMap);
        assertEquals(100, player().attrs[0]);
    }

    @Test
    public void theViewFollowsThePlayerAndActorsComeAndGoWithIt() {
        GameHarness.newGame();
        assertTrue(actor(1) != null);
        assertTrue(actor(4) == null);
        // the wall tiles of column 0 (tools/world.py) are drawn at the left edge
        assertEquals(0x909090, GameHarness.pixel(8, 120));
        // Moving the player to x 1000 and running 40 frames lets the camera follow past 600, which
        // unloads actor 1 and loads actor 4.
        player().setPosition(1000, 208);
        GameHarness.frames(40);
        assertTrue(Camera.x > 600);
        assertTrue("the NPC left the view", actor(1) == null);
        assertTrue("the armoured enemy came into it", actor(4) != null);
        assertTrue("the wall scrolled out", GameHarness.pixel(8, 120) != 0x909090);
    }

    @Test
    public void theHudBarFollowsHp() {
        GameHarness.newGame();
        // the HP bar (80 x 6 placeholder at 60, 15) is full, then half gone
        assertEquals(0xd03030, GameHarness.pixel(136, 17));
        // With the bar spanning x 60 to 140, 50 HP keeps red only over 60 to 100, so x 96 stays
        // red and x 136 does not.
        player().attrs[0] = 50;
        GameHarness.frame();
        assertTrue(GameHarness.pixel(136, 17) != 0xd03030);
        assertEquals(0xd03030, GameHarness.pixel(96, 17));
    }

    @Test
    public void thePlayerWalksJumpsTwiceAndLands() {
        GameHarness.newGame();
        int x = player().posX;
        GameHarness.hold(Input.RIGHT, 10);
        assertTrue(player().posX > x);
        int ground = player().posY;
        GameHarness.tap(Input.UP);
        GameHarness.frames(4);
        int firstTop = player().posY;
        assertTrue(firstTop < ground);
        // A second UP while airborne must lift the player above the first jump's height; the third
        // tap and 60 frames let them settle back to the starting ground y.
        GameHarness.tap(Input.UP);
        GameHarness.frames(4);
        assertTrue("the second jump rises again", player().posY < firstTop);
        GameHarness.tap(Input.UP);
        GameHarness.frames(60);
        assertEquals(ground, player().posY);
        assertTrue(player().grounded);
    }

    @Test
    public void theAttackHurtsTheEnemyItTouches() {
        GameHarness.newGame();
        Entity walker = actor(2);
        // Pausing enemies keeps the walker still while the player is placed 30 to its left (its
        // posX shifted down 8 bits) facing it; unpausing before the assert means a failure cannot
        // leave later tests paused.
        Enemy.paused = true;
        player().setPosition((walker.posX >> 8) - 30, 208);
        player().direction = 1;
        GameHarness.frame();
        int hp = walker.attrs[0];
        GameHarness.tap(Input.FIRE);
        GameHarness.frames(8);
        Enemy.paused = false;
        assertTrue(walker.attrs[0] < hp);
    }

    @Test
    public void atZeroHpThePlayerDiesAndTheGameOverScreenLeadsToTheMenu() {
        GameHarness.newGame();
        // 1000 damage is far above the starting 100 HP, and HP is expected to stop at 0.
        player().takeDamage(1000);
        assertEquals(0, player().attrs[0]);
        GameHarness.frames(3);
        GameHarness.tap(Input.SOFT_LEFT);
        // During the death sequence SOFT_LEFT must not open the sub menu, so the screen stays 4
        // until the game-over screen 23 appears.
        assertEquals("the shortcuts stop", 4, GameHarness.screen());
        GameHarness.untilScreen(23);
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());
    }

    @Test
    public void theSubMenuContinuesShowsHelpAndReturnsToTheMainMenu() {
        GameHarness.newGame();
        GameHarness.tap(Input.SOFT_LEFT);
        assertEquals(7, GameHarness.screen());
        GameHarness.frames(6);
        GameHarness.tap(Input.FIRE);
        assertEquals(4, GameHarness.screen());
        GameHarness.tap(Input.SOFT_LEFT);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.FIRE);
        assertEquals(9, GameHarness.screen());
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(7, GameHarness.screen());
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.FIRE);
        assertEquals(99, GameHarness.screen());
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(7, GameHarness.screen());
        GameHarness.tap(Input.KEY_0);
        assertEquals("key 0 opens the shop from the sub menu", 20, GameHarness.screen());
        assertEquals(11, InventoryScreen.activeLayout);
        GameHarness.tap(Input.SOFT_RIGHT);
        GameHarness.tap(Input.SOFT_LEFT);
        taps(Input.DOWN, 2);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.FIRE);
        assertEquals(2, GameHarness.screen());
    }

    /**
     * Sends the same key bits count times, one tap each.
     */
    private static void taps(int bits, int count) {
        for (int i = 0; i < count; i++) {
            GameHarness.tap(bits);
        }
    }

    @Test
    public void quickKeysSayWhenHpOrMpIsFullOrNoPotionIsLeft() {
        GameHarness.newGame();
        // With HP already full, KEY_STAR queues a message rather than changing HP.
        GameHarness.tap(Input.KEY_STAR);
        assertEquals("HP \u0111\u00e3 \u0111\u1ea7y!", player().messageQueue.elementAt(0));
        player().messageQueue.removeAllElements();
        // Item entries are keyed by their id as a string; removing ids 4096 to 4103 leaves no
        // potions, so with MP at 0 KEY_POUND only queues a message and MP stays 0.
        for (int id = 4096; id <= 4103; id++) {
            player().itemTable.remove(String.valueOf(id));
        }
        player().attrs[2] = 0;
        GameHarness.tap(Input.KEY_POUND);
        assertEquals("MP ch\u01b0a \u0111\u1ee7", player().messageQueue.elementAt(0));
        assertEquals(0, player().attrs[2]);
    }
}
