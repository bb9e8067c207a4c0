package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor in a map slot. Positions and speeds are 24.8 fixed point (256 units a pixel); the
 * origin is at the actor's feet. Boxes are short[4] {left, top, right, bottom} in map pixels: box 0
 * the drawn frame, 1 the body, 2 the attack.
 * <p>
 * flags holds the actor record's attribute bits in its low 16 bits (2 removed, 4 always active, 8
 * visible, 0x10 persistent, 0x40 comes back after it leaves the view, 0x80 disabled) and run-time
 * statuses above them (0x80000 just loaded, 0x100000 hit, 0x200000 dead and no longer drawn). The
 * constants passed to hasStatus and its kin carry a tag in their top two bits, which is ignored.
 * Traits, per type: 1 can be hit, 2 takes hits without losing hit points (its behaviour counts
 * them), 4 falls, 8 reset clears its state, 32 solid to other actors.
 */
public class Entity {
    public static final int STATUS_MASK = 0x3fffffff;
    public static final int VISIBLE = 0x8;
    public static final int DISABLED = 0x80;
    public static final int LOADED = 0x80000;
    public static final int HIT = 0x100000;
    public static final int GRAVITY = 64;
    public static final int MAX_FALL = 8 << 8;
    public static final int GUARD_TICKS = 8;
    public static short[] tmpRect = new short[4];
    public static short[] tmpRect2 = new short[4];
    public static short[] regionBuffer = new short[4];
    /**
     * Reset on every map entry.
     */
    public static int globalState;

    public int actorId = -1;
    public int slot = -1;
    public int typeId;
    public int flags;
    public int state;
    public int stateTimer;
    public int guardTimer;
    public int posX, posY, velX, velY, accelX, accelY, pushX;
    public int direction = 1;
    public short[] attrs = new short[40];
    public int[] counters = new int[8];
    public short[] defense = new short[1];
    public short enemyPower;
    public short walkSpeed;
    public boolean[] guarding = new boolean[1];
    public AnimationPlayer animator;
    public int animId;
    public int boundsId = 1;
    public int levelId;
    public int linkedId = -1;
    public int lifetime;
    public int layer;
    public int linkState = -1;
    public int debugColor;
    public int cutsceneSlot = -1;
    public int followMode;
    public int action, pose;
    public boolean collided, grounded, airborne, atEdge, hitCeiling, hitFloor, hitSide, landed;
    public boolean shielded, staggered, updatePending, inEvent, inSequence;
    private int cutsceneStep = -1;
    private int moveX = -1, moveY = -1, moveSpeed;

    /**
     * Takes its place from the actor record when it has one. A configless actor (actorId < 0) is
     * set up afterwards by spawn. A record marked removed is refused unless useConfig forces it.
     */
    public boolean init(short slot, int actorId, boolean useConfig) {
        if (actorId >= 0 && !useConfig && (EntityTypes.actorData[EntityTypes.actorOffsets[actorId] + 2] & 2) != 0) {
            return false;
        }
        this.slot = slot;
        this.actorId = actorId;
        cutsceneSlot = -1;
        inEvent = inSequence = false;
        if (actorId < 0) {
            return true;
        }
        int offset = EntityTypes.actorOffsets[actorId];
        typeId = EntityTypes.actorData[offset];
        if (typeId < 0 || typeId >= EntityTypes.behaviors.length) {
            return false;
        }
        layer = EntityTypes.actorData[offset + 1];
        flags = EntityTypes.actorData[offset + 2] & 0xffff;
        pose = EntityTypes.actorData[offset + 3];
        direction = EntityTypes.actorData[offset + 4] < 0 ? -1 : 1;
        animId = EntityTypes.actorData[offset + 5];
        levelId = EntityTypes.actorData[offset + 6];
        action = EntityTypes.actorData[offset + 7];
        posX = EntityTypes.actorData[offset + 8] << 8;
        posY = EntityTypes.actorData[offset + 9] << 8;
        reset();
        return true;
    }

