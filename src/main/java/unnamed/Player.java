package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hero. attrs: 0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defense, 6 critical chance (%),
 * 11 experience needed for the next level, 19 level, 20 / 21 / 24 the ids of the weapon, armour and
 * accessory worn (-1 none), BONUS + 1 / 3 / 4 / 5 lasting bonuses to max HP, max MP, attack and
 * defense (quest rewards), 35 experience, 36 skill points, 37 class.
 * <p>
 * Keys (Input bits): 4 / 8 walk, 1 jumps (once more in the air), 16384 attacks (pressed again
 * during a swing it chains the next swing), 32 / 64 / 128 / 256 use the skills in skillSlots.
 * Actions of its animation: 0 hurt, 1 stand, 2 walk, 3 jump, 4 fall, 5 to 7 the three swings,
 * 8 skill, 9 dying, 10 held.
 */
public class Player extends Entity {
    public static final int JUMP = 6;
    public static final int BONUS = 26;
    public static int holdTimer;
    public static boolean finished;
    public static boolean inputBlocked;
    /**
     * Enemies killed since the new game.
     */
    public static int progressCounter;
    public Vector messageQueue = new Vector();
    public int recoverTimer;
    /**
     * Gained each frame of recoverTimer.
     */
    public int recoverHp, recoverMp;
    public String levelText = "1";
    public long gold;
    public Hashtable itemTable = new Hashtable();
    public Item[] skillSlots = new Item[4];
    private int jumps;
    private int keysBefore;
    private boolean chainSwing;
    private int messageTicks;

    /**
     * The player keeps its stats across maps; a type only gives it its animation and speed.
     */
    public void applyType(int type) {
        short[] base = attrs;
        attrs = new short[40];
        super.applyType(type);
        attrs = base;
    }

    /**
     * Back on its feet, in control, facing where it faced.
     */
    public void onActivate() {
        super.onActivate();
        setStatus(VISIBLE);
        finished = false;
        holdTimer = 0;
        jumps = 0;
        keysBefore = Input.keys;
        cutsceneSlot = -1;
        halt();
        accelY = GRAVITY;
        setAction(0, -1, true);
    }

    /**
     * Action 0 is free movement and 19 held by an enemy; loops and force are kept for the caller's
     * sake, every action here plays until it is changed.
     */
    public void setAction(int action, int loops, boolean force) {
        this.action = action;
        if (action == 19) {
            velX = 0;
            playAnim(10);
        } else if (force || animId != 1) {
            playAnim(1);
        }
    }

    public boolean update() {
        if (!super.update()) {
            return false;
        }
        int keys = Input.keys;
        int pressed = keys & ~keysBefore;
        keysBefore = keys;
        if (attrs[0] <= 0) {
            velX = 0;
            if (animId != 9) {
                playAnim(9);
            } else if (animator.hasFlag(4)) {
                finished = true;
            }
            return true;
        }
        if (action == 19) {
            if (--holdTimer <= 0) {
                setAction(0, -1, true);
            }
            return true;
        }
        if (animId == 0 && !animator.hasFlag(4)) {
            return true;
        }
        if (inputBlocked || MainCanvas.inputLocked) {
            keys = pressed = 0;
        }
        if (animId >= 5 && animId <= 8) {
            updateAttack(pressed);
            return true;
        }
        if ((pressed & Input.FIRE) != 0) {
            playAnim(5);
            return true;
        }
        for (int i = 0; i < skillSlots.length; i++) {
            if ((pressed & (Input.KEY_1 << i)) != 0 && useSkill(skillSlots[i])) {
                return true;
            }
        }
        if ((pressed & Input.UP) != 0 && (grounded || jumps < 2)) {
            jumps = grounded ? 1 : 2;
            velY = -JUMP << 8;
            grounded = false;
            playAnim(3);
        }
        int walk = (keys & Input.LEFT) != 0 ? -1 : (keys & Input.RIGHT) != 0 ? 1 : 0;
        if (walk != 0) {
            direction = walk;
        }
        int anim = !grounded ? (velY < 0 ? 3 : 4) : walk != 0 ? 2 : 1;
        if (anim != animId) {
            playAnim(anim);
        }
        velX = walk * walkSpeed;
        if (grounded) {
            jumps = 0;
        }
        return true;
    }

    /**
     * During a swing the attack box hits every hittable actor it touches; fire pressed again
     * chains the next swing when this one ends.
     */
    private void updateAttack(int pressed) {
        if ((pressed & Input.FIRE) != 0 && animId < 7) {
            chainSwing = true;
        }
        strike(attrs[4]);
        if (animator.hasFlag(4)) {
            if (chainSwing && animId < 7) {
                playAnim(animId + 1);
            } else {
                playAnim(1);
            }
            chainSwing = false;
        }
        if (!grounded) {
            velX = direction * walkSpeed;
        } else {
            velX = 0;
        }
    }

