package unnamed;

import javax.microedition.lcdui.Graphics;

public class Entity {
    public static short[] tmpRect = new short[4];
    public static short[] tmpRect2 = new short[4];
    public static short[] regionBuffer = new short[4];
    public static int globalState;

    public int actorId = -1;
    public int slot;
    public int typeId;
    public int flags;
    public int state;
    public int stateTimer;
    public int guardTimer;
    public int posX, posY, velX, velY, accelX, accelY, pushX;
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
    public int linkState;
    public int debugColor;
    public int cutsceneSlot = -1;
    public int followMode;
    public int action, pose;
    public boolean collided, grounded, airborne, atEdge, hitCeiling, hitFloor, hitSide, landed;
    public boolean shielded, staggered, updatePending, inEvent, inSequence;

    public boolean init(short slot, int actorId, boolean useConfig) { return true; }
    public void reset() { }
    public boolean handleEvent(int event) { state = event; stateTimer = 0; return true; }
    public boolean update() { return true; }
    public void paint(Graphics g) { }
    public void tick() { }
    public void updateLogic() { update(); }
    public void updatePhysics() { }
    public void updateCutscene() { }
    public void updateEvent() { }
    public void updateSequence() { }
    public void onActivate() { }
    public void onDeactivate() { }
    public boolean canDeactivate() { return true; }
    public void setEnabled(boolean enabled) { }
    public void setExpression(int expression) { }
    public void setAction(int action) { }
    public void setPose(int pose) { }
    public void centerCamera() { }
    public int getAttribute(int id) { return 0; }
    public short readParam(int id) { return 0; }
    public static void setActorAttribute(int actorId, short id, int value) { }
    public static byte[][] getPersistentOps() { return null; }
    public static boolean isWalkableTile(int tile) { return false; }
    public boolean hasProperty(int property) { return false; }
    public boolean hasStatus(int status) { return false; }
    public void setStatus(int status) { }
    public void clearStatus(int status) { }
    public void clearState() { }
    public void clearLinks() { }
    public void prepare() { }
    public void applyType(int type) { }
    public void playAnim(int anim) { animId = anim; }
    public short[] getBounds(int id, short[] rect) { return rect; }
    public boolean intersects(Entity other) { return false; }
    public boolean touches(Entity other, int box) { return false; }
    public boolean isFacing(Entity other) { return false; }
    public boolean inRange(short range, boolean vertical) { return false; }
    public void faceTowards(Entity other) { }
    public void turnAround() { }
    public int getDirection() { return 1; }
    public void setDirection(int direction) { }
    public void halt() { }
    public void stopMoving() { }
    public void move() { }
    public void clampTo(short[] bounds) { }
    public void separate() { }
    public void changeHealth(int amount) { }
    public boolean takeDamage(int amount) { return false; }
    public int frameStep() { return 3; }
    public boolean isAttackFrame() { return false; }
    public boolean isOffscreen(int marginX, int marginY) { return false; }
    public void tickEffects(int kind) { }
    public void destroy(boolean keep) { }
    public Entity spawn(int type, int x, int y, boolean flip) { return null; }
}