    /**
     * Back to the type's values: hit points, attack, defense, speed and animation, at rest, with
     * the load status that behaviours read their parameters on.
     */
    public void reset() {
        applyType(typeId);
        velX = velY = accelX = pushX = 0;
        accelY = hasProperty(4) ? GRAVITY : 0;
        guardTimer = 0;
        stateTimer = 0;
        flags = flags & ~(HIT | 0x200000) | LOADED;
        playAnim(animId);
    }

    /**
     * Takes the hit points, attack, defense, speed and animation of type.
     */
    public void applyType(int type) {
        short[] stats = EntityTypes.typeStats[type];
        attrs[1] = attrs[0] = stats[0];
        attrs[4] = stats[1];
        attrs[5] = stats[2];
        walkSpeed = stats[3];
        int animation = EntityTypes.typeAnimations[type];
        Animation a = animation >= 0 && animation < EntityTypes.animationCount ? EntityTypes.animations[animation] : null;
        if (animator == null) {
            animator = new AnimationPlayer(a, 0, 0, animId);
        } else if (animator.animation != a) {
            animator.animation = a;
            animator.setFrame(animId);
        }
    }

    /**
     * Event 5 is a hit: an actor whose action has ended plays its hurt action (0).
     */
    public boolean handleEvent(int event) {
        state = event;
        stateTimer = 0;
        if (event == 5 && animator.hasFlag(4)) {
            playAnim(0);
        }
        return true;
    }

    /**
     * The behaviour; the base runs only for actors that are in a slot.
     */
    public boolean update() {
        return slot >= 0 && MainCanvas.actorSlots[slot] == this;
    }

    public void paint(Graphics g) {
        if (animator == null) {
            return;
        }
        animator.setX((posX >> 8) - Camera.x + WindowManager.shakeX);
        animator.setY((posY >> 8) - Camera.y + WindowManager.shakeY);
        animator.setFlip(direction);
        animator.paint(g);
    }

    /**
     * Once a frame before the logic: the animation steps on and the timers count down. An actor
     * given a lifetime is removed when it runs out.
     */
    public void tick() {
        if (animator != null) {
            animator.update();
        }
        if (guardTimer > 0) {
            guardTimer--;
        }
        if (lifetime > 0 && --lifetime == 0) {
            destroy(false);
        }
        updatePending = true;
    }

    /**
     * The behaviour; then an enemy strikes the player with its attack box.
     */
    public void updateLogic() {
        if (update() && this instanceof Enemy) {
            strikePlayer();
        }
    }

    /**
     * The attack box of the current frame hurts the player's body for the attack plus enemyPower,
     * less the player's defence; the player plays its hurt action and guards for a few ticks.
     */
    private void strikePlayer() {
        Player p = MainCanvas.player;
        if (touches(p, 1) && p.takeDamage(attrs[4] + enemyPower)) {
            p.playAnim(0);
        }
    }

    /**
     * Actors that fall drop and land here; enemies keep apart from solid actors.
     */
    public void updatePhysics() {
        if (hasProperty(4) && !(this instanceof Enemy)) {
            move();
        }
        if (this instanceof Enemy) {
            ((Enemy) this).checkCollisions();
        }
    }

    /**
     * One cutscene frame. Commands of 7 shorts {step, slot, action, x, y, speed, direction} apply
     * when mapStep reaches their step: the actor in that slot plays action (-1 keeps it), heads for
     * x, y in pixels (-1 keeps that axis) at speed pixels a step (0 goes at once), and faces
     * direction (0 keeps it). Between commands it keeps walking toward its goal.
     */
    public void updateCutscene() {
        short[] data = EntityTypes.cutsceneData[MainCanvas.cutsceneIndex];
        if (MainCanvas.mapStep != cutsceneStep) {
            cutsceneStep = MainCanvas.mapStep;
            for (int i = 0; i + 6 < data.length; i += 7) {
                if (data[i] == cutsceneStep && data[i + 1] == cutsceneSlot) {
                    if (data[i + 2] >= 0) {
                        playAnim(data[i + 2]);
                    }
                    moveX = data[i + 3];
                    moveY = data[i + 4];
                    moveSpeed = data[i + 5];
                    if (data[i + 6] != 0) {
                        setDirection(data[i + 6]);
                    }
                }
            }
        }
        posX = approach(posX, moveX);
        posY = approach(posY, moveY);
    }