    /**
     * Hits each visible, living, unguarded actor of a hittable type under the attack box for power,
     * doubled on a critical roll, and knocks it back. Actors whose type counts its own hits are
     * only marked as hit.
     */
    private void strike(int power) {
        for (int i = MainCanvas.activeActorHead; i >= 0; i = MainCanvas.actorNext[i]) {
            Entity other = MainCanvas.actorSlots[i];
            if (other == this || !other.hasProperty(1) || other.attrs[0] <= 0 || other.guardTimer > 0
                    || !other.hasStatus(VISIBLE) || !touches(other, 1)) {
                continue;
            }
            int damage = Dialog.random(1, 100) <= attrs[6] ? power * 2 : power;
            if (other.hasProperty(2)) {
                other.setStatus(HIT);
                other.guardTimer = GUARD_TICKS;
            } else {
                int before = other.attrs[0];
                other.takeDamage(damage);
                damage = before - other.attrs[0];
            }
            other.pushX = direction * (3 << 8);
            Effects.add(other.posX >> 8, (other.getBounds(1, tmpRect2)[1]), damage, 0xffff00);
        }
    }

    /**
     * Casts skill when the player has its MP: a shot of the skill's type flies ahead with the skill's
     * power, and a burning skill sets the backdrop alight for a while.
     */
    private boolean useSkill(Item skill) {
        if (skill == null) {
            return false;
        }
        short[] data = Tables.skillData[skill.getId()];
        if (attrs[2] < data[0]) {
            showMessage(0, "MP ch\u01b0a \u0111\u1ee7", (byte) 1);
            return false;
        }
        attrs[2] -= data[0];
        playAnim(8);
        int power = attrs[4] * data[3] / 100;
        if (data[1] >= 0) {
            getBounds(1, tmpRect);
            Entity shot = spawn(data[1], posX, (tmpRect[1] + tmpRect[3]) / 2 << 8, direction < 0);
            if (shot != null) {
                shot.counters[0] = 1;
                shot.attrs[4] = (short) power;
            }
        }
        if (data[4] > 0) {
            Backdrop.start(data[4] - 1, power);
        }
        return true;
    }

    /**
     * Dies at 0 HP; a hit shows its damage.
     */
    public boolean takeDamage(int amount) {
        int before = attrs[0];
        if (!super.takeDamage(amount)) {
            return false;
        }
        Effects.add(posX >> 8, getBounds(1, tmpRect2)[1], before - attrs[0], 0xff0000);
        if (attrs[0] <= 0) {
            attrs[0] = 0;
            playAnim(9);
            return false;
        }
        return true;
    }

    /**
     * Falling out of the map's bottom kills.
     */
    public void updatePhysics() {
        super.updatePhysics();
        if (WorldMap.layer != null && (posY >> 8) > WorldMap.layer.height + 64) {
            attrs[0] = 0;
        }
    }

    /**
     * The message at the head of the queue floats above the player for a second.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (messageQueue.isEmpty()) {
            return;
        }
        getBounds(0, tmpRect2);
        Dialog.drawString(g, (String) messageQueue.elementAt(0), (posX >> 8) - Camera.x,
                tmpRect2[1] - Camera.y - 4, 33, 0xffffff, 0);
        if (++messageTicks >= 20) {
            messageTicks = 0;
            messageQueue.removeElementAt(0);
        }
    }

    /**
     * Queues text above the player. The same text already waiting is not queued twice, and a
     * message of priority 1 or more goes to the front.
     */
    public void showMessage(int kind, String text, byte priority) {
        if (messageQueue.contains(text)) {
            return;
        }
        if (priority > 0) {
            messageQueue.insertElementAt(text, 0);
            messageTicks = 0;
        } else {
            messageQueue.addElement(text);
        }
    }

