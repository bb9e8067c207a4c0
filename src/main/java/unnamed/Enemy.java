/*
 * Drives several kinds of hostile actor from one Entity subclass. update lets Entity.update and
 * the shared paused flag veto the tick, then picks a routine by EntityTypes.behaviors[typeId]:
 * shots, contact hazards, a ground fighter, a fighter that heals and fires volleys, a hovering
 * shooter and a dashing shooter. Each routine treats status 1074266112 as a one-time setup tick
 * that reads readParam values and calls applyType. Later ticks run a state machine keyed on state,
 * which mostly advances when animator flag 4 is set. State changes go through handleEvent or
 * setAnim, which picks clips from ANIM_TABLE by actionMode or attackMode. Incoming hits arrive as
 * status 1074790400, and the static fields volleyCount, charging, shooting and paused are shared
 * by every Enemy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Entity {

    /**
     * Created lazily and then re-attached every tick by loadAndStart (only outside levels 5, 35
     * and 45) and by updateCharge. paint draws it at this entity's screen position, and
     * updateDamage reads its active flag and tick counter for periodic damage.
     */
    public Backdrop backdrop = null;
    /**
     * Checked after super.update has run, so Entity's own per-tick work still happens while the
     * behaviour routine and the updatePending reset are skipped.
     */
    public static boolean paused;
    /**
     * Reset on every map entry. frozen stops the tick of every Enemy while logic and physics go on.
     */
    public static boolean alerted, frozen;
    /**
     * Inclusive percentage thresholds that rollAction tests while not enraged: chanceA against the
     * first roll, chanceB against the second. loadState reads both from parameters 16412 and
     * 16413.
     */
    public short chanceA, chanceB;
    /**
     * healAmount is added to attrs[0] on every twentieth tick of the state-12 heal. The enraged
     * pair replaces chanceA and chanceB in rollAction once enraged is true.
     */
    public short healAmount, enragedChanceA, enragedChanceB;
    /**
     * Passed unchanged into fireVolley during trigger 5: volleyInterval spaces the shots,
     * volleyLimit caps the shared volleyCount, and volleyType is the type given to spawn.
     */
    public short volleyInterval, volleyLimit, volleyType;
    /**
     * Static, so every Enemy draws from one pool. fireVolley increments it and the death branch of
     * updateCharge decrements it, never below zero.
     */
    public static short volleyCount = 0;
    /**
     * Static flag set while the trigger-3 countdown in checkTrigger runs and cleared when that
     * countdown passes below zero.
     */
    public static boolean shooting;
    /**
     * Captured from posX on the setup tick of loadState. isFarFromStart measures the leash from
     * this value.
     */
    public int spawnX = 0;
    public boolean enraged = false;
    /**
     * chargeTimer is the countdown for heals, volleys and the trigger-3 wait. chargeTime records
     * the length that was set (400, 600, 100 or an animation frame count) and is zeroed when a
     * sequence ends.
     */
    public int chargeTime = 0, chargeTimer = 0;
    /**
     * Static, so a charge started by one Enemy is visible to every other instance.
     */
    public static boolean charging = false;
    /**
     * Set on every tick of the state-12 heal. The state-5 hurt handler uses it to tell that the
     * interrupted action was a heal.
     */
    public boolean chargeReady = false;
    /**
     * actionMode is the column used by setAnim to index ANIM_TABLE, and setAnim puts it back to 0
     * after playing a clip with reset true. nextAction selects the checkTrigger case that
     * updateIdle runs in state 3.
     */
    public short actionMode, nextAction = 0;
    public final byte STATE_IDLE = 0;
    public final byte STATE_ALERT = 1;
    public final byte STATE_CHASE = 2;
    public final byte STATE_FLEE = 3;
    public final byte STATE_SHOOT = 4;
    public final byte STATE_DIALOG = 5;
    /**
     * Counts the calls to chooseAction whose roll picked an action. It is cleared when it reaches
     * 10.
     */
    public int actionCount;
    /**
     * Thresholds that pickTarget tests in a fixed order against a single roll, so the first one at
     * or above the roll wins. A later weight that is not larger than an earlier one can therefore
     * never be picked.
     */
    private short weightA, weightB, weightC, weightD, weightE, weightF, weightG, weightH;
    /**
     * moveSpeed is also copied into walkSpeed. retreatLimit, turnChance and attackLimit are
     * inclusive percentages that go to rollChance.
     */
    private short moveSpeed, retreatLimit, turnChance, attackLimit;
    /**
     * hpThreshold is the attrs[0] value at or below which the attackLimit roll may send the hurt
     * enemy to state 11. flinchChance is the percentage used by tryFlinch.
     */
    private short hpThreshold, flinchChance;
    /**
     * walkTime, fleeTime, alertTime and idleTime are tick counts that get multiplied by frameStep
     * before being compared with stateTimer. countdown is compared with a stateTimer that goes up
     * by one each tick.
     */
    private short walkTime, fleeTime, alertTime, idleTime, countdown;
    /**
     * attackMode selects the clip setFrameByMode plays. attackRange is the distance inRange must
     * accept before decideNext lets a state-3 attack start.
     */
    private short attackMode, attackRange;
    /**
     * attackRangeA to attackRangeC are the ranges for attack modes 0 to 2. rangeLimit limits
     * turning toward the player and the states 2 and 9. closeRange decides between state 9 and a
     * walk.
     */
    private short attackRangeA, attackRangeB, attackRangeC, rangeLimit, closeRange;
    /**
     * Extra pickTarget thresholds for attack modes 3 and 4. They are read only when attrs[37] is
     * 7.
     */
    private short extraA, extraB;
    // Animation ids per state, indexed by actionMode.
    public static final int[][] ANIM_TABLE = new int[][]{{4, 5, 0, 1},{6},{7},{8, 9, 10, 2, 3, 4, 5, 6, 7, 24, 25},{21, 23, 11, 18},{0, 1, 2, 18, 20, 9},{12},{14},{19},{6},{-1},{-1},{10},{14, 15},{16, 17},{13}};
    /**
     * Set when setFrameByMode plays attack mode 3 or 4. loadAndStart clears it on any tick where
     * animator flag 4 is set.
     */
    public boolean shotFired;
    /**
     * Allows one flinch roll per hurt clip. tryFlinch clears it, and updateHurt sets it again when
     * a hurt clip ends.
     */
    private boolean flinchPending;
    /**
     * Static index into counters in updateProjectile. Whether counters at that index is zero
     * decides whether a shot targets the player or other actors.
     */
    public static short deadCount = 0;
    /**
     * Indices into counters for updateAttack. MODE_A picks the aim style of the next volley,
     * MODE_B counts spread volleys, MODE_C counts short recoveries from hurt, and MODE_D counts
     * bounces of a shot with clip 32.
     */
    public static int MODE_A = 0, MODE_B = 1, MODE_C = 2, MODE_D = 3;

    /**
     * flinchPending starts true so the first hit can roll a flinch. turnChance 40 stays in use
     * when loadAndStart takes the built-in subtype 0 path, which does not read it.
     */
    public Enemy() {
        actionCount = 0;
        shotFired = false;
        flinchPending = true;
        actionMode = 0;
        turnChance = 40;
    }

    /**
     * For entities with property 8, unlinks them and sets bits in flags first. Every entity then
     * has all of attrs zeroed before Entity.reset runs.
     */
    public void reset() {
        if (hasProperty(8)) {
            clearState();
            clearLinks();
            flags |= 16777217;
        }
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = 0;
        }
        super.reset();
    }

    /**
     * Forwards to Entity.handleEvent. The switch has only a default case, so this override returns
     * false for every state.
     */
    public boolean handleEvent(int i) {
        super.handleEvent(i);
        switch (state) {
            default:
                return false;
        }
    }

    /**
     * Skips drawing only when attrs[0] is at or below zero and status 1075838976 is set, which the
     * death branches set once their first death clip ends.
     */
    public void paint(Graphics g) {
        if ((attrs[0] <= 0) && (hasStatus(1075838976))) {
            return;
        }
        super.paint(g);
        // Positions are fixed point with eight fraction bits. For example, posX 25600 is pixel
        // 100, and with Camera.x at 40 the backdrop is drawn at screen x 60.
        if (backdrop != null) {
            backdrop.draw(g, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y, this);
        }
    }

    /**
     * Returns false without clearing updatePending if Entity.update refuses the tick or paused is
     * set. Otherwise it runs the routine for this type's behaviour value and returns true.
     */
    public boolean update() {
        if (!super.update()) {
            return false;
        }
        if (paused) {
            return false;
        }
        // A behaviour value with no case here still reaches the updatePending reset and returns
        // true.
        switch (EntityTypes.behaviors[typeId]) {
            case 4:
                updateProjectile();
                break;
            case 100:
                loadAndStart();
                break;
            case 111:
                loadState();
                break;
            case 101:
                updateCharge();
                break;
            case 105:
                updateAttack();
                break;
            case 110:
                updateHit();
                break;
            case 102:
                updateTurn();
        }
        updatePending = false;
        return true;
    }

    /**
     * The setup tick clears status 1074266112 first, so this block runs once. It loads the type,
     * odds, heal and volley settings, resets the charge and enraged flags, and lets chooseAction
     * pick the first action.
     */
    private void loadState() {
        if (hasStatus(1074266112)) {
            clearStatus(1074266112);
            prepare();
            short subtype = readParam(16410);
            attrs[37] = readParam(16411);
            applyType(subtype);
            spawnX = posX;
            chanceA = readParam(16412);
            chanceB = readParam(16413);
            healAmount = readParam(16414);
            enragedChanceA = readParam(16415);
            enragedChanceB = readParam(16416);
            volleyInterval = readParam(16417);
            volleyLimit = readParam(16418);
            volleyType = readParam(16419);
            rangeLimit = readParam(16420);
            idleTime = readParam(16421);
            enraged = false;
            chargeTimer = chargeTime = 0;
            charging = false;
            chargeReady = false;
            // Gives the meter its maximum from attrs[1]. Every later tick sends the current
            // attrs[0] through Sound.setLevel.
            Sound.setMax(attrs[1]);
            chooseAction();
        } else {
            Sound.setLevel(attrs[0]);
            // Hits are handled before updateBehavior so that a hit can change state and clear
            // animator flag 4 before the state machine looks at them.
            updateDamage();
            updateBehavior();
            // Status -2147483520 blocks both movement and clamping to the camera lock bounds on
            // this tick.
            if (!hasStatus(-2147483520)) {
                move();
            }
            if ((Camera.locked) && (!hasStatus(-2147483520))) {
                clampTo(Camera.lockBounds);
            }
            // Acts as a leash. With spawnX 51200 (pixel 200), a posX of 56000 is beyond 51200 +
            // 4096 = 55296, so posX snaps back to 51200.
            if (isFarFromStart()) {
                posX = spawnX;
            }
        }
    }

    /**
     * 4096 is 16 pixels in the eight-fraction-bit format. A distance of exactly 4096 still counts
     * as near.
     */
    private boolean isFarFromStart() {
        if ((posX < spawnX - 4096) || (posX > spawnX + 4096)) {
            return true;
        }
        return false;
    }

    /**
     * The state machine for the healing and volley fighter. Each branch waits for animator flag 4
     * before changing clip, except for the timed waits and the heal countdown.
     */
    private void updateBehavior() {
        // Turns toward the player only when a clip has just ended, so the enemy never flips in the
        // middle of an animation.
        if ((!isFacing(MainCanvas.player)) && (inRange(rangeLimit, false))) {
            if (animator.hasFlag(4)) {
                turnAround();
            }
        }
        switch (state) {
            case 3:
                updateIdle();
                break;
            case 0:
                // Because stateTimer grows by frameStep and the limit is idleTime times frameStep,
                // the wait lasts idleTime ticks while frameStep stays the same. For example,
                // frameStep 2 and idleTime 30 give a limit of 60, reached after 30 ticks.
                stateTimer += frameStep();
                if (stateTimer >= idleTime * frameStep()) {
                    chooseAction();
                }
                break;
            case 13:
                // When the state-13 lead-in ends, the charge clip starts (5 if enraged, 3
                // otherwise) and its frame count becomes chargeTime. setAnim(3, false) then
                // switches to state 3 without replacing that clip.
                if (animator.hasFlag(4)) {
                    if (enraged) {
                        playAnim(5);
                        charging = true;
                        chargeTimer = 0;
                        chargeTime = animator.frameCount(5);
                    } else {
                        playAnim(3);
                        chargeTimer = 0;
                        chargeTime = animator.frameCount(3);
                        charging = true;
                    }
                    setAnim(3, false);
                }
                break;
            case 5:
                if (animator.hasFlag(4)) {
                    // A hit during the heal ends in state 6, whose end sets enraged. Other hurts
                    // go back to state 0. In both cases guardTimer 2 and the return skip the wait
                    // check below.
                    if (chargeReady) {
                        chargeReady = false;
                        actionMode = 0;
                        chargeTimer = chargeTime = 0;
                        charging = false;
                        setAnim(6, true);
                    } else {
                        setAnim(0, true);
                    }
                    guardTimer = 2;
                    return;
                }
                // A hurt whose clip has not ended yet also counts toward idleTime, so a long hurt
                // clip can be cut short by chooseAction.
                stateTimer += frameStep();
                if (stateTimer >= idleTime * frameStep()) {
                    chooseAction();
                }
                break;
            case 12:
                chargeReady = true;
                // Post-decrement: the heal ends on the tick where the value checked is already
                // below zero. Starting from 400, the ticks check 400, 399 and so on down to -1,
                // and stop there.
                if (chargeTimer-- < 0) {
                    actionMode = 0;
                    chargeTime = 0;
                    charging = false;
                    if (animator.hasFlag(4)) {
                        setAnim(6, true);
                    }
                } else
                if (hasStatus(1074790400)) {
                    clearStatus(1074790400);
                    actionMode = 0;
                    chargeTime = 0;
                    charging = false;
                    setAnim(6, true);
                } else {
                    // Uses the value already decremented. From 400, the first heal lands at 380
                    // and the last at 0, which is 20 heals if health is still below attrs[1].
                    if (chargeTimer % 20 == 0) {
                        // Heals by healAmount but never past attrs[1]. Example: attrs[0] 90,
                        // attrs[1] 100, healAmount 25 gives 115, which is not below 100, so only 10 is added
                        // and the equality test below ends the heal.
                        if (attrs[0] + healAmount < attrs[1]) {
                            changeHealth(healAmount);
                        } else {
                            changeHealth(attrs[1] - attrs[0]);
                        }
                    }
                    // The clamp above makes attrs[0] land exactly on attrs[1], so this equality
                    // ends the heal as soon as health is full.
                    if (attrs[0] == attrs[1]) {
                        chargeTimer = chargeTime = 0;
                        actionMode = 0;
                        charging = false;
                        if (animator.hasFlag(4)) {
                            setAnim(6, true);
                        }
                    }
                }
                break;
            case 14:
                if (animator.hasFlag(4)) {
                    setAnim(0, true);
                }
                break;
            // Death handling: when clip 11 ends, clip 18 plays and status 1075838976 is set, which
            // hides the entity in paint. Parameter 16437 releases the input lock that updateDamage
            // took on the same condition.
            case 4:
                Sound.play(0, 14);
                if (animator.hasFlag(4)) {
                    if (animId == 11) {
                        playAnim(18);
                        setStatus(1075838976);
                        if (readParam(16437) > 0) {
                            MainCanvas.inputLocked = false;
                        }
                        linkedId = -1;
                    } else {
                        destroy(false);
                    }
                }
                break;
            case 6:
                // The end of the state-6 clip is the only place in this machine that sets enraged
                // to true. The state-15 end below clears it.
                if (animator.hasFlag(4)) {
                    enraged = true;
                    setAnim(0, true);
                }
                break;
            case 15:
                if (animator.hasFlag(4)) {
                    enraged = false;
                    setAnim(0, true);
                }
        }
    }

    /**
     * State 3 of the healing fighter. Status -2147483640 is one of the conditions updateProjectile
     * requires before a shot can damage a target, so this enemy can be hit here.
     */
    private void updateIdle() {
        if (!hasStatus(-2147483640)) {
            setStatus(-2147483640);
        }
        stopMoving();
        boolean finished = checkTrigger(nextAction);
        // Returns to state 0 only when checkTrigger reports its sequence done and the clip has
        // ended. The mode chosen here is overridden by setAnim for typeId 49.
        if ((animator.hasFlag(4)) && (finished)) {
            if (enraged) {
                actionMode = 3;
            } else {
                actionMode = 2;
            }
            setAnim(0, true);
        }
    }

    /**
     * Returns false while a trigger is still running. Triggers 1, 2, 4 and 5 always return false
     * and end by changing state themselves, while trigger 3 and any unlisted value, such as 0,
     * return true when reached.
     */
    private boolean checkTrigger(short trigger) {
        switch (trigger) {
            case 1:
                // updateProjectile damages a target only when its guardTimer is at most zero, so
                // setting it to 2 on every tick of a trigger keeps those shots off.
                guardTimer = 2;
                if (animator.hasFlag(4)) {
                    actionMode = 0;
                    charging = false;
                    setAnim(14, true);
                }
                return false;
            case 2:
                guardTimer = 2;
                if (animator.hasFlag(4)) {
                    // Starts the heal: the countdown and Player.holdTimer both get 400, and the
                    // player is turned to face this enemy and given action 19 before state 12
                    // begins.
                    chargeTimer = 400;
                    chargeTime = 400;
                    Player.holdTimer = chargeTime;
                    if (!MainCanvas.player.isFacing(this)) {
                        MainCanvas.player.turnAround();
                    }
                    MainCanvas.player.prepare();
                    MainCanvas.player.setAction(19, -1, true);
                    charging = true;
                    setAnim(12, true);
                }
                return false;
            case 3:
                guardTimer = 2;
                // Counts down the 100 that rollAction set. The checks see 100 to 0 (101 ticks)
                // returning false with shooting set, then the sequence ends.
                if (chargeTimer-- >= 0) {
                    shooting = true;
                    return false;
                }
                charging = false;
                shooting = false;
                break;
            case 4:
                guardTimer = 2;
                if (animator.hasFlag(4)) {
                    actionMode = 1;
                    charging = false;
                    setAnim(14, true);
                }
                return false;
            case 5:
                guardTimer = 2;
                // Fires volleys while the decremented timer stays at zero or above, then goes to
                // state 15, whose end clears enraged.
                if (chargeTimer-- < 0) {
                    actionMode = 0;
                    charging = false;
                    setAnim(15, true);
                } else {
                    fireVolley(volleyInterval, volleyLimit, volleyType, chargeTimer);
                }
                return false;
        }
        return true;
    }

    /**
     * The parameters shadow the fields of the same names. volleyCount is static, so the
     * volleyLimit cap counts volleys from every Enemy, and updateCharge's death branch gives slots
     * back. A volleyInterval of -1 disables firing; a volleyInterval of 0 makes the modulus below
     * throw ArithmeticException.
     */
    private void fireVolley(short volleyInterval, short volleyLimit, short volleyType, int chargeTimer) {
        if ((volleyCount >= volleyLimit) || (volleyInterval == -1)) {
            return;
        }
        // One volley every volleyInterval*20 ticks of chargeTimer. Example: volleyInterval 3 with
        // the 600 set in chooseAction first checks 599, then fires at 540, 480 and so on down to 0.
        // That is ten volleys, if volleyLimit allows.
        if (chargeTimer % (volleyInterval * 20) == 0) {
            volleyCount++;
            // Shots appear at screen point (160, 120) converted to world coordinates. Since +
            // binds tighter than <<, the value is (160 + Camera.x) << 8.
            spawn(volleyType, 160 + Camera.x << 8, 120 + Camera.y << 8, getDirection() == -1);
        }
    }

    /**
     * actionCount counts rolls that did pick an action (rollAction returned non-zero). On the tenth
     * such roll a forced sequence takes over: volleys for 600 ticks when enraged, otherwise
     * nextAction 2, which checkTrigger handles.
     */
    private void chooseAction() {
        int i = rollAction();
        if (i != 0) {
            actionCount++;
        }
        // The forced sequence starts in state 3: enraged runs trigger 5 with a 600-tick volley
        // timer, and calm runs trigger 2, the heal. With typeId 49, actionMode 8 plays
        // ANIM_TABLE[3][8] = 7 and actionMode 5 plays ANIM_TABLE[3][5] = 2.
        if (actionCount >= 10) {
            if (enraged) {
                nextAction = 5;
                chargeTimer = 600;
                chargeTimer = chargeTime = 600;
                charging = true;
                actionMode = 8;
            } else {
                nextAction = 2;
                actionMode = 5;
            }
            setAnim(3, true);
            actionCount = 0;
            return;
        }
        // rollAction returns 0 (no action, back to state 0), 3 (state 3 running the chosen
        // trigger) or 13 (a charge lead-in).
        switch (i) {
            case 0:
                setAnim(0, true);
                break;
            case 3:
                setAnim(3, true);
                break;
            case 13:
                if (enraged) {
                    actionMode = 1;
                } else {
                    actionMode = 0;
                }
                chargeTimer = 0;
                // Records the lead-in length as the frame count of clip 14 when calm or clip 15
                // when enraged, from ANIM_TABLE[13] at actionMode 0 or 1.
                chargeTime = animator.frameCount(ANIM_TABLE[13][actionMode]);
                setAnim(13, true);
        }
    }

    /**
     * Uses two separate rolls, so the second option can win even when the first roll misses. For
     * example, chanceA 30, chanceB 50, r 45 and r2 20 give trigger 1 and result 13.
     */
    private int rollAction() {
        int r = Dialog.random(0, 100);
        int r2 = Dialog.random(0, 100);
        actionMode = 0;
        // When enraged, trigger 3 keeps this enemy in state 3 for 101 ticks with shooting set. The
        // other enraged option leads to trigger 4.
        if (enraged) {
            if (withinLimit(r, enragedChanceA)) {
                actionMode = 7;
                nextAction = 3;
                charging = true;
                chargeTimer = 100;
                chargeTimer = chargeTime = 100;
                return 3;
            }
            if (withinLimit(r2, enragedChanceB)) {
                actionMode = 1;
                nextAction = 4;
                return 13;
            }
        } else {
            if (withinLimit(r, chanceA)) {
                actionMode = 3;
                nextAction = 0;
                return 3;
            }
            if (withinLimit(r2, chanceB)) {
                nextAction = 1;
                return 13;
            }
        }
        return 0;
    }

    /**
     * Picks the ground fighter's next move with one roll. Codes 3 (attack, with attackMode and
     * attackRange set), 1, 2, 9, 0 and 6 go to decideNext, and -1 means no threshold passed.
     */
    private int pickTarget() {
        int pX = 0;
        if (MainCanvas.player != null) {
            pX = MainCanvas.player.posX >> 8;
        }
        int r = Dialog.random(0, 100);
        // With the built-in weights (A to C 40, D and E 50, F 20, G and H 60), rolls up to 40 give
        // attack mode 0, 41 to 50 give code 1, 51 to 60 give code 0, and higher rolls give -1.
        if (attrs[37] == 7) {
            if (withinLimit(r, weightA)) {
                attackMode = 0;
                setRangeByMode(attackMode);
                return 3;
            }
            if (withinLimit(r, weightB)) {
                attackMode = 1;
                setRangeByMode(attackMode);
                return 3;
            }
            if (withinLimit(r, weightC)) {
                attackMode = 2;
                setRangeByMode(attackMode);
                return 3;
            }
            if (withinLimit(r, extraA)) {
                attackMode = 3;
                attackRange = 100;
                return 3;
            }
            if (withinLimit(r, extraB)) {
                attackMode = 4;
                attackRange = 100;
                return 3;
            }
            // When attrs[37] is 7, this variant adds modes 3 and 4 with a fixed range of 100. It
            // skips results 1 and 9 while the player stands in this enemy's pixel column.
            if ((withinLimit(r, weightD)) && (pX != posX >> 8)) {
                return 1;
            }
            if (withinLimit(r, weightE)) {
                return 2;
            }
            if ((withinLimit(r, weightF)) && (pX != posX >> 8)) {
                return 9;
            }
            if (withinLimit(r, weightG)) {
                return 0;
            }
            if (withinLimit(r, weightH)) {
                return 6;
            }
        } else {
            if (withinLimit(r, weightA)) {
                attackMode = 0;
                setRangeByMode(attackMode);
                return 3;
            }
            if (withinLimit(r, weightB)) {
                attackMode = 1;
                setRangeByMode(attackMode);
                return 3;
            }
            if (withinLimit(r, weightC)) {
                attackMode = 2;
                setRangeByMode(attackMode);
                return 3;
            }
            if (withinLimit(r, weightD)) {
                return 1;
            }
            if (withinLimit(r, weightE)) {
                return 2;
            }
            if (withinLimit(r, weightF)) {
                return 9;
            }
            if (withinLimit(r, weightG)) {
                return 0;
            }
            if (withinLimit(r, weightH)) {
                return 6;
            }
        }
        return -1;
    }

    /**
     * Always fires the event first, so the switch below sees the state after the event. With reset
     * false, only the event happens and the current clip keeps playing.
     */
    public boolean setAnim(int newAnim, boolean reset) {
        super.handleEvent(newAnim);
        if (reset) {
            switch (state) {
                case 0:
                    if (typeId == 49) {
                        if (enraged) {
                            actionMode = 3;
                        } else {
                            actionMode = 2;
                        }
                    }
                    // For typeId 49, idle always uses column 3 when enraged and 2 when calm,
                    // replacing whatever actionMode the caller set.
                    playAnim(ANIM_TABLE[0][actionMode]);
                    break;
                case 1:
                    playAnim(ANIM_TABLE[1][actionMode]);
                    break;
                case 2:
                    playAnim(ANIM_TABLE[2][actionMode]);
                    break;
                case 3:
                    if (typeId == 49) {
                        playAnim(ANIM_TABLE[3][actionMode]);
                    } else {
                        // Other types pick the state-3 clip by attackMode, so the actionMode reset
                        // below does not affect which attack plays.
                        setFrameByMode(attackMode);
                    }
                    break;
                case 4:
                    playAnim(ANIM_TABLE[4][actionMode]);
                    break;
                case 6:
                    playAnim(ANIM_TABLE[6][actionMode]);
                    break;
                case 7:
                    playAnim(ANIM_TABLE[7][actionMode]);
                    break;
                case 8:
                    playAnim(ANIM_TABLE[8][actionMode]);
                    break;
                case 9:
                    playAnim(ANIM_TABLE[9][actionMode]);
                    // Entering state 9 reverses horizontal velocity along with the clip.
                    velX = -velX;
                    break;
                case 10:
                    playAnim(ANIM_TABLE[10][actionMode]);
                    break;
                default:
                    // The row here is newAnim, not state. For example, setAnim(13, true) with
                    // actionMode 1 plays ANIM_TABLE[13][1] = 15.
                    playAnim(ANIM_TABLE[newAnim][actionMode]);
            }
            // Zeroing actionMode after each reset play means every caller must set it again before
            // its next setAnim call.
            actionMode = 0;
        }
        return true;
    }

    /**
     * A result of -1, or any value not listed, changes nothing. The caller's timer stays past its
     * limit, so the next tick calls decideNext again.
     */
    private void decideNext() {
        switch (pickTarget()) {
            case 0:
                if ((!isFacing(MainCanvas.player)) && (inRange(rangeLimit, false))) {
                    turnAround();
                }
                setAnim(0, true);
                break;
            case 1:
                if ((!isFacing(MainCanvas.player)) && (inRange(rangeLimit, false))) {
                    turnAround();
                }
                // Near the player the enemy goes to state 9 (with setAnim reversing velX); farther
                // away it goes to state 1.
                if (inRange(closeRange, false)) {
                    setAnim(9, true);
                } else {
                    setAnim(1, true);
                }
                break;
            case 6:
                setAnim(6, true);
                break;
            case 2:
                if ((!isFacing(MainCanvas.player)) && (inRange(rangeLimit, false))) {
                    turnAround();
                }
                if (inRange(closeRange, false)) {
                    setAnim(9, true);
                } else {
                    // Out of rangeLimit, a turnChance roll turns the enemy and walks it in state
                    // 1. Otherwise it re-rolls through a recursive decideNext, and each retry is a
                    // new pickTarget roll.
                    if (inRange(rangeLimit, false)) {
                        setAnim(2, true);
                    } else if (rollChance(turnChance)) {
                        turnAround();
                        setAnim(1, true);
                    } else {
                        decideNext();
                    }
                }
                break;
            case 9:
                if (inRange(rangeLimit, false)) {
                    setAnim(9, true);
                } else if (rollChance(turnChance)) {
                    turnAround();
                    setAnim(1, true);
                } else {
                    decideNext();
                }
                break;
            case 3:
                // Starts the attack only if the player is within the attackRange that pickTarget
                // just set. Otherwise it re-rolls.
                if (inRange(attackRange, true)) {
                    this.setAnim(3, true);
                } else {
                    decideNext();
                }
                break;
        }
    }

    /**
     * Setup and tick routine for the ground fighter. Subtype 0 uses type 50 with fixed weights and
     * leaves every other tuning field at its default (turnChance 40, the rest 0), while any other
     * subtype reads all of them from parameters 16412 onward.
     */
    public void loadAndStart() {
        if (hasStatus(1074266112)) {
            clearStatus(1074266112);
            prepare();
            short subtype = readParam(16410);
            attrs[37] = readParam(16411);
            if (subtype == 0) {
                applyType(50);
                weightA = 40;
                weightB = 40;
                weightC = 40;
                weightD = 50;
                weightE = 50;
                weightF = 20;
                weightG = 60;
                weightH = 60;
                setAnim(0, true);
            } else {
                applyType(subtype);
                weightA = readParam(16412);
                weightB = readParam(16413);
                weightC = readParam(16414);
                weightD = readParam(16415);
                weightE = readParam(16416);
                weightF = readParam(16417);
                weightG = readParam(16418);
                weightH = readParam(16419);
                walkSpeed = moveSpeed = readParam(16420);
                flinchChance = readParam(16421);
                retreatLimit = readParam(16422);
                attackLimit = readParam(16423);
                turnChance = readParam(16424);
                hpThreshold = readParam(16425);
                walkTime = readParam(16426);
                fleeTime = readParam(16427);
                alertTime = readParam(16428);
                idleTime = readParam(16429);
                rangeLimit = readParam(16430);
                attackRangeA = readParam(16431);
                attackRangeB = readParam(16432);
                attackRangeC = readParam(16433);
                closeRange = readParam(16434);
                if (attrs[37] == 7) {
                    extraA = readParam(16439);
                    extraB = readParam(16440);
                }
            }
            // Both paths read defense and power from parameters, then call decideNext once so the
            // first state is set before the next tick.
            defense[0] = readParam(16436);
            enemyPower = readParam(16435);
            decideNext();
            // Levels 5, 35 and 45 drive the meter from this enemy's health. On other levels the
            // backdrop is created on the first normal tick and re-attached on later ticks.
            if ((levelId == 5) || (levelId == 35) || (levelId == 45)) {
                Sound.setMax(attrs[1]);
            }
        } else {
            updateDamage();
            if ((levelId == 5) || (levelId == 35) || (levelId == 45)) {
                Sound.setLevel(attrs[0]);
            } else if (backdrop == null) {
                backdrop = new Backdrop();
            } else {
                backdrop.attach(this);
            }
            // Order: damage first, then effects, the state routine and movement, so that a hit
            // handled in updateDamage is seen by updateState on the same tick.
            tickEffects(0);
            updateState();
            if (!hasStatus(-2147483520)) {
                move();
            }
            if ((Camera.locked) && (!hasStatus(-2147483520))) {
                clampTo(Camera.lockBounds);
            }
        }
        // Clears shotFired at the end of any clip, so it stays set only while a ranged attack clip
        // from setFrameByMode is playing.
        if (animator != null) {
            if (animator.hasFlag(4)) {
                shotFired = false;
            }
        }
    }

    /**
     * Sends each state to its handler. State 4 plays a sound only on levels 5, 30, 35 and 45; when
     * clip 21 ends it switches to clip 23 and hides the entity, and the next clip end destroys it.
     */
    private void updateState() {
        switch (state) {
            case 1:
                updateChase();
                break;
            case 2:
                updateAlert();
                break;
            case 3:
                updateShoot();
                break;
            case 7:
                updateEnd();
                break;
            case 9:
                updateFlee();
                break;
            case 0:
                updateWander();
                break;
            case 5:
                updateHurt();
                break;
            case 4:
                if ((levelId == 5) || (levelId == 30) || (levelId == 35) || (levelId == 45)) {
                    Sound.play(0, 14);
                }
                if (animator.hasFlag(4)) {
                    if (animId == ANIM_TABLE[4][0]) {
                        playAnim(ANIM_TABLE[4][1]);
                        setStatus(1075838976);
                        if (readParam(16437) > 0) {
                            MainCanvas.inputLocked = false;
                        }
                        linkedId = -1;
                    } else {
                        destroy(false);
                    }
                }
                break;
            case 8:
                updateCountdown();
                break;
            case 11:
                updateReturnHome();
        }
    }

    /**
     * Counts idleTime ticks in state 0 and turns toward a player within rangeLimit on every tick,
     * not only when a clip ends.
     */
    private void updateWander() {
        stateTimer += frameStep();
        if ((!isFacing(MainCanvas.player)) && (inRange(rangeLimit, false))) {
            turnAround();
        }
        if (stateTimer >= idleTime * frameStep()) {
            decideNext();
        }
    }

    private void updateChase() {
        stateTimer += frameStep();
        // Turns around whenever isBlocked reports a wall or a missing floor, then chooses again
        // after walkTime ticks.
        if (isBlocked()) {
            turnAround();
        }
        if (stateTimer >= walkTime * frameStep()) {
            decideNext();
        }
    }

    private void updateAlert() {
        stateTimer += frameStep();
        if (isBlocked()) {
            turnAround();
        }
        if (stateTimer >= alertTime * frameStep()) {
            decideNext();
        }
    }

    private void updateFlee() {
        stateTimer += frameStep();
        // Ends early whenever isDone is true, which is every tick except when the enemy is not
        // airborne and atEdge is set.
        if ((stateTimer >= fleeTime * frameStep()) || (isDone())) {
            decideNext();
        }
    }

    /**
     * State 3 of the ground fighter: it is marked hittable, chooses again when the clip ends, and
     * spawns a shot on each attack frame if parameter 16438 is not negative.
     */
    private void updateShoot() {
        if (!hasStatus(-2147483640)) {
            setStatus(-2147483640);
        }
        if (animator.hasFlag(4)) {
            decideNext();
        }
        if (readParam(16438) >= 0) {
            if (isAttackFrame()) {
                getBounds(2, Entity.tmpRect);
                // The shot starts at the origin of bounds 2 and copies this enemy's attrs,
                // including attrs[4], which shots deal as damage. Its attrs[0] and attrs[6] are
                // then zeroed.
                Entity e = spawn(readParam(16438), Entity.tmpRect[0] << 8, Entity.tmpRect[1] << 8, getDirection() == -1);
                if (e != null) {
                    System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
                    e.attrs[6] = 0;
                    e.attrs[0] = 0;
                }
            }
        } else {
            stopMoving();
        }
    }

    private void updateHurt() {
        // During light hurt clips 0 and 1, a successful flinch roll sends the enemy into state 3
        // when the clip ends, skipping the normal recovery.
        if (((animId == ANIM_TABLE[5][0]) || (animId == ANIM_TABLE[5][1])) && (tryFlinch())) {
            if (animator.hasFlag(4)) {
                setAnim(3, true);
                return;
            }
        }
        // Each hurt end allows a new flinch roll. The heavy hurt chain plays clip 2, then 20, then
        // 18, and only the end of clip 18 rolls for state 11, state 8 or state 0.
        if (animator.hasFlag(4)) {
            flinchPending = true;
            if ((animId == ANIM_TABLE[5][0]) || (animId == ANIM_TABLE[5][1])) {
                setAnim(0, true);
                animator.clearFlag(8);
            } else if (animId == ANIM_TABLE[5][2]) {
                playAnim(ANIM_TABLE[5][4]);
            } else if (animId == ANIM_TABLE[5][4]) {
                playAnim(ANIM_TABLE[5][3]);
            } else if (animId == ANIM_TABLE[5][3]) {
                // Both conditions must hold. For example, attackLimit 50, hpThreshold 20 and
                // attrs[0] 15 go to state 11 on rolls up to 50.
                if ((rollChance(attackLimit)) && (attrs[0] <= hpThreshold)) {
                    setAnim(11, true);
                } else if (rollChance(retreatLimit)) {
                    setAnim(8, true);
                } else {
                    setAnim(0, true);
                }
            }
        }
    }

    private void updateEnd() {
        if (animator.hasFlag(4)) {
            decideNext();
        }
    }

    /**
     * Adds one per tick, not frameStep, so countdown is a plain tick count.
     */
    private void updateCountdown() {
        stateTimer++;
        if (stateTimer >= countdown) {
            decideNext();
        }
    }

    /**
     * Removes the entity once its boundsId rectangle stops overlapping the camera view.
     */
    private void updateReturnHome() {
        if (!Dialog.overlaps(Camera.viewRect, getBounds(boundsId, Entity.tmpRect))) {
            destroy(false);
        }
    }

    /**
     * The <= makes limit an inclusive percentage: limit 30 passes on rolls 0 through 30.
     */
    private boolean rollChance(int limit) {
        return Dialog.random(0, 100) <= limit;
    }

    /**
     * Lets a single roll be tested against several thresholds in turn, as pickTarget and
     * rollAction do.
     */
    private boolean withinLimit(int r, int limit) {
        return r <= limit;
    }

    private boolean isBlocked() {
        // Looks up the tile under the position in pixels divided by 16. For example, posX 25600 is
        // pixel 100, which is tile column 6.
        int t = MainCanvas.worldMap.tiles.tileAt((posX >> 8) / 16, (posY >> 8) / 16);
        // Reports blocked after a collision, or when the enemy is neither grounded nor over a
        // walkable tile.
        if (!(collided)) {
            if ((grounded) || (Entity.isWalkableTile(t))) {
                return false;
            }
        }
        return true;
    }

    private boolean isDone() {
        if (!(airborne)) {
            if (atEdge) {
                return false;
            }
        }
        return true;
    }

    /**
     * Modes other than 0 to 2 leave attackRange unchanged; modes 3 and 4 set it to 100 in
     * pickTarget.
     */
    private void setRangeByMode(int mode) {
        if (mode == 0) {
            attackRange = attackRangeA;
        } else if (mode == 1) {
            attackRange = attackRangeB;
        } else if (mode == 2) {
            attackRange = attackRangeC;
        }
    }

    /**
     * Rolls at most once per hurt clip. A success also sets guardTimer to 10, which keeps
     * updateProjectile hits off while it stays above zero.
     */
    private boolean tryFlinch() {
        if (flinchPending) {
            flinchPending = false;
            if (Dialog.random(0, 100) <= flinchChance) {
                guardTimer = 10;
                return true;
            }
        }
        return false;
    }

    /**
     * Modes 0 to 4 play ANIM_TABLE[3] columns 0, 1, 2, 9 and 10 (clips 8, 9, 10, 24 and 25). Any
     * other mode plays nothing.
     */
    private void setFrameByMode(int mode) {
        if (mode == 0) {
            playAnim(ANIM_TABLE[3][0]);
        } else
        if (mode == 1) {
            playAnim(ANIM_TABLE[3][1]);
        } else
        if (mode == 2) {
            playAnim(ANIM_TABLE[3][2]);
        } else
        if (mode == 3) {
            playAnim(ANIM_TABLE[3][9]);
            shotFired = true;
        } else
        if (mode == 4) {
            playAnim(ANIM_TABLE[3][10]);
            shotFired = true;
        }
    }

    private void updateDamage() {
        // Periodic damage while the attached backdrop effect is active.
        if ((backdrop != null) && (backdrop.active)) {
            // Backdrop.mode and Backdrop.kind are static, so every enemy with an active backdrop
            // takes the same damage tier. For example, kind 1 removes midDamage on every twentieth
            // backdrop tick.
            if (Backdrop.mode == 1) {
                if (attrs[0] >= 0) {
                    backdrop.tick++;
                    if (backdrop.tick % 20 == 0) {
                        int damage = 0;
                        switch (Backdrop.kind) {
                            case 0:
                                damage = Backdrop.lowDamage;
                                break;
                            case 1:
                                damage = Backdrop.midDamage;
                                break;
                            case 2:
                                damage = Backdrop.highDamage;
                        }
                        // Any shield is dropped before periodic damage is applied, so it does not
                        // absorb the tick.
                        if (shielded) {
                            shielded = false;
                        }
                        changeHealth(-damage);
                    }
                } else {
                    backdrop.active = false;
                }
            }
        }
        // Status 1074790400 is an incoming hit. Health at or below zero starts state 4, a
        // staggered flag starts state 7, and otherwise the rules below decide whether the enemy
        // enters state 5.
        if (hasStatus(1074790400)) {
            if (attrs[0] <= 0) {
                if (backdrop != null) {
                    backdrop.active = false;
                }
                if (typeId == 49) {
                    actionMode = 2;
                    setAnim(4, true);
                } else {
                    setAnim(4, true);
                }
                // Parameter 16437 above zero turns a death into a screen flash and locks input.
                // The death branches in updateBehavior, updateState and updateAttack release the
                // lock when the first death clip ends.
                if (readParam(16437) > 0) {
                    MainCanvas.flashCounter = 16;
                    MainCanvas.flashInterval = 3;
                    MainCanvas.flashColor = 16711680;
                    MainCanvas.inputLocked = true;
                }
            } else if (staggered) {
                staggered = false;
                setAnim(7, true);
            } else if (typeId == 49) {
                // For typeId 49, a hit during the heal goes to state 6. Hits during triggers 1 or
                // 2 or during the state-13 lead-in leave the state alone.
                if (state == 12) {
                    actionMode = 0;
                    chargeTime = 0;
                    charging = false;
                    setAnim(6, true);
                } else if ((nextAction != 1) && (nextAction != 2) && (state != 13)) {
                    handleEvent(5);
                }
            } else if (animator.hasFlag(4)) {
                handleEvent(5);
            }
            clearStatus(1074790400);
            // Clearing flag 4 keeps the state handlers that run later in this tick from treating
            // the clip as finished.
            animator.clearFlag(4);
            animator.setFlag(8);
            if (!isFacing(MainCanvas.player)) {
                turnAround();
            }
        }
    }

    /**
     * A shot's tick. The setup tick only clears its marker, and clip 4 is the impact, which is
     * destroyed when it ends.
     */
    public void updateProjectile() {
        if (hasStatus(1074266112)) {
            clearStatus(1074266112);
            return;
        }
        if (animId == 4) {
            if (animator.hasFlag(4)) {
                destroy(false);
            }
            return;
        }
        // A zero counter makes this a shot against the player. Any other value makes it scan the
        // active actor list and hit actors that have trait bit 0, health above zero, guardTimer at
        // most zero and status -2147483640.
        if (counters[deadCount] == 0) {
            move();
            if (intersects(MainCanvas.player)) {
                if (MainCanvas.player.takeDamage(attrs[4])) {
                    MainCanvas.player.playAnim(0);
                }
                destroy(false);
            }
            if (collided) {
                destroy(false);
            }
        } else {
            int slot = 0;
            for (slot = MainCanvas.activeActorHead; slot != -1; slot = MainCanvas.actorNext[slot]) {
                Entity other = MainCanvas.actorSlots[slot];
                // Behaviour-9 actors on clip 0 receive the hit status when touched, whatever the
                // other checks give.
                if (EntityTypes.behaviors[other.typeId] == 9) {
                    if ((other.animId == 0) && (intersects(other))) {
                        other.setStatus(1074790400);
                    }
                }
                if ((EntityTypes.traits[other.typeId] & 0x1) != 0) {
                    if (other.attrs[0] > 0) {
                        if ((other.guardTimer <= 0) && (other.hasStatus(-2147483640))) {
                            if (intersects(other)) {
                                if (other.takeDamage(attrs[4])) {
                                    int anim = 0;
                                    if (animId < 5) {
                                        if (!(touches(other, 0))) {
                                            if (!(other.guarding[0])) {
                                                other.playAnim(0);
                                            }
                                        }
                                    }
                                    // anim is always 0 here, so clips 5 to 10 push the target into
                                    // pose 0 and clip 0 even when it is guarding.
                                    if ((animId == 9) || (animId == 10) || ((animId >= 5) && (animId <= 8))) {
                                        other.setPose(anim);
                                        other.playAnim(anim);
                                    }
                                }
                                // Clips 5 to 8 keep scanning past a target they touched and
                                // pierce. Other clips turn into impact clip 4 and stop at the
                                // first target.
                                if (animId >= 5) {
                                    if ((animId != 9) && (animId != 10)) {
                                        continue;
                                    }
                                }
                                playAnim(4);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (animId == 8) {
            if (animator.hasFlag(4)) {
                destroy(false);
            }
        } else if ((animId == 5) || (animId == 6) || (animId == 7)) {
            if (animator.hasFlag(4)) {
                // Clips 5, 6 and 7 each advance to the next clip when they end, and clip 8 is
                // removed when it ends.
                playAnim(animId + 1);
            }
        } else if ((animId == 9) || (animId == 10)) {
            move();
            if ((collided) || (landed)) {
                playAnim(4);
                return;
            }
        } else {
            // Other clips move without collision by integrating acceleration into velocity and
            // velocity into position.
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
        }
        if (isOffscreen(10, 20)) {
            destroy(false);
        }
    }

    /**
     * A hazard that alternates between clips 0 and 1. Clip 1 damages the player on contact, and
     * any overlap of its bounds 2 with the player's bounds 1 also deals attrs[4] on every tick.
     */
    public void updateHit() {
        MainCanvas.player.shouldIgnore(this);
        if (hasStatus(1074266112)) {
            clearStatus(1074266112);
            // Damage and health come from parameters 16399 and 16400 on the setup tick, not from
            // applyType.
            attrs[4] = readParam(16399);
            attrs[0] = readParam(16400);
        }
        if (animId == 4) {
            if (animator.hasFlag(4)) {
                playAnim(1);
            }
        }
        if (animId == 0) {
            if (animator.hasFlag(4)) {
                playAnim(1);
            }
        } else if (animId == 1) {
            if (intersects(MainCanvas.player)) {
                if (MainCanvas.player.takeDamage(attrs[4])) {
                    MainCanvas.player.playAnim(0);
                }
            }
            if (animator.hasFlag(4)) {
                playAnim(0);
            }
        }
        if (animId == 3) {
            if (animator.hasFlag(4)) {
                playAnim(1);
            }
        }
        if (animId == 2) {
            if (animator.hasFlag(4)) {
                destroy(false);
                return;
            }
        }
        Player player = MainCanvas.player;
        getBounds(2, Entity.tmpRect);
        player.getBounds(1, Entity.tmpRect2);
        if (Dialog.overlaps(Entity.tmpRect2, Entity.tmpRect)) {
            player.takeDamage(attrs[4]);
        }
        if (hasStatus(1074790400)) {
            // Loses the player's attrs[4] per hit. At zero or below it enters state 4 and plays
            // clip 2, which destroys it when it ends; otherwise clip 3 plays and returns to clip
            // 1.
            attrs[0] -= player.attrs[4];
            if (attrs[0] <= 0) {
                handleEvent(4);
                playAnim(2);
            } else {
                playAnim(3);
            }
            clearStatus(1074790400);
        }
    }

    /**
     * Same two-clip cycle as the hazard above, but damage is read from parameter 16399 on each
     * contact.
     */
    public void updateTurn() {
        if (animId == 0) {
            if (animator.hasFlag(4)) {
                playAnim(1);
            }
        } else if (animId == 1) {
            if (intersects(MainCanvas.player) && (MainCanvas.player.takeDamage(readParam(16399)))) {
                MainCanvas.player.playAnim(0);
            }
            if (animator.hasFlag(4)) {
                playAnim(0);
            }
        }
    }

    /**
     * The dashing shooter and its shots. Shots spawned with clip 33 fall until they hit the floor;
     * shots with clip 32 bounce, and both are handled before any boss logic.
     */
    public void updateAttack() {
        Player p = MainCanvas.player;
        if (animId == 33) {
            if (hasStatus(1074266112)) {
                clearStatus(1074266112);
                return;
            }
            if ((intersects(p)) && (p.takeDamage(attrs[4]))) {
                p.playAnim(0);
            }
            move();
            if (hitFloor) {
                destroy(false);
            }
            return;
        }
        if (animId == 32) {
            if (hasStatus(1074266112)) {
                clearStatus(1074266112);
                return;
            }
            if ((intersects(p)) && (p.takeDamage(attrs[4]))) {
                p.playAnim(0);
            }
            move();
            getBounds(1, Entity.tmpRect);
            // A side hit reverses velX, and a floor or ceiling hit, or the top edge at y 1 or
            // less, reverses velY. Each bounce adds one to counters[MODE_D], and the shot is
            // removed once it passes 4.
            if (hitSide) {
                velX = -velX;
                counters[MODE_D]++;
            } else if (hitFloor) {
                velY = -velY;
                counters[MODE_D]++;
            } else if ((hitCeiling) || (Entity.tmpRect[1] <= 1)) {
                velY = -velY;
                counters[MODE_D]++;
            }
            if (counters[MODE_D] > 4) {
                destroy(false);
            }
            return;
        }
        if (hasStatus(1074266112)) {
            short subtype = readParam(16410);
            attrs[37] = readParam(16411);
            applyType(subtype);
            clearStatus(1074266112);
            handleEvent(0);
            // Clears only the lowest bit of flags after type data has loaded.
            flags &= -2;
            prepare();
            Sound.setMax(attrs[1]);
            return;
        }
        if (hasStatus(1074790400)) {
            if (attrs[0] <= 0) {
                handleEvent(4);
                playAnim(21);
                if (readParam(16437) > 0) {
                    MainCanvas.flashCounter = 16;
                    MainCanvas.flashInterval = 3;
                    MainCanvas.flashColor = 16711680;
                    MainCanvas.inputLocked = true;
                }
            } else {
                handleEvent(5);
            }
            clearStatus(1074790400);
        }
        // The end-of-clip flag is read once, before stateTimer and the state switch, so every
        // branch below sees the same value.
        boolean next = animator.hasFlag(4);
        stateTimer++;
        Sound.setLevel(attrs[0]);
        switch (state) {
            case 1:
                // While dashing in state 1, the boss deals contact damage. After passing the
                // player it enters state 9 with a deceleration of one fifteenth of its speed; for
                // example, velX 4608 gives accelX -307.
                guardTimer = 1;
                if ((intersects(p)) && (p.takeDamage(attrs[4]))) {
                    p.playAnim(0);
                }
                if (!isFacing(p)) {
                    handleEvent(9);
                    accelX = -velX / 15;
                }
                break;
            case 9:
                // Keeps sliding until the speed drops to 300 or less, or the boss collides, then
                // returns to state 0 with clip 4.
                if ((Math.abs(velX) > 300) && (!collided)) {
                    break;
                }
                handleEvent(0);
                playAnim(4);
                break;
            case 0:
                if (next) {
                    if (!isFacing(p)) {
                        turnAround();
                    }
                    // A roll below 35 starts a dash. 35 to 79 starts the state-10 wind-up, with a
                    // coin flip choosing spread volleys aimed at the player's x (MODE_A 0) or an
                    // aimed shot from the camera focus (MODE_A 1). Higher rolls keep state 0 and
                    // clear flag 4.
                    int r = Dialog.random(0, 100);
                    if (r < 35) {
                        handleEvent(1);
                        playAnim(6);
                    } else if (r < 80) {
                        handleEvent(10);
                        halt();
                        faceTowards(p);
                        playAnim(25);
                        counters[MODE_C] = 0;
                        if (Dialog.random(0, 100) > 50) {
                            counters[MODE_A] = 0;
                            counters[MODE_B] = 0;
                        } else {
                            counters[MODE_A] = 1;
                        }
                    } else {
                        animator.clearFlag(4);
                    }
                }
                break;
            case 4:
                if (next) {
                    if (animId == 21) {
                        playAnim(34);
                        setStatus(1075838976);
                        Sound.play(0, 14);
                        if (readParam(16437) > 0) {
                            MainCanvas.inputLocked = false;
                        }
                    } else {
                        destroy(false);
                    }
                }
                break;
            case 5:
                if (next) {
                    if (animId == 2) {
                        playAnim(20);
                    } else if ((animId == 20) || (counters[MODE_C] >= 3)) {
                        handleEvent(10);
                        halt();
                        playAnim(25);
                        counters[MODE_C] = 0;
                        if (Dialog.random(0, 100) > 50) {
                            counters[MODE_A] = 0;
                            counters[MODE_B] = 0;
                        } else {
                            counters[MODE_A] = 1;
                        }
                    } else {
                        handleEvent(0);
                        playAnim(4);
                        counters[MODE_C]++;
                    }
                }
                break;
            case 10:
                guardTimer = 1;
                if (animId == 25) {
                    if (next) {
                        playAnim(26);
                        stateTimer = 0;
                    }
                } else if (animId == 26) {
                    // After 23 ticks on clip 26 it enters state 11. The speed 7 << 8 is 7 pixels
                    // per tick toward the target.
                    if (stateTimer >= 23) {
                        handleEvent(11);
                        playAnim(27);
                        if (counters[MODE_A] == 0) {
                            int d = p.posX - posX;
                            // Fires at once when the player is within one tick of travel, so it
                            // never overshoots the player's x.
                            if (Math.abs(d) <= Math.abs(velX)) {
                                playAnim(28);
                            } else {
                                velX = (d > 0 ? 7 : -7) << 8;
                            }
                        } else {
                            int d = Camera.focusX - (posX >> 8);
                            if (Math.abs(d) < 15) {
                                playAnim(8);
                            } else {
                                velX = (d > 0 ? 7 : -7) << 8;
                            }
                        }
                    }
                }
                break;
            case 11:
                guardTimer = 1;
                if (animId == 27) {
                    if (counters[MODE_A] == 0) {
                        int d = p.posX - posX;
                        if (Math.abs(d) <= Math.abs(velX)) {
                            playAnim(28);
                        } else {
                            velX = (d > 0 ? 7 : -7) << 8;
                        }
                    } else if ((Math.abs(Camera.focusX - (posX >> 8)) < 20) || (stateTimer > 60)) {
                        playAnim(8);
                    }
                } else if (animId == 28) {
                    // On the attack frame it spawns three falling shots: one straight down at 17
                    // pixels per tick and two at 12 pixels per tick each way, left and right.
                    if (isAttackFrame()) {
                        getBounds(2, Entity.tmpRect);
                        Entity e = spawn(readParam(16438), Entity.tmpRect[0] << 8, Entity.tmpRect[1] << 8, false);
                        if (e != null) {
                            e.playAnim(33);
                            e.velY = 4352;
                            System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
                            e.attrs[6] = 0;
                            e.attrs[0] = 0;
                        }
                        getBounds(2, Entity.tmpRect);
                        e = spawn(readParam(16438), Entity.tmpRect[0] << 8, Entity.tmpRect[1] << 8, false);
                        if (e != null) {
                            e.playAnim(33);
                            e.velY = 3072;
                            e.velX = -3072;
                            System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
                            e.attrs[6] = 0;
                            e.attrs[0] = 0;
                        }
                        getBounds(2, Entity.tmpRect);
                        e = spawn(readParam(16438), Entity.tmpRect[0] << 8, Entity.tmpRect[1] << 8, false);
                        if (e != null) {
                            e.playAnim(33);
                            e.velY = 3072;
                            e.velX = 3072;
                            System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
                            e.attrs[6] = 0;
                            e.attrs[0] = 0;
                        }
                    }
                    if (next) {
                        // After four spread volleys the boss faces the player and enters state 12.
                        // Otherwise it walks again with clip 27 toward the player's new x.
                        counters[MODE_B]++;
                        if (counters[MODE_B] >= 4) {
                            handleEvent(12);
                            faceTowards(p);
                            playAnim(29);
                        } else {
                            playAnim(27);
                        }
                    }
                } else if (animId == 8) {
                    if (isAttackFrame()) {
                        getBounds(2, Entity.tmpRect);
                        Entity e = spawn(readParam(16438), Entity.tmpRect[0] << 8, Entity.tmpRect[1] << 8, false);
                        if (e != null) {
                            e.playAnim(32);
                            // Aims at a point 30 pixels above the player (7680 >> 8) and gives
                            // clip 32 a speed-18 vector from Dialog.projectX and projectY.
                            int angle = Dialog.angle(p.posX - posX, p.posY - 7680 - posY);
                            e.velX = (Dialog.projectX(18, angle) << 8);
                            e.velY = (Dialog.projectY(18, angle) << 8);
                            System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
                            e.attrs[6] = 0;
                            e.attrs[0] = 0;
                        }
                    }
                    if (next) {
                        handleEvent(12);
                        faceTowards(p);
                        playAnim(30);
                    }
                }
                break;
            case 12:
                guardTimer = 1;
                if (animId == 29) {
                    if (next) {
                        playAnim(30);
                    }
                } else if (animId == 30) {
                    // Clip 30 lasts until the boss lands, then clip 31 plays and state 0 resumes
                    // when it ends.
                    if (hitFloor) {
                        playAnim(31);
                    }
                } else if (animId == 31) {
                    if (next) {
                        handleEvent(0);
                        playAnim(4);
                    }
                }
                break;
        }
        if (!hasStatus(-2147483520)) {
            move();
        }
    }

    /**
     * The hovering shooter. Clip 7 is the intro played when subtype 0 sets up, and clip 6 is this
     * type's own shot, which flies straight, hits the player and is removed offscreen.
     */
    public void updateCharge() {
        if (backdrop == null) {
            backdrop = new Backdrop();
        } else {
            backdrop.attach(this);
        }
        if (animId == 7) {
            if (animator.hasFlag(4)) {
                setAnim(0, true);
            }
            return;
        }
        if (animId == 6) {
            if (hasStatus(1074266112)) {
                clearStatus(1074266112);
                return;
            }
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
            if (intersects(MainCanvas.player)) {
                if (MainCanvas.player.takeDamage(attrs[4])) {
                    MainCanvas.player.playAnim(0);
                }
                destroy(false);
            }
            if (isOffscreen(10, 10)) {
                destroy(false);
            }
            return;
        }
        if (hasStatus(1074266112)) {
            short subtype = readParam(16410);
            attrs[37] = readParam(16411);
            if (subtype == 0) {
                applyType(50);
                // Subtype 0 uses type 50 with doubled attrs[4], so its shots, which copy attrs,
                // also deal double damage.
                attrs[4] *= 2;
                playAnim(7);
            } else {
                applyType(subtype);
            }
            clearStatus(1074266112);
            handleEvent(0);
            randomizeOffsets();
            return;
        }
        if (hasStatus(1074790400)) {
            if (attrs[0] <= 0) {
                handleEvent(4);
                playAnim(5);
            } else {
                handleEvent(5);
            }
            clearStatus(1074790400);
        }
        Entity p = MainCanvas.player;
        p.getBounds(1, Entity.tmpRect);
        // Centre of the player's bounds 1, with entries 0 and 2 as x and entries 1 and 3 as y.
        int px = ((Entity.tmpRect[0] + Entity.tmpRect[2]) / 2) << 8;
        int py = ((Entity.tmpRect[1] + Entity.tmpRect[3]) / 2) << 8;
        int baseY = (Entity.tmpRect[3]) << 8;
        // The hover point is counters[2] pixels to the side this enemy is on and counters[3]
        // pixels above the player's bottom edge. For example, centre x 110, bottom 90 and offsets
        // 70 and 110 give target pixel (40, -20) when the enemy is on the left.
        int targetX = px + ((posX <= px ? -counters[2] : counters[2]) << 8);
        int targetY = baseY - (counters[3] << 8);
        setStatus(-2147483392);
        if (attrs[0] > 0) {
            faceTowards(p);
        }
        stateTimer++;
        // Returns before the state logic and before the velocity update, so the enemy stays still
        // while more than 80 pixels offscreen.
        if (isOffscreen(80, 80)) return;
        switch (state) {
            case 0:
                // Moves at speed 4 until the target is within the current speed plus one pixel. It
                // stops while the player is below it and moving up, and stays near the target
                // until stateTimer reaches 20 before entering state 9.
                if (Dialog.distance(targetX - posX, targetY - posY) > Dialog.distance(velX, velY) + 256) {
                    if ((p.posY > posY) && (p.velY < 0)) {
                        velX = accelX = velY = accelY = 0;
                        break;
                    }
                    int a = Dialog.angle(targetX - posX, targetY - posY);
                    velX = (Dialog.projectX(4, a) << 8);
                    velY = (Dialog.projectY(4, a) << 8);
                } else {
                    if (p.attrs[0] > 0) {
                        if (stateTimer >= 20) {
                            handleEvent(9);
                            velX = velY = accelX = accelY = 0;
                        }
                    }
                }
                break;
            case 3: {
                getBounds(2, Entity.tmpRect);
                // Fires only when bounds 2 is not empty. The x and y components use speeds 17 and
                // 27, so the shot is aimed at the player's centre but its path is stretched
                // vertically.
                if ((Entity.tmpRect[0] != Entity.tmpRect[2]) && (Entity.tmpRect[1] != Entity.tmpRect[3])) {
                    int angle = Dialog.angle(px - (Entity.tmpRect[0] << 8), py - (Entity.tmpRect[1] << 8));
                    Entity e = spawn(readParam(16438), Entity.tmpRect[0] << 8, Entity.tmpRect[1] << 8, getDirection() == -1);
                    if (e != null) {
                        e.velX = (Dialog.projectX(17, angle) << 8);
                        e.velY = (Dialog.projectY(27, angle) << 8);
                        e.lifetime = 100;
                        System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
                        e.attrs[6] = 0;
                        e.attrs[0] = 0;
                    }
                }
                if (animator.hasFlag(4)) {
                    handleEvent(0);
                    playAnim(3);
                    randomizeOffsets();
                }
                break;
            }
            case 4:
                // When the death animation ends, status 1075838976 is set. On the next tick the
                // shared volleyCount is given back and the entity is removed. Leaving the screen
                // first gives it back and removes it at once.
                if (hasStatus(1075838976)) {
                    if (volleyCount > 0) {
                        volleyCount--;
                    }
                    destroy(false);
                    return;
                }
                if (animator.hasFlag(4)) {
                    setStatus(1075838976);
                    return;
                } else if (isOffscreen(10, 10)) {
                    if (volleyCount > 0) {
                        volleyCount--;
                    }
                    destroy(false);
                    return;
                }
                break;
            case 9:
                // Hovers for 15 ticks in state 9, then enters state 3 with clip 4 to shoot.
                if (stateTimer >= 15) {
                    handleEvent(3);
                    playAnim(4);
                }
                break;
            case 5:
                if (animator.hasFlag(4)) {
                    handleEvent(0);
                    playAnim(3);
                }
                break;
        }
        // Every state that does not return applies acceleration and then velocity here, after the
        // switch.
        velX += accelX;
        velY += accelY;
        posX += velX;
        posY += velY;
    }

    /**
     * Picks the horizontal offset near 70 and the vertical offset near 110 pixels, each shifted by
     * Dialog.random(-20, 20), giving a new hover point after each shot.
     */
    public void randomizeOffsets() {
        counters[2] = 70 + Dialog.random(-20, 20);
        counters[3] = 110 + Dialog.random(-20, 20);
    }

    /**
     * Goes through every active actor with property 32 other than this one. shouldIgnore returns
     * true for every behaviour value, so each of them leads to separate().
     */
    public void checkCollisions() {
        for (int j = MainCanvas.activeActorHead; j != -1; j = MainCanvas.actorNext[j]) {
            Entity n = MainCanvas.actorSlots[j];
            if ((n != this) && (n.hasProperty(32))) {
                if ((n != this) && (shouldIgnore(n))) {
                    separate();
                } else if (pushX != 0) {
                    velX -= pushX;
                }
            }
        }
    }

    /**
     * Returns true for every behaviour value, both behaviour 0 and any other.
     */
    public boolean shouldIgnore(Entity n) {
        switch (EntityTypes.behaviors[n.typeId]) {
            case 0:
                break;
            default:
                return true;
        }
        return true;
    }
}
