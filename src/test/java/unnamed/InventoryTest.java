/*
 * Drives the in-game menu from a fresh new game with GameHarness key taps and frames, then checks
 * InventoryScreen's static state and the Player's attributes, items and gold. The menu opens with
 * the right soft key at index 0. openEntry steps right to an entry, presses fire and asserts that
 * entry n opens layout n + 1. Private alert flags are read by reflection in flag, stack sizes come
 * from count's lookup in itemTable, and drawn text is measured by ink's count of black pixels. The
 * crafting test overwrites a shared table entry and puts it back in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The in-game menu (InventoryScreen on screen 20), each screen from a new game's world with the
 * keys a player presses, then the rules they rest on. The new game's kit is tools/items.py's.
 */
public class InventoryTest {
    /**
     * Item ids here carry the 0x1000 bit, which the equipment ids used in the last tests (1, 4, 9)
     * lack; the same id, as a decimal string, is the itemTable key.
     */
    private static final int HP_POTION = 0x1000, TELEPORT = 0x1000 | 33, WEAPON_GEM = 0x1000 | 16;

    private static Player player() {
        return MainCanvas.player;
    }

    private static int count(int id) {
        // The key is the decimal text of the id, so TELEPORT (0x1000 | 33) is looked up as "4129".
        // A missing key counts as 0 rather than failing.
        Item item = (Item) player().itemTable.get(String.valueOf(id));
        return item == null ? 0 : item.getCount();
    }