    /**
     * A new game's hero: level 1 with full HP and MP and nothing worn.
     */
    public void resetStats() {
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = 0;
        }
        attrs[19] = 1;
        attrs[20] = attrs[21] = attrs[24] = -1;
        gold = 0;
        progressCounter = 0;
        applyStat(attrs[37], true);
    }

    /**
     * Stats of the level and class plus the lasting bonuses and what is worn. HP and MP are refilled when refill, taken
     * from InventoryScreen.savedHp / savedMp while it is restoring, and otherwise kept.
     */
    public void applyStat(int variant, boolean refill) {
        int level = attrs[19];
        attrs[1] = (short) (100 + (level - 1) * 20);
        attrs[3] = (short) (50 + (level - 1) * 10);
        attrs[4] = (short) (10 + (level - 1) * 3 + variant);
        attrs[5] = (short) (5 + (level - 1) * 2);
        attrs[6] = 5;
        attrs[11] = (short) (100 * level);
        levelText = String.valueOf(level);
        int[] raised = {1, 3, 4, 5};
        for (int i = 0; i < raised.length; i++) {
            attrs[raised[i]] += attrs[BONUS + raised[i]];
        }
        int[] worn = {20, 21, 24};
        for (int i = 0; i < worn.length; i++) {
            Item item = attrs[worn[i]] < 0 ? null : (Item) itemTable.get(String.valueOf(attrs[worn[i]]));
            if (item != null) {
                short[] stats = item.getStats();
                for (int k = 1; k <= 6; k++) {
                    attrs[k] += stats[k];
                }
            }
        }
        if (InventoryScreen.restoring) {
            attrs[0] = InventoryScreen.savedHp;
            attrs[2] = InventoryScreen.savedMp;
        } else if (refill) {
            attrs[0] = attrs[1];
            attrs[2] = attrs[3];
        }
        attrs[0] = (short) Math.min(attrs[0], attrs[1]);
        attrs[2] = (short) Math.min(attrs[2], attrs[3]);
    }

    /**
     * Levels up while the experience reaches the next level: stats rise, HP and MP refill and a
     * skill point is gained.
     */
    public void gainExp(int exp) {
        attrs[35] += exp;
        while (attrs[35] >= attrs[11]) {
            attrs[35] -= attrs[11];
            attrs[19]++;
            attrs[36]++;
            applyStat(attrs[37], true);
            showMessage(0, "Level " + levelText, (byte) 1);
        }
    }

    /**
     * Takes over a saved player's stats, gold, items and skills.
     */
    public void copyFrom(Player other) {
        System.arraycopy(other.attrs, 0, attrs, 0, attrs.length);
        gold = other.gold;
        levelText = other.levelText;
        itemTable = other.itemTable;
        System.arraycopy(other.skillSlots, 0, skillSlots, 0, skillSlots.length);
        direction = other.direction;
    }

    /**
     * Puts the feet at x, y in pixels, at rest.
     */
    public void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
        velX = velY = 0;
    }

    /**
     * Entry codes of a map transfer: 0 faces left, any other right.
     */
    public int directionFromCode(int code) {
        return code == 0 ? -1 : 1;
    }

    /**
     * One frame of a potion working over time.
     */
    public void recover() {
        attrs[0] = (short) Math.min(attrs[0] + recoverHp, attrs[1]);
        attrs[2] = (short) Math.min(attrs[2] + recoverMp, attrs[3]);
    }

    public void endCutscene() {
        cutsceneSlot = -1;
        halt();
        accelY = GRAVITY;
    }

    /**
     * The player passes through enemies while it is guarding after a hit, or dead.
     */
    public boolean shouldIgnore(Enemy enemy) {
        return guardTimer > 0 || attrs[0] <= 0;
    }

    // --- inventory (items, equipment, skills, gold) ---
    // Everything the player holds is in itemTable (equipment keyed by id, items by 0x1000 | n, see
    // Item.getKey) and skillSlots, so copyFrom carries it all.

    /**
     * Uses the held item with this id (the quick keys ask for the potions 4096 to 4103 in turn);
     * false when none is held or it cannot be used.
     */
    public boolean useItem(int id) {
        Item item = (Item) itemTable.get(String.valueOf(id));
        return item != null && useItem(item);
    }

    /**
     * A potion starts working: its HP and MP come over its frames, through recover, which
     * MainCanvas runs each frame while recoverTimer counts down. While a potion is working another
     * one is accepted but not used up, because the quick keys call this on every frame they are
     * held. The teleport item opens the teleport screen and is kept.
     */
    public boolean useItem(Item item) {
        if (item.data[0] != Item.ITEM || item.getCount() <= 0) {
            return false;
        }
        short[] record = item.getRecord();
        if (record[Tables.EFFECT] == 1) {
            InventoryScreen.open(18);
            return true;
        }
        if (record[Tables.HP] <= 0 && record[Tables.MP] <= 0) {
            showMessage(0, "Kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng", (byte) 1);
            return false;
        }
        if (recoverTimer > 0) {
            return true;
        }
        recoverTimer = record[Tables.FRAMES];
        recoverHp = record[Tables.HP] / recoverTimer;
        recoverMp = record[Tables.MP] / recoverTimer;
        take(item, 1);
        return true;
    }

    /**
     * A new game's belongings: the kit of Tables (its worn pieces put on), its gold, and the two
     * starting skills that MainCanvas.resetQuests left in SaveManager.startingSkills, on keys 1 and
     * 3; HP and MP full.
     */
    public void resetInventory() {
        itemTable = new Hashtable();
        attrs[20] = attrs[21] = attrs[24] = -1;
        for (int i = 0; i < Tables.newGameKit.length; i++) {
            short[] entry = Tables.newGameKit[i];
            Item item = Item.create(entry[0], entry[1]);
            item.data[3] = entry[2];
            itemTable.put(item.getKey(), item);
            if (entry[3] != 0) {
                equip(item);
            }
        }
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = null;
        }
        skillSlots[0] = SaveManager.startingSkills[0];
        skillSlots[1] = SaveManager.startingSkills[1];
        gold += Tables.newGameGold;
        recoverTimer = 0;
        attrs[0] = attrs[1];
        attrs[2] = attrs[3];
    }

    /**
     * Wears a piece in its slot (weapon 20, armour 21, accessory 24) in place of what was there,
     * its stats added to the player's. False, and nothing changes, when the player's level is
     * below the piece's.
     */
    public boolean equip(Item item) {
        if (item.getGrade() > attrs[19]) {
            return false;
        }
        int slot = slotOf(item);
        Item worn = attrs[slot] < 0 ? null : (Item) itemTable.get(String.valueOf(attrs[slot]));
        if (worn != null) {
            unequip(worn);
        }
        itemTable.put(item.getKey(), item);
        attrs[slot] = (short) item.getId();
        addStats(item.getStats(), 1);
        return true;
    }

    /**
     * Takes a worn piece off, its stats taken from the player's; it stays owned.
     */
    public void unequip(Item item) {
        int slot = slotOf(item);
        if (attrs[slot] == item.getId()) {
            attrs[slot] = -1;
            addStats(item.getStats(), -1);
        }
    }

    private static int slotOf(Item item) {
        return item.getType() == 0 ? 20 : item.getType() == 1 ? 21 : 24;
    }

    /**
     * Adds stats (indices 1 to 6) times sign, keeping HP and MP within their maxima.
     */
    private void addStats(short[] stats, int sign) {
        for (int k = 1; k <= 6; k++) {
            attrs[k] += sign * stats[k];
        }
        attrs[0] = (short) Math.min(attrs[0], attrs[1]);
        attrs[2] = (short) Math.min(attrs[2], attrs[3]);
    }

    /**
     * One more of item: a piece of equipment not owned yet joins the owned ones; other items add
     * one to their stack.
     */
    public void addItem(Item item) {
        if (item.data[0] == Item.EQUIPMENT) {
            if (itemTable.get(item.getKey()) == null) {
                itemTable.put(item.getKey(), Item.create(Item.EQUIPMENT, item.getId()));
            }
            return;
        }
        addMaterial(item);
    }

    /**
     * One more of item in its stack, which starts when it is the first.
     */
    public void addMaterial(Item item) {
        Item held = (Item) itemTable.get(item.getKey());
        if (held == null) {
            held = Item.create(item.data[0], item.getId());
            held.data[3] = 0;
            itemTable.put(held.getKey(), held);
        }
        held.data[3]++;
    }

    /**
     * Takes count of the item sold; the gold is the caller's to pay (half the price, as
     * InventoryScreen.updateSell does).
     */
    public void sellItem(Item item, int count) {
        take(item, count);
    }

    /**
     * Takes count of the material sold, as sellItem does.
     */
    public void sellMaterial(Item item, int count) {
        take(item, count);
    }

    /**
     * Takes count from the stack of item; an emptied stack is gone.
     */
    private void take(Item item, int count) {
        Item held = (Item) itemTable.get(item.getKey());
        if (held == null) {
            return;
        }
        held.data[3] -= count;
        if (held.data[3] <= 0) {
            itemTable.remove(held.getKey());
        }
    }

    /**
     * How many gems of the kind that upgrades this piece the player holds.
     */
    public int countGems(Item item) {
        Item gems = (Item) itemTable.get(String.valueOf(0x1000 | item.getGemId()));
        return gems == null ? 0 : gems.getCount();
    }

    /**
     * Takes count gems of id gemId (0x1000 | the gem's n).
     */
    public void removeGems(int gemId, int count) {
        Item gems = (Item) itemTable.get(String.valueOf(gemId));
        if (gems != null) {
            take(gems, count);
        }
    }

    /**
     * The worn pieces, which crafting upgrades; null when nothing is worn.
     */
    public Item[] getCraftableItems() {
        Vector worn = new Vector();
        int[] slots = {20, 21, 24};
        for (int i = 0; i < slots.length; i++) {
            Item item = attrs[slots[i]] < 0 ? null : (Item) itemTable.get(String.valueOf(attrs[slots[i]]));
            if (item != null) {
                worn.addElement(item);
            }
        }
        if (worn.isEmpty()) {
            return null;
        }
        Item[] result = new Item[worn.size()];
        worn.copyInto(result);
        return result;
    }
    // --- end of inventory ---

    public void addGold(int amount) {
        gold += amount;
    }
}