    private int approach(int position, int goal) {
        if (goal < 0) {
            return position;
        }
        if (moveSpeed == 0) {
            return goal << 8;
        }
        return stepToward(position, goal << 8, moveSpeed * frameStep() * 256 / 3);
    }

    // --- script events and sequences ---
    /**
     * Goal of a script move in pixels (-1 keeps that axis) and its speed in pixels a frame; a
     * negative speed waits for the running cutscene to end instead of moving.
     */
    private int eventX, eventY, eventSpeed;
    /**
     * Frames left of the action a script sequence plays.
     */
    private int sequenceFrames;

    /**
     * An event (QuestQuery MOVE, or the wait for a skippable cutscene): MainCanvas runs
     * updateEvent instead of the behaviour until it is over.
     */
    public void startEvent(int x, int y, int speed) {
        eventX = x;
        eventY = y;
        eventSpeed = speed;
        if (!inEvent) {
            inEvent = true;
            QuestQuery.eventCount++;
        }
    }

    /**
     * Walks toward the goal, facing the way, and ends the event there.
     */
    public void updateEvent() {
        if (eventSpeed < 0) {
            if (MainCanvas.cutsceneIndex < 0) {
                inEvent = false;
                QuestQuery.moveEnded(true);
            }
            return;
        }
        int step = eventSpeed << 8;
        if (eventX >= 0 && posX != eventX << 8) {
            setDirection(eventX << 8 > posX ? 1 : -1);
            posX = stepToward(posX, eventX << 8, step);
        }
        if (eventY >= 0) {
            posY = stepToward(posY, eventY << 8, step);
        }
        if ((eventX < 0 || posX == eventX << 8) && (eventY < 0 || posY == eventY << 8)) {
            inEvent = false;
            QuestQuery.moveEnded(true);
        }
    }

    private static int stepToward(int position, int goal, int step) {
        if (Math.abs(goal - position) <= step) {
            return goal;
        }
        return position + (goal > position ? step : -step);
    }

    /**
     * A sequence (QuestQuery ACTION): the actor plays action for frames frames and keeps it after.
     */
    public void startSequence(int action, int frames) {
        setAction(action);
        sequenceFrames = frames;
        if (!inSequence) {
            inSequence = true;
            QuestQuery.sequenceCount++;
        }
    }

    /**
     * MainCanvas runs no tick for an actor in a sequence: its animation steps on here.
     */
    public void updateSequence() {
        if (animator != null) {
            animator.update();
        }
        if (--sequenceFrames <= 0) {
            inSequence = false;
            QuestQuery.moveEnded(false);
        }
    }
    // --- end of script events and sequences ---

    /**
     * A record left disabled comes back disabled.
     */
    public void onActivate() {
        if (hasStatus(DISABLED)) {
            setEnabled(false);
        }
    }

    /**
     * The camera stops following an actor that leaves.
     */
    public void onDeactivate() {
        if (Camera.target == this) {
            Camera.target = null;
        }
    }

    /**
     * The player stays, and so does an actor while a cutscene or a script moves it.
     */
    public boolean canDeactivate() {
        return this != MainCanvas.player && cutsceneSlot < 0 && !inEvent && !inSequence;
    }

    /**
     * A disabled actor is neither drawn nor moved, and stays so in its record for the rest of the
     * visit.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            flags = flags & ~DISABLED | VISIBLE;
        } else {
            flags = flags & ~VISIBLE | DISABLED;
        }
        if (actorId >= 0) {
            setActorAttribute(actorId, (short) 2, flags & 0xffff);
        }
    }

    /**
     * Dialog sign kind 1: the speaker shows an expression, which is one of its actions.
     */
    public void setExpression(int expression) {
        if (expression >= 0) {
            playAnim(expression);
        }
    }

    public void setAction(int action) {
        this.action = action;
        playAnim(action);
    }

    public void setPose(int pose) {
        this.pose = pose;
    }

    /**
     * Points the camera at this actor's middle.
     */
    public void centerCamera() {
        getBounds(1, tmpRect2);
        Camera.targetX = (tmpRect2[0] + tmpRect2[2]) / 2;
        Camera.targetY = (tmpRect2[1] + tmpRect2[3]) / 2;
    }

