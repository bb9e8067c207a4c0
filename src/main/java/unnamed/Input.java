package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The keypad as bits. MainCanvas.keyPressed ORs mapKey(keyCode) into keys and keyReleased clears
 * it again; the screens test a press with isPressed (once, on the frame its key went down) and a
 * key kept down with isHeld, and usually clear them once handled.
 * <p>
 * The bits (other code relies on them): 1 up, 2 down, 4 left, 8 right, 16 key 0, 32 key 1, 64 key 3,
 * 128 key 7, 256 key 9, 1024 key * (quick HP), 2048 key # (quick MP), 4096 left soft key, 8192 right
 * soft key, 16384 fire. The keys 2, 8, 4, 6 and 5 are the arrows and fire.
 */
public class Input {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int KEY_0 = 16;
    public static final int KEY_1 = 32;
    public static final int KEY_3 = 64;
    public static final int KEY_7 = 128;
    public static final int KEY_9 = 256;
    public static final int KEY_STAR = 1024;
    public static final int KEY_POUND = 2048;
    public static final int SOFT_LEFT = 4096;
    public static final int SOFT_RIGHT = 8192;
    public static final int FIRE = 16384;

    /**
     * Frames a key set must stay down before isHeld reports it: 6 frames of 50 ms.
     */
    public static final int REPEAT_DELAY = 6;

    /**
     * Bits of the keys that are down and not yet cleared.
     */
    public static int keys;
    /**
     * The key bits seen by the last update, and for how many updates in a row they were the same.
     */
    private static int lastKeys;
    private static int heldFrames;
    /**
     * The bits that went down this frame, and the bits already counted as pressed while they stay
     * down.
     */
    private static int pressed;
    private static int counted;

    /**
     * Maps a raw key code to its bit, or 0 for a key the game does not use. MicroEmulator's
     * devices send the Nokia-style negative codes for the arrows (-1 up, -2 down, -3 left,
     * -4 right), the centre key (-5) and the soft keys (-6 left, -7 right); digits, * and # send
     * the standard MIDP codes (their characters).
     */
    public static int mapKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                return UP;
            case -2:
            case Canvas.KEY_NUM8:
                return DOWN;
            case -3:
            case Canvas.KEY_NUM4:
                return LEFT;
            case -4:
            case Canvas.KEY_NUM6:
                return RIGHT;
            case -5:
            case Canvas.KEY_NUM5:
                return FIRE;
            case -6:
                return SOFT_LEFT;
            case -7:
                return SOFT_RIGHT;
            case Canvas.KEY_NUM0:
                return KEY_0;
            case Canvas.KEY_NUM1:
                return KEY_1;
            case Canvas.KEY_NUM3:
                return KEY_3;
            case Canvas.KEY_NUM7:
                return KEY_7;
            case Canvas.KEY_NUM9:
                return KEY_9;
            case Canvas.KEY_STAR:
                return KEY_STAR;
            case Canvas.KEY_POUND:
                return KEY_POUND;
            default:
                return 0;
        }
    }

    /**
     * True if a key of mask went down this frame: a press counts on one frame only, however long
     * the key stays down. A bit set into keys during the frame counts from then on.
     */
    public static boolean isPressed(int mask) {
        int fresh = keys & ~counted;
        pressed |= fresh;
        counted |= fresh;
        return (pressed & mask) != 0;
    }

    /**
     * True if any bit of mask is down and the keys have stayed as they are for REPEAT_DELAY
     * frames: a held key repeats from then on, every frame.
     */
    public static boolean isHeld(int mask) {
        return (keys & mask) != 0 && heldFrames >= REPEAT_DELAY;
    }

    public static boolean anyKeyPressed() {
        return keys != 0;
    }

    /**
     * Forgets every key, and the key the logo screens have not handled yet, so a key must be
     * pressed again before it counts.
     */
    public static void clear() {
        keys = 0;
        lastKeys = 0;
        heldFrames = 0;
        pressed = 0;
        counted = 0;
        Renderer.handleKey(0);
    }

    /**
     * Once per frame, from the game thread: the keys that went down since the last frame are this
     * frame's presses, and the frames the same keys have been down are counted.
     */
    public static void update() {
        int now = keys;
        pressed = now & ~counted;
        counted = now;
        if (now == 0 || now != lastKeys) {
            heldFrames = 0;
        } else {
            heldFrames++;
        }
        lastKeys = now;
    }

    /**
     * Prints the key bits, only while Debug.printKeys is on.
     */
    public static void printState(int state) {
        if (Debug.printKeys) {
            System.out.println("keys " + Integer.toBinaryString(state));
        }
    }
}