    /**
     * A private alert flag of InventoryScreen.
     */
    private static boolean flag(String name) throws Exception {
        // getDeclaredField finds the private field, and setAccessible lifts the access check.
        // getBoolean(null) only works because the field is static. An unknown name throws
        // NoSuchFieldException, which fails the test.
        Field field = InventoryScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    /**
     * Each tap is a full press and release, so n taps move a cursor n steps, unlike one hold.
     */
    private static void taps(int bits, int times) {
        for (int i = 0; i < times; i++) {
            GameHarness.tap(bits);
        }
    }

    /**
     * From the world: the menu, then its entry (0 stats .. 5 tasks).
     */
    private static void openEntry(int entry) {
        // The menu opens at index 0, so entry right taps land on the entry.
        GameHarness.tap(Input.SOFT_RIGHT);
        taps(Input.RIGHT, entry);
        GameHarness.tap(Input.FIRE);
        assertEquals(entry + 1, InventoryScreen.activeLayout);
    }

    @Test
    public void theMenuWrapsOpensItsSixScreensAndGoesBack() {
        GameHarness.newGame();
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(20, GameHarness.screen());
        // Left from index 0 wraps to the last entry, 5, and the right tap that follows wraps back
        // to 0 before the loop.
        GameHarness.tap(Input.LEFT);
        assertEquals(5, InventoryScreen.mainMenuIndex);
        GameHarness.tap(Input.RIGHT);
        // Each pass opens the entry, checks its layout, backs out to layout 0 and steps right.
        // After the sixth step the index has gone from 5 back to 0.
        for (int entry = 0; entry < 6; entry++) {
            GameHarness.tap(Input.FIRE);
            assertEquals(entry + 1, InventoryScreen.activeLayout);
            GameHarness.tap(Input.SOFT_RIGHT);
            assertEquals(0, InventoryScreen.activeLayout);
            GameHarness.tap(Input.RIGHT);
        }
        assertEquals(0, InventoryScreen.mainMenuIndex);
        // Key 0 opens layout 11 (the shop layout) from here. The right soft key then leaves the
        // menu for world screen 4.
        GameHarness.tap(Input.KEY_0);
        assertEquals(11, InventoryScreen.activeLayout);
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(4, GameHarness.screen());
    }

    @Test
    public void onePressHeldOverThreeFramesMovesTheCursorOnce() {
        GameHarness.newGame();
        GameHarness.tap(Input.SOFT_RIGHT);
        // RIGHT stays down over three frames before one more frame runs. The index reaching only 1
        // shows that a held key moves the cursor once, not once per frame.
        GameHarness.hold(Input.RIGHT, 3);
        GameHarness.frame();
        assertEquals(1, InventoryScreen.mainMenuIndex);
    }

    @Test
    public void statsShowThePlayersValues() {
        GameHarness.newGame();
        openEntry(0);
        // the HP value box of layout 1 (194, 61) shows "100/100" in black, then a shorter "5/100"
        int ink = ink(196, 62, 100, 16);
        assertTrue(ink > 0);
        // attrs[0] is the current HP shown in the box. One frame redraws the screen before the
        // second count.
        player().attrs[0] = 5;
        GameHarness.frame();
        assertTrue(ink(196, 62, 100, 16) < ink);
    }

    /**
     * Visits every pixel in [x, x + w) by [y, y + h) once and counts only those GameHarness
     * reports as exactly 0.
     */
    private static int ink(int x, int y, int w, int h) {
        int dark = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                dark += GameHarness.pixel(i, j) == 0 ? 1 : 0;
            }
        }
        return dark;
    }

    @Test
    public void equipmentShowsDifferencesEquipsAndRefusesTooHighALevel() {
        GameHarness.newGame();
        openEntry(1);
        GameHarness.tap(Input.FIRE);
        // weapons: the back row, Kiếm sắt (attack 9), Long kiếm (level 10); Kiếm gỗ (5) is worn
        GameHarness.tap(Input.DOWN);
        assertEquals(4, InventoryScreen.statDiffs[2]);
        // Fire equips it, so attrs[20] and attrs[4] take the new piece's values. With that piece
        // now worn, the difference drops to 0.
        GameHarness.tap(Input.FIRE);
        assertEquals(1, player().attrs[20]);
        assertEquals(19, player().attrs[4]);
        assertEquals(0, InventoryScreen.statDiffs[2]);
        // Reopening the list and going two rows down reaches Long kiếm. Its level 10 is refused,
        // the alert is raised and attrs[20] keeps 1.
        GameHarness.tap(Input.FIRE);
        taps(Input.DOWN, 2);
        GameHarness.tap(Input.FIRE);
        assertTrue(InventoryScreen.equipFailedAlert);
        assertEquals(1, player().attrs[20]);
        // Backing out clears equipFailedAlert and ends on the menu, layout 0.
        taps(Input.SOFT_RIGHT, 3);
        assertFalse(InventoryScreen.equipFailedAlert);
        assertEquals(0, InventoryScreen.activeLayout);
    }

    @Test
    public void itemsAreUsedAndSoldForHalfTheirPriceOrRefused() throws Exception {
        GameHarness.newGame();
        openEntry(2);
        // HP is lowered to 10 so the potion has something to heal. Two fires use the first row,
        // which takes the stack from 3 to 2 and sets recoverTimer to 10.
        player().attrs[0] = 10;
        taps(Input.FIRE, 2);
        assertEquals(2, count(HP_POTION));
        assertEquals(10, player().recoverTimer);
        // the teleport item (third row) cannot be sold
        taps(Input.DOWN, 2);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.FIRE);
        assertTrue(flag("cannotSellAlert"));
        taps(Input.SOFT_RIGHT, 2);
        // materials: two Da thú at 10, both sold for 10
        GameHarness.tap(Input.RIGHT);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.RIGHT);
        // Gold is read just before the sale so the check is a difference. Half of the price 10 is
        // 5 for each of the two, 10 in all, and the stack of id 0x1000 | 8 is gone.
        long gold = player().gold;
        GameHarness.tap(Input.FIRE);
        assertEquals(gold + 10, player().gold);
        assertEquals(0, count(0x1000 | 8));
        // the letter of the last tab is worth nothing
        taps(Input.RIGHT, 2);
        GameHarness.tap(Input.FIRE);
        assertTrue(flag("cannotSellAlert"));
        assertEquals(1, count(0x1000 | 40));
    }

    @Test
    public void craftingUpgradesTheWornPieceByItsRateAndAlerts() {
        GameHarness.newGame();
        // The rate entry's index is COSTS plus the value stored at MAX_LEVEL in the sword's row.
        // The test sets it to 0 to force a failure and to 100 to force a success, and the finally
        // block restores it because the table is shared with later tests.
        short[] sword = Tables.equipment[0];
        int rate = Tables.COSTS + sword[Tables.MAX_LEVEL];
        short saved = sword[rate];
        try {
            // The new game already holds one gem (the shop test buys a second to reach 2), so this
            // makes two. The failed attempt spends one and leaves 1, and the successful one spends
            // the last.
            player().addMaterial(Item.create(Item.ITEM, WEAPON_GEM));
            sword[rate] = 0;
            openEntry(3);
            GameHarness.tap(Input.FIRE);
            assertTrue(InventoryScreen.craftFailed);
            assertEquals("the failed upgrade took its gem", 1, count(WEAPON_GEM));
            GameHarness.tap(Input.SOFT_RIGHT);
            sword[rate] = 100;
            GameHarness.tap(Input.FIRE);
            assertTrue(InventoryScreen.craftSucceeded);
            assertEquals(0, count(WEAPON_GEM));
            Item worn = InventoryScreen.inventoryItems[0];
            // Success raises the worn piece's gem level to 2, and attrs[4] becomes 17.
            assertEquals(2, worn.getGemLevel());
            assertEquals(10 + 7, player().attrs[4]);
            GameHarness.tap(Input.SOFT_RIGHT);
            // With no gem left, another attempt only raises gemsAlert.
            GameHarness.tap(Input.FIRE);
            assertTrue(InventoryScreen.gemsAlert);
            GameHarness.tap(Input.SOFT_RIGHT);
            // Making data[4] equal data[5] makes the worn piece count as maxed. A frame runs so
            // the screen sees the change before fire raises maxedAlert.
            worn.data[4] = worn.data[5];
            GameHarness.frame();
            GameHarness.tap(Input.FIRE);
            assertTrue(InventoryScreen.maxedAlert);
            taps(Input.SOFT_RIGHT, 2);
            // Once the piece is unequipped nothing worn can be upgraded, so fire raises
            // noCraftableAlert.
            player().unequip(worn);
            GameHarness.tap(Input.FIRE);
            GameHarness.frame();
            assertTrue(InventoryScreen.noCraftableAlert);
            GameHarness.tap(Input.SOFT_RIGHT);
            assertEquals(0, InventoryScreen.activeLayout);
        } finally {
            sword[rate] = saved;
        }
    }

    @Test
    public void skillPointsLevelASkillUpAtItsRequiredPoints() throws Exception {
        GameHarness.newGame();
        openEntry(4);
        GameHarness.tap(Input.FIRE);
        // A new game has no skill points, so fire only raises the alert.
        assertTrue(flag("noSkillPointsAlert"));
        GameHarness.tap(Input.SOFT_RIGHT);
        // attrs[36] holds the skill points. Setting 3 leaves room for the held press, the second
        // point and one left over.
        player().attrs[36] = 3;
        // Phi trảm I needs skillData[3][6] = 2 points to become Phi trảm II (4); a press held for
        // three frames spends one point
        GameHarness.hold(Input.FIRE, 3);
        GameHarness.frame();
        assertEquals(2, player().attrs[36]);
        assertEquals(3, player().skillSlots[0].getId());
        // The second point reaches the required 2, which turns slot 0 into skill 4 and leaves 1
        // point.
        GameHarness.tap(Input.FIRE);
        assertTrue(flag("skillLevelUpAlert"));
        assertEquals(4, player().skillSlots[0].getId());
        assertEquals(1, player().attrs[36]);
        GameHarness.tap(Input.SOFT_RIGHT);
        // Another fire with 1 point left raises skillMaxedAlert and spends nothing.
        GameHarness.tap(Input.FIRE);
        assertTrue(flag("skillMaxedAlert"));
        assertEquals(1, player().attrs[36]);
        // a fourth skill is reached by scrolling the screen's three rows
        Item fourth = Item.create(Item.SKILL, 6);
        // Filling slots 2 and 3 gives four skills for three rows. Three downs leave the cursor on
        // row 2 with the list scrolled, and fire then raises the fourth skill's data[4] to 1.
        player().skillSlots[2] = Item.create(Item.SKILL, 0);
        player().skillSlots[3] = fourth;
        taps(Input.SOFT_RIGHT, 2);
        GameHarness.tap(Input.FIRE);
        taps(Input.DOWN, 3);
        assertEquals(2, InventoryScreen.panel.getCursorRow());
        GameHarness.tap(Input.FIRE);
        assertEquals(1, fourth.data[4]);
    }

    @Test
    public void theShopSellsForGoldTakenOnceAndRefusesWithoutIt() {
        GameHarness.newGame();
        GameHarness.tap(Input.KEY_0);
        assertEquals(11, InventoryScreen.activeLayout);
        GameHarness.tap(Input.FIRE);
        // Two rights and fire buy three potions at 20 each. That takes 60 from the starting 500
        // gold and adds them to the three the new game holds.
        taps(Input.RIGHT, 2);
        GameHarness.tap(Input.FIRE);
        assertEquals(500 - 3 * 20, player().gold);
        assertEquals(3 + 3, count(HP_POTION));
        GameHarness.tap(Input.SOFT_RIGHT);
        // the second tab: gems, through addMaterial
        GameHarness.tap(Input.RIGHT);
        GameHarness.tap(Input.FIRE);
        // Gems are added through addMaterial, so the gem count goes from 1 to 2.
        GameHarness.tap(Input.FIRE);
        assertEquals(2, count(WEAPON_GEM));
        GameHarness.tap(Input.SOFT_RIGHT);
        // Two fires try a purchase that 50 gold does not cover. notEnoughGold is set and gold
        // stays 50, so a refusal charges nothing.
        player().gold = 50;
        taps(Input.FIRE, 2);
        assertTrue(InventoryScreen.notEnoughGold);
        assertEquals(50, player().gold);
        // The shop was opened from the world, so backing out ends on screen 4.
        taps(Input.SOFT_RIGHT, 3);
        assertEquals(4, GameHarness.screen());
    }

    @Test
    public void theTeleportItemMovesToAnOpenMapForTwoHundredGold() throws Exception {
        GameHarness.newGame();
        // The scroll and cursor are static and carry over between tests, so they are set to 0 to
        // start on the first slot.
        for (String cursor : new String[]{"teleportScroll", "teleportCursor"}) {
            Field field = InventoryScreen.class.getDeclaredField(cursor);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        // Every slot is locked so that the first choice is refused with mapLockedAlert.
        for (int i = 0; i < ItemSlot.slots.length; i++) {
            ItemSlot.slots[i].unlocked = false;
        }
        openEntry(2);
        // The third row is the teleport item. Two fires use it, which opens layout 18 with 16 map
        // slots.
        taps(Input.DOWN, 2);
        taps(Input.FIRE, 2);
        assertEquals(18, InventoryScreen.activeLayout);
        assertEquals(16, ItemSlot.slots.length);
        GameHarness.tap(Input.FIRE);
        assertTrue(InventoryScreen.mapLockedAlert);
        GameHarness.tap(Input.SOFT_RIGHT);
        // Slot 0 is the map the player is on, so choosing it after unlocking raises
        // alreadyOnMapAlert.
        ItemSlot.unlock(0);
        ItemSlot.unlock(3);
        GameHarness.tap(Input.FIRE);
        assertTrue(InventoryScreen.alreadyOnMapAlert);
        GameHarness.tap(Input.SOFT_RIGHT);
        // Three downs reach slot 3. 199 gold is one short of the 200 price, so the move is
        // refused.
        taps(Input.DOWN, 3);
        player().gold = 199;
        GameHarness.tap(Input.FIRE);
        assertTrue(InventoryScreen.notEnoughGold);
        GameHarness.tap(Input.SOFT_RIGHT);
        // At 500 gold the move charges 200 and leaves 300. posX holds 8 fraction bits, so >> 8
        // compares whole pixels with the slot's x.
        player().gold = 500;
        GameHarness.tap(Input.FIRE);
        assertEquals(300, player().gold);
        GameHarness.untilScreen(4);
        assertEquals(3, MainCanvas.currentMap);
        assertEquals(ItemSlot.slots[3].x, player().posX >> 8);
    }

    @Test
    public void aHeldQuickKeyUsesOnePotionWhileItWorks() {
        GameHarness.newGame();
        player().attrs[0] = 10;
        // Holding the star key for five frames uses a single potion, 3 to 2. Over the next ten
        // frames HP rises by 50, from 10 to 60.
        GameHarness.hold(Input.KEY_STAR, 5);
        assertEquals(2, count(HP_POTION));
        GameHarness.frames(10);
        assertEquals(10 + 50, player().attrs[0]);
    }

    @Test
    public void wornStatsMatchWhatApplyStatRecomputes() {
        GameHarness.newGame();
        Player player = player();
        // Equips items 4 and 1, then takes 1 off, and copies stats 0 to 6. applyStat(attrs[37],
        // false) then runs again, and stats 1 to 6 must match the copy.
        assertTrue(player.equip((Item) player.itemTable.get("4")));
        assertTrue(player.equip((Item) player.itemTable.get("1")));
        player.unequip((Item) player.itemTable.get("1"));
        short[] worn = new short[7];
        System.arraycopy(player.attrs, 0, worn, 0, 7);
        player.applyStat(player.attrs[37], false);
        for (int k = 1; k <= 6; k++) {
            assertEquals("stat " + k, player.attrs[k], worn[k]);
        }
        // With item 1 taken off, attrs[20] is -1 while attrs[21] keeps 4.
        assertEquals(-1, player.attrs[20]);
        assertEquals(4, player.attrs[21]);
    }

    @Test
    public void stacksGrowAndEmptyAndEquipmentIsOwnedOnce() {
        GameHarness.newGame();
        Player player = player();
        // A second teleport joins the new game's one to make a stack of 2. Each equipment piece is
        // its own entry with count 1.
        player.addItem(Item.create(Item.ITEM, TELEPORT));
        player.addItem(Item.create(Item.EQUIPMENT, 1));
        player.addItem(Item.create(Item.EQUIPMENT, 9));
        assertEquals(2, count(TELEPORT));
        assertEquals(1, count(1));
        assertEquals(1, count(9));
        // Selling both removes the key rather than leaving a zero count.
        player.sellItem(Item.create(Item.ITEM, TELEPORT), 2);
        assertNull(player.itemTable.get(String.valueOf(TELEPORT)));
        Item weapon = (Item) player.itemTable.get("0");
        assertEquals(1, player.countGems(weapon));
        // removeGems takes the cost of the weapon's next gem level, after which countGems reports
        // 0 for it.
        player.removeGems(WEAPON_GEM, weapon.getGemCost(weapon.getGemLevel() + 1));
        assertEquals(0, player.countGems(weapon));
    }
}