    /**
     * Ids from 16384 on are record parameters; smaller ids are record fields.
     */
    public int getAttribute(int id) {
        if (actorId < 0) {
            return -1;
        }
        return EntityTypes.actorData[EntityTypes.actorOffsets[actorId] + (id & 0x3fff)];
    }

    public short readParam(int id) {
        return (short) getAttribute(id);
    }

    public static void setActorAttribute(int actorId, short id, int value) {
        if (actorId >= 0 && EntityTypes.actorData != null) {
            EntityTypes.actorData[EntityTypes.actorOffsets[actorId] + id] = (short) value;
        }
    }

    /**
     * Record fields a persistent actor keeps across map changes: flags, x, y, action and pose; no
     * stats.
     */
    public static byte[][] getPersistentOps() {
        return new byte[][]{{2, 8, 9, 7, 3}, null};
    }

    public static boolean isWalkableTile(int tile) {
        return tile > 0;
    }

    public boolean hasProperty(int property) {
        return (EntityTypes.traits[typeId] & property) != 0;
    }

    public boolean hasStatus(int status) {
        int mask = status & STATUS_MASK;
        return (flags & mask) == mask;
    }

    public void setStatus(int status) {
        flags |= status & STATUS_MASK;
    }

    public void clearStatus(int status) {
        flags &= ~(status & STATUS_MASK);
    }

    public void clearState() {
        state = 0;
        stateTimer = 0;
        halt();
    }

    public void clearLinks() {
        linkedId = -1;
        linkState = -1;
    }

    /**
     * Ready for its behaviour: no leftover hit, standing still.
     */
    public void prepare() {
        clearStatus(HIT);
        stopMoving();
        guardTimer = 0;
    }

    /**
     * Plays action anim of the actor's animation. The action's move value sets the walking speed
     * (forward, times walkSpeed), with no speeding up left over, and its lift a jump.
     */
    public void playAnim(int anim) {
        animId = anim;
        if (animator == null) {
            return;
        }
        animator.setFrame(anim);
        Animation a = animator.animation;
        if (a != null && a.moves != null && anim >= 0 && anim < a.moves.length) {
            velX = direction * a.moves[anim] * walkSpeed;
            accelX = 0;
            if (a.lifts[anim] != 0) {
                velY = -a.lifts[anim] << 8;
                grounded = false;
            }
        }
    }

    public short[] getBounds(int id, short[] rect) {
        int x = posX >> 8;
        int y = posY >> 8;
        int frame = animator == null ? -1 : animator.currentFrame();
        short[][] frames = animator == null || animator.animation == null ? null : animator.animation.frames;
        if (frames == null || frame < 0 || frame >= frames.length) {
            rect[0] = rect[2] = (short) x;
            rect[1] = rect[3] = (short) y;
            return rect;
        }
        short[] f = frames[frame];
        int left, top, right, bottom;
        if (id == 0) {
            left = f[4];
            top = f[5];
            right = f[4] + f[2];
            bottom = f[5] + f[3];
        } else {
            int k = id == 1 ? Animation.BOX_BODY : Animation.BOX_ATTACK;
            left = f[k];
            top = f[k + 1];
            right = f[k + 2];
            bottom = f[k + 3];
        }
        if (direction < 0) {
            int swap = left;
            left = -right;
            right = -swap;
        }
        rect[0] = (short) (x + left);
        rect[1] = (short) (y + top);
        rect[2] = (short) (x + right);
        rect[3] = (short) (y + bottom);
        return rect;
    }

    /**
     * Bodies overlap.
     */
    public boolean intersects(Entity other) {
        getBounds(1, tmpRect);
        other.getBounds(1, tmpRect2);
        return Dialog.overlaps(tmpRect, tmpRect2);
    }

    /**
     * This actor's attack box overlaps the other's box.
     */
    public boolean touches(Entity other, int box) {
        getBounds(2, tmpRect);
        if (tmpRect[0] == tmpRect[2]) {
            return false;
        }
        other.getBounds(box, tmpRect2);
        return Dialog.overlaps(tmpRect, tmpRect2);
    }

    public boolean isFacing(Entity other) {
        return (other.posX - posX) * direction >= 0;
    }

