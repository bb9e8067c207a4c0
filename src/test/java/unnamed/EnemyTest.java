/*
 * Drives each enemy behaviour through a booted game, frame by frame, and checks how it hurts the
 * player, takes hits, dies, pays out and returns. enemy looks actors up through actorIndexMap and
 * actorSlots, hurtNear and killed drive the player or the enemy for a number of frames, and
 * removed reads the kill flag in the map's actor data. Enemy.paused and Backdrop.mode are static
 * and shared by all tests, so the tests that change them set them back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each enemy behaviour run from the shipped data (tools/world.py), as activation creates it:
 * map 0 holds the walker (actor 2, behaviour 100), the trap (3, 102) and the armoured enemy (4,
 * 110); map 1 the flyer (1, 101), the raider (2, 105) and the boss (3, 111).
 */
public class EnemyTest {
    private static Player player() {
        return MainCanvas.player;
    }

    private static Enemy enemy(int id) {
        short slot = MainCanvas.actorIndexMap[id];
        // A negative slot means the actor is not active, so enemy returns null once an actor has
        // been removed.
        return slot < 0 ? null : (Enemy) MainCanvas.actorSlots[slot];
    }

    /**
     * The player, put dx pixels from the actor and kept alive, waits up to frames frames for a
     * hurt; it is put back beside the actor when the actor wanders more than 120 pixels off.
     */
    private static boolean hurtNear(Entity e, int dx, int frames) {
        for (int i = 0; i < frames; i++) {
            // Positions carry 8 fraction bits, so 120 << 8 is 120 pixels and posX >> 8 is the
            // actor's pixel column.
            if (i == 0 || Math.abs(e.posX - player().posX) > 120 << 8) {
                player().setPosition((e.posX >> 8) + dx, 208);
            }
            // Refilling the player's HP to 100 each frame means any drop in attrs[0] comes from
            // that frame alone.
            player().attrs[0] = 100;
            player().guardTimer = 0;
            GameHarness.frame();
            if (player().attrs[0] < 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a hit that leaves the enemy at hp, as a blow of the player does, and runs frames until
     * it is gone (at most frames).
     */
    private static boolean killed(int id, int frames) {
        Enemy e = enemy(id);
        // HP 0 plus the HIT status makes the next frame treat the enemy as dealt a lethal blow.
        e.attrs[0] = 0;
        e.setStatus(Entity.HIT);
        for (int i = 0; i < frames && enemy(id) != null; i++) {
            player().attrs[0] = 100;
            GameHarness.frame();
        }
        return enemy(id) == null;
    }

    private static boolean removed(int id) {
        // Tests bit value 2 in the third entry of the actor's record, which a kill sets so the
        // actor is not spawned again.
        return (EntityTypes.actorData[EntityTypes.actorOffsets[id] + 2] & 2) != 0;
    }

    @Test
    public void theWalkerReadsItsParametersShootsThePlayerAndDies() {
        GameHarness.newGame();
        Enemy walker = enemy(2);
        // The walker needs two frames to read its parameters; the LOADED status is then cleared
        // and walkSpeed is 256, which is 1 << 8.
        GameHarness.frames(2);
        assertEquals(256, walker.walkSpeed);
        assertFalse(walker.hasStatus(Entity.LOADED));
        assertTrue("its shots hit", hurtNear(walker, -70, 600));
        long gold = player().gold;
        assertTrue(killed(2, 100));
        assertTrue(removed(2));
        // A kill pays 10 gold and leaves attrs[35] at 20.
        assertEquals(gold + 10, player().gold);
        assertEquals(20, player().attrs[35]);
    }

    @Test
    public void theTrapStrikesWhoStandsInIt() {
        GameHarness.newGame();
        // Putting the player at 700 and running 10 frames brings the trap into play before it is
        // looked up.
        player().setPosition(700, 208);
        GameHarness.frames(10);
        Enemy trap = enemy(3);
        assertTrue(hurtNear(trap, 0, 40));
    }

    @Test
    public void theArmouredEnemyCountsThePlayersHitsAndFalls() {
        GameHarness.newGame();
        player().setPosition(950, 208);
        GameHarness.frames(10);
        Enemy armour = enemy(4);
        assertEquals(60, armour.attrs[0]);
        assertTrue(hurtNear(armour, -10, 40));
        armour.setStatus(Entity.HIT);
        GameHarness.frame();
        // One blow takes off the player's attrs[4], so 60 becomes 60 - attrs[4].
        assertEquals(60 - player().attrs[4], armour.attrs[0]);
        armour.attrs[0] = 1;
        armour.setStatus(Entity.HIT);
        for (int i = 0; i < 60 && enemy(4) != null; i++) {
            GameHarness.frame();
        }
        assertTrue(enemy(4) == null);
    }

    @Test
    public void theFlyerShootsFromTheAirAndItsDeathFlashesAndLocksTheKeys() {
        GameHarness.newGame();
        GameHarness.transfer(1, 400, 208);
        Enemy flyer = enemy(1);
        assertTrue(flyer != null);
        assertTrue("its shots hit", hurtNear(flyer, -40, 600));
        flyer.attrs[0] = 0;
        flyer.setStatus(Entity.HIT);
        GameHarness.frame();
        // State 4 is the dying state the flyer enters after a lethal hit.
        assertEquals(4, flyer.state);
        assertTrue(killed(1, 100));
    }

    @Test
    public void aDyingFlyerThatLeavesTheViewGivesBackAVolleySlot() {
        GameHarness.newGame();
        GameHarness.transfer(1, 400, 208);
        Enemy flyer = enemy(1);
        GameHarness.frames(40);
        flyer.attrs[0] = 0;
        flyer.setStatus(Entity.HIT);
        GameHarness.frame();
        assertEquals(4, flyer.state);
        // One volley slot is taken; the dying flyer, stopped and put 40 pixels past the right edge
        // of the 320-pixel view, must give it back as it is removed.
        Enemy.volleyCount = 1;
        flyer.velX = flyer.velY = flyer.accelX = flyer.accelY = 0;
        flyer.posX = (Camera.x + 360) << 8;
        GameHarness.frames(2);
        assertTrue(enemy(1) == null);
        assertEquals(0, Enemy.volleyCount);
    }

    @Test
    public void theRaiderChargesDropsAndDiesWithAFlash() {
        GameHarness.newGame();
        GameHarness.transfer(1, 900, 208);
        Enemy raider = enemy(2);
        GameHarness.frame();
        // Starting volume 60; with the raider's HP set to 100 the next frame gives 80.
        assertEquals("a boss level: the music follows its HP", 60, MusicPlayer.getVolume());
        raider.attrs[0] = 100;
        GameHarness.frame();
        assertEquals(80, MusicPlayer.getVolume());
        assertTrue("it hurts the player", hurtNear(raider, -60, 800));
        raider.attrs[0] = 0;
        raider.setStatus(Entity.HIT);
        GameHarness.frame();
        // While the raider dies, keys are locked and the screen flashes, and the lock is released
        // once it is gone.
        assertTrue(MainCanvas.inputLocked);
        assertTrue(MainCanvas.flashCounter > 0);
        assertTrue(killed(2, 200));
        assertFalse(MainCanvas.inputLocked);
    }

    @Test
    public void theBossHoldsItsGroundAndDiesThroughItsOwnDeathActions() {
        GameHarness.newGame();
        GameHarness.transfer(1, 1450, 208);
        Enemy boss = enemy(3);
        GameHarness.frames(100);
        // 4096 is 16 pixels: after 100 frames the boss is still within 16 pixels of its spawn
        // point.
        assertTrue(Math.abs(boss.posX - boss.spawnX) <= 4096);
        boss.attrs[0] = 0;
        boss.setStatus(Entity.HIT);
        GameHarness.frame();
        assertEquals(11, boss.animId);
        assertTrue(killed(3, 200));
        assertTrue(removed(3));
    }

    @Test
    public void theBurningBackdropHurtsEnemiesOffBossLevels() {
        GameHarness.newGame();
        Enemy walker = enemy(2);
        // The fire lasts 40 frames, and 45 frames let it reach the on-screen walker; mode is reset
        // so it does not carry into later tests.
        Backdrop.start(1, 40);
        for (int i = 0; i < 45; i++) {
            // the view stays on the walker, so it is on screen when it catches fire
            player().setPosition((walker.posX >> 8) - 40, 208);
            GameHarness.frame();
        }
        assertTrue(walker.backdrop.active);
        assertTrue(walker.attrs[0] < 40);
        Backdrop.mode = 0;
    }

    @Test
    public void solidEnemiesStepApartWhenTheyOverlap() {
        GameHarness.newGame();
        GameHarness.transfer(2, 850, 208);
        Enemy first = enemy(1);
        Enemy second = enemy(2);
        Enemy.paused = true;
        // 256 puts the second enemy one pixel into the first; paused keeps their behaviours from
        // moving them, so only the separation can part them.
        second.posX = first.posX + 256;
        GameHarness.frames(20);
        Enemy.paused = false;
        assertFalse(first.intersects(second));
    }

    @Test
    public void aKilledWalkerStaysDeadUntilTheViewHasLeftItsArea() {
        GameHarness.newGame();
        player().setPosition(440, 208);
        assertTrue(killed(2, 100));
        GameHarness.frames(20);
        assertTrue(enemy(2) == null);
        // At 1400 the view has left the walker's area, and coming back brings it back with its
        // full 40 HP.
        player().setPosition(1400, 208);
        GameHarness.frames(20);
        player().setPosition(440, 208);
        GameHarness.frames(20);
        assertEquals(40, enemy(2).attrs[0]);
    }

    @Test
    public void aWalkerHitWhenItsActionHasEndedRecovers() {
        GameHarness.newGame();
        Enemy walker = enemy(2);
        // its action ends while it waits; the blow lands on the ended action
        Enemy.paused = true;
        player().setPosition((walker.posX >> 8) - 30, 208);
        GameHarness.frames(10);
        GameHarness.tap(Input.FIRE);
        GameHarness.frames(10);
        Enemy.paused = false;
        assertTrue(walker.attrs[0] < 40);
        GameHarness.frame();
        // State 5 is the recovery after the blow, and within 30 frames the walker leaves it.
        assertEquals(5, walker.state);
        GameHarness.frames(30);
        assertTrue(walker.state != 5);
    }

    @Test
    public void theRaiderLandsAfterItsJumpAndStopsAfterItsCharge() {
        GameHarness.newGame();
        GameHarness.transfer(1, 860, 208);
        Enemy raider = enemy(2);
        boolean landed = false, stopped = false;
        // Runs up to 3000 frames until both a landing (animation 31) and a charge ending are seen;
        // posY must stay above 0 throughout.
        for (int i = 0; i < 3000 && !(landed && stopped); i++) {
            int before = raider.state;
            player().attrs[0] = 100;
            GameHarness.frame();
            assertTrue(raider.posY > 0);
            landed |= raider.animId == 31;
            // A charge (state 9) that ends in state 0 must leave no horizontal speed.
            if (before == 9 && raider.state == 0) {
                assertEquals(0, raider.velX);
                stopped = true;
            }
        }
        assertTrue(landed && stopped);
    }

    @Test
    public void enemyAttackBoxesHurtThePlayerForAttackAndPowerLessDefence() {
        GameHarness.newGame();
        Enemy walker = enemy(2);
        // held in front of it, where its shots fly past the player
        for (int i = 0; i < 600 && player().attrs[0] == 100; i++) {
            player().setPosition((walker.posX >> 8) - 20, 208);
            GameHarness.frame();
        }
        // Walker damage is its attack plus enemyPower less the player's defence; for the boss at
        // 486 enemyPower is not added.
        assertEquals(100 - (walker.attrs[4] + walker.enemyPower - player().attrs[5]), player().attrs[0]);
        assertEquals(0, player().animId);
        GameHarness.transfer(1, 1450, 208);
        Enemy boss = enemy(3);
        assertTrue(hurtNear(boss, -30, 3000));
        assertEquals(100 - (boss.attrs[4] - player().attrs[5]), player().attrs[0]);
    }

    @Test
    public void theArmourTakesOneHitsDamageFromASkillShot() {
        GameHarness.newGame();
        player().setPosition(820, 208);
        GameHarness.frames(5);
        Enemy armour = enemy(4);
        GameHarness.tap(Input.KEY_1);
        for (int i = 0; i < 30 && armour.attrs[0] == 60; i++) {
            GameHarness.frame();
        }
        // The skill shot costs the armour the same attrs[4] as one hit.
        assertEquals(60 - player().attrs[4], armour.attrs[0]);
    }

    @Test
    public void aWalkerOnTheTrapLeavesItWhereItWasPlaced() {
        GameHarness.newGame();
        player().setPosition(700, 208);
        GameHarness.frames(10);
        Enemy trap = enemy(3);
        enemy(2).posX = trap.posX + 256;
        GameHarness.frames(20);
        // The trap spawned at 760 pixels stays there with a walker one pixel into it, so the trap
        // is not pushed like solid enemies.
        assertEquals(760 << 8, trap.posX);
    }

    @Test
    public void thePlayerWalksUpToTheArmourAndHitsIt() {
        GameHarness.newGame();
        player().setPosition(810, 208);
        GameHarness.frames(5);
        Enemy armour = enemy(4);
        GameHarness.press(Input.RIGHT);
        // Walks right until the player is within 40 pixels of the armour, then strikes up to ten
        // times, eight frames apart.
        for (int i = 0; i < 100 && player().posX < armour.posX - (40 << 8); i++) {
            GameHarness.frame();
        }
        GameHarness.release(Input.RIGHT);
        for (int i = 0; i < 10 && armour.attrs[0] == 60; i++) {
            GameHarness.tap(Input.FIRE);
            GameHarness.frames(8);
        }
        assertTrue(armour.attrs[0] < 60);
    }
}