    /**
     * The player is within range pixels across; with ahead, also in front of this actor.
     */
    public boolean inRange(short range, boolean ahead) {
        Player p = MainCanvas.player;
        return Math.abs(p.posX - posX) >> 8 <= range && (!ahead || isFacing(p));
    }

    public void faceTowards(Entity other) {
        setDirection(other.posX >= posX ? 1 : -1);
    }

    public void turnAround() {
        setDirection(-direction);
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Turning also turns the horizontal speed.
     */
    public void setDirection(int direction) {
        if (direction != this.direction) {
            velX = -velX;
            this.direction = direction;
        }
    }

    /**
     * Stops; gravity (accelY) stays.
     */
    public void halt() {
        velX = velY = accelX = 0;
    }

    public void stopMoving() {
        velX = 0;
        accelX = 0;
    }

    /**
     * Speeds up by accel, then moves by the speed against the map's solid tiles, one axis at a
     * time. Leaves hitSide, hitFloor, hitCeiling (collided is a side or ceiling hit), grounded,
     * airborne, landed (on this move) and atEdge (standing with no floor a step ahead).
     */
    public void move() {
        velX += accelX;
        velY = Math.min(velY + accelY, MAX_FALL);
        boolean wasGrounded = grounded;
        hitSide = hitFloor = hitCeiling = landed = false;
        getBounds(1, tmpRect);
        int halfWidth = (tmpRect[2] - tmpRect[0]) / 2;
        int above = (posY >> 8) - tmpRect[1];
        posX += velX;
        int x = posX >> 8;
        int y = posY >> 8;
        if (velX != 0) {
            int edge = velX > 0 ? x + halfWidth : x - halfWidth;
            if (solidColumn(edge, y - above, y - 1)) {
                int column = edge / Tiles.SIZE;
                x = velX > 0 ? column * Tiles.SIZE - halfWidth - 1 : (column + 1) * Tiles.SIZE + halfWidth;
                posX = x << 8;
                hitSide = true;
            }
        }
        posY += velY;
        y = posY >> 8;
        grounded = false;
        if (velY >= 0 && solidRow(y, x - halfWidth, x + halfWidth)) {
            posY = (y / Tiles.SIZE * Tiles.SIZE) << 8;
            hitFloor = grounded = true;
            landed = !wasGrounded;
            velY = 0;
        } else if (velY < 0 && solidRow(y - above, x - halfWidth, x + halfWidth)) {
            posY = (((y - above) / Tiles.SIZE + 1) * Tiles.SIZE + above) << 8;
            hitCeiling = true;
            velY = 0;
        }
        collided = hitSide || hitCeiling;
        airborne = !grounded;
        y = posY >> 8;
        atEdge = grounded && MainCanvas.worldMap.tiles.tileAt((x + direction * (halfWidth + 1)) / Tiles.SIZE,
                y / Tiles.SIZE) <= 0;
    }

    private static boolean solidColumn(int x, int top, int bottom) {
        Tiles tiles = MainCanvas.worldMap.tiles;
        for (int y = top; y <= bottom; y += Tiles.SIZE) {
            if (tiles.tileAt(x / Tiles.SIZE, Math.max(y, 0) / Tiles.SIZE) > 0) {
                return true;
            }
        }
        return tiles.tileAt(x / Tiles.SIZE, Math.max(bottom, 0) / Tiles.SIZE) > 0;
    }

    private static boolean solidRow(int y, int left, int right) {
        if (y < 0) {
            return false;
        }
        Tiles tiles = MainCanvas.worldMap.tiles;
        return tiles.tileAt(Math.max(left, 0) / Tiles.SIZE, y / Tiles.SIZE) > 0
                || tiles.tileAt(Math.max(right, 0) / Tiles.SIZE, y / Tiles.SIZE) > 0;
    }

    /**
     * Keeps x within bounds {left, top, right, bottom}.
     */
    public void clampTo(short[] bounds) {
        posX = Math.max(bounds[0] << 8, Math.min(posX, bounds[2] << 8));
    }

    /**
     * A solid actor steps a pixel away from every solid actor whose body overlaps it.
     */
    public void separate() {
        for (int i = MainCanvas.activeActorHead; i >= 0; i = MainCanvas.actorNext[i]) {
            Entity other = MainCanvas.actorSlots[i];
            if (other != this && hasProperty(32) && other.hasProperty(32) && intersects(other)) {
                posX += other.posX > posX ? -256 : 256;
            }
        }
    }

    /**
     * Never above the maximum. A loss marks the actor as hit, so its behaviour sees a death.
     */
    public void changeHealth(int amount) {
        attrs[0] = (short) Math.min(attrs[0] + amount, attrs[1]);
        if (amount < 0) {
            setStatus(HIT);
        }
    }

    /**
     * Does nothing while guarding or dead. Otherwise takes amount less defense, at least 1 (not
     * when the type counts its own hits), marks the hit and guards for a few ticks.
     */
    public boolean takeDamage(int amount) {
        if (guardTimer > 0 || attrs[0] <= 0) {
            return false;
        }
        if (!hasProperty(2)) {
            attrs[0] -= Math.max(1, amount - attrs[5] - defense[0]);
        }
        setStatus(HIT);
        guardTimer = GUARD_TICKS;
        return true;
    }

    /**
     * Ticks per frame in thirds of a step: 3, or 1 in slow motion.
     */
    public int frameStep() {
        return WindowManager.slowMotion ? 1 : 3;
    }

    /**
     * A step that has an attack box has just begun.
     */
    public boolean isAttackFrame() {
        if (animator == null || !animator.hasFlag(2)) {
            return false;
        }
        getBounds(2, tmpRect2);
        return tmpRect2[0] != tmpRect2[2];
    }

    /**
     * The actor's origin lies further than the margins outside the view.
     */
    public boolean isOffscreen(int marginX, int marginY) {
        int x = (posX >> 8) - Camera.x;
        int y = (posY >> 8) - Camera.y;
        return x < -marginX || x > 320 + marginX || y < -marginY || y > 240 + marginY;
    }

    /**
     * The push of the last hit carries the actor and fades by half each tick.
     */
    public void tickEffects(int kind) {
        if (pushX != 0) {
            int saved = velX;
            velX = pushX;
            int savedAccel = accelX;
            accelX = 0;
            move();
            velX = saved;
            accelX = savedAccel;
            pushX /= 2;
        }
    }

    /**
     * Leaves the map. An enemy that dies gives the player its experience and gold; unless keep,
     * its record is marked removed so it does not come back on this visit.
     */
    public void destroy(boolean keep) {
        if (slot < 0 || MainCanvas.actorSlots[slot] != this) {
            return;
        }
        if (this instanceof Enemy && state == 4 && actorId >= 0) {
            MainCanvas.player.gainExp(EntityTypes.typeStats[typeId][4]);
            MainCanvas.player.addGold(EntityTypes.typeStats[typeId][5]);
            Quest.countKill(typeId);
        }
        if (!keep && actorId >= 0) {
            setActorAttribute(actorId, (short) 2, EntityTypes.actorData[EntityTypes.actorOffsets[actorId] + 2] | 2);
        }
        int cutscene = cutsceneSlot;
        cutsceneSlot = -1;
        if (MainCanvas.deactivateActor(slot) != null) {
            onDeactivate();
            slot = -1;
        } else {
            cutsceneSlot = cutscene;
            setEnabled(false);
        }
    }

    /**
     * Creates an actor of type at x, y (fixed point) facing left when flip, on the layer above
     * this one, or returns null when no slot is free.
     */
    public Entity spawn(int type, int x, int y, boolean flip) {
        if (type < 0 || MainCanvas.freeActorSlot < 0) {
            return null;
        }
        MainCanvas.pendingActorType = EntityTypes.behaviors[type];
        Entity e = MainCanvas.activateActor(-1, true);
        if (e == null) {
            return null;
        }
        e.typeId = type;
        e.posX = x;
        e.posY = y;
        e.direction = flip ? -1 : 1;
        e.layer = Math.max(layer + 1, EntityTypes.typeLayers[type]);
        e.levelId = levelId;
        e.linkedId = actorId;
        e.flags = VISIBLE;
        e.animId = EntityTypes.typeStarts[type];
        e.reset();
        return e;
    }
}
