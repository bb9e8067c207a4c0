package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The boxes drawn over the world (dialogs, choices, menus) and the screen effects: cinematic bars,
 * shake and slow motion.
 * <p>
 * A window opens by growing from its centre over a few frames, and ready is true once every open
 * window has finished growing (false while none is open). setScreen calls reset, so a screen's
 * windows last until the screen changes. update runs once a frame (MainCanvas.paintGameView, or
 * paintTop on the main menu).
 */
public class WindowManager {
    /**
     * ARGB colour of the dialog boxes: a translucent dark blue.
     */
    public static int defaultColor = 0xc0102048;
    public static int mainWindow = -1, sideWindow = -1, popupWindow = -1;
    public static boolean ready;
    /**
     * Screen shake in pixels, added to the camera by whoever draws. Each update swings it to the
     * other side and damps it by a quarter until it is 0.
     */
    public static int shakeX, shakeY;
    /**
     * Set while the world runs in slow motion (a third of the speed); the map behind the actors is
     * dimmed meanwhile.
     */
    public static boolean slowMotion;
    /**
     * The clock of the frame being painted, in milliseconds (MainCanvas.paint sets it).
     */
    public static long time;

    private static final int MAX_WINDOWS = 8;
    /**
     * Sizes a window passes through while it opens or closes.
     */
    private static final int STEPS = 12;
    private static final int BAR_HEIGHT = 24;
    private static final int FREE = 0, OPENING = 1, OPEN = 2, CLOSING = 3;

    private static int[] winX = new int[MAX_WINDOWS];
    private static int[] winY = new int[MAX_WINDOWS];
    private static int[] winWidth = new int[MAX_WINDOWS];
    private static int[] winHeight = new int[MAX_WINDOWS];
    private static int[] winStyle = new int[MAX_WINDOWS];
    private static int[] winColor = new int[MAX_WINDOWS];
    private static int[] winSpeed = new int[MAX_WINDOWS];
    private static int[] winStep = new int[MAX_WINDOWS];
    private static int[] winState = new int[MAX_WINDOWS];
    /**
     * The background of each open window, made once and drawn in one call.
     */
    private static Image[] background = new Image[MAX_WINDOWS];

    private static int mode = 3;
    private static int barHeight;
    private static int dimAlpha;

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Opens a window at (x, y) of the given size; it grows by speed steps of 12 a frame. style 1
     * draws a single frame, any other style a double one; color is ARGB. Returns the window's id,
     * or -1 when all eight are in use.
     */
    public static int open(int x, int y, int width, int height, int style, int color, int speed) {
        for (int id = 0; id < MAX_WINDOWS; id++) {
            if (winState[id] == FREE) {
                winX[id] = x;
                winY[id] = y;
                winWidth[id] = width;
                winHeight[id] = height;
                winStyle[id] = style;
                winColor[id] = color;
                winSpeed[id] = speed > 0 ? speed : 1;
                winStep[id] = 0;
                winState[id] = OPENING;
                background[id] = null;
                updateReady();
                return id;
            }
        }
        Debug.check(false, "No free window");
        return -1;
    }

    /**
     * Lets a window shrink away over the next frames.
     */
    public static void close(int window) {
        if (window >= 0 && window < MAX_WINDOWS && winState[window] != FREE) {
            winState[window] = CLOSING;
            updateReady();
        }
    }

    /**
     * Takes a window away at once.
     */
    public static void remove(int window) {
        if (window >= 0 && window < MAX_WINDOWS) {
            winState[window] = FREE;
            background[window] = null;
            updateReady();
        }
    }

    /**
     * Takes every window away.
     */
    public static void reset() {
        for (int id = 0; id < MAX_WINDOWS; id++) {
            winState[id] = FREE;
            background[id] = null;
        }
        ready = false;
    }

    private static void updateReady() {
        boolean any = false;
        boolean allOpen = true;
        for (int id = 0; id < MAX_WINDOWS; id++) {
            if (winState[id] == OPENING) {
                any = true;
                allOpen = false;
            } else if (winState[id] == OPEN) {
                any = true;
            }
        }
        ready = any && allOpen;
    }

    /**
     * One frame: windows grow or shrink, the bars slide, the shake dies down.
     */
    public static void update() {
        for (int id = 0; id < MAX_WINDOWS; id++) {
            if (winState[id] == OPENING) {
                winStep[id] += winSpeed[id];
                if (winStep[id] >= STEPS) {
                    winStep[id] = STEPS;
                    winState[id] = OPEN;
                }
            } else if (winState[id] == CLOSING) {
                winStep[id] -= winSpeed[id];
                if (winStep[id] <= 0) {
                    winState[id] = FREE;
                    background[id] = null;
                }
            }
        }
        updateReady();
        if (mode == 0) {
            barHeight = Math.min(BAR_HEIGHT, barHeight + 4);
        } else {
            barHeight = Math.max(0, barHeight - 4);
        }
        shakeX = -shakeX * 3 / 4;
        shakeY = -shakeY * 3 / 4;
        if (slowMotion) {
            dimAlpha = Math.min(96, dimAlpha + 16);
        } else {
            dimAlpha = Math.max(0, dimAlpha - 16);
        }
    }

    public static void paintWindows(Graphics g) {
        g.setClip(0, 0, 320, 240);
        for (int id = 0; id < MAX_WINDOWS; id++) {
            if (winState[id] != FREE) {
                paintWindow(g, id);
            }
        }
    }

    private static void paintWindow(Graphics g, int id) {
        int width = winWidth[id] * winStep[id] / STEPS;
        int height = winHeight[id] * winStep[id] / STEPS;
        if (width <= 0 || height <= 0) {
            return;
        }
        int x = winX[id] + (winWidth[id] - width) / 2;
        int y = winY[id] + (winHeight[id] - height) / 2;
        if (winState[id] == OPEN) {
            if (background[id] == null) {
                background[id] = makeBackground(width, height, winColor[id]);
            }
            g.drawImage(background[id], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            Dialog.fillTranslucentRect(g, x, y, width, height, winColor[id]);
        }
        g.setColor(0xe0d090);
        g.drawRect(x, y, width - 1, height - 1);
        if (winStyle[id] != 1 && width > 6 && height > 6) {
            g.setColor(0x806030);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
        }
    }

    private static Image makeBackground(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * The cinematic bars at the top and bottom of the screen (setMode(0)).
     */
    public static void paintOverlay(Graphics g) {
        if (barHeight > 0) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, barHeight);
            g.fillRect(0, 240 - barHeight, 320, barHeight);
        }
    }

    /**
     * Drawn between the map and the actors: dims the map while in slow motion.
     */
    public static void paintEffects(Graphics g) {
        if (dimAlpha > 0) {
            g.setClip(0, 0, 320, 240);
            Dialog.fillTranslucentRect(g, 0, 0, 320, 240, dimAlpha << 24 | 0x000020);
        }
    }

    /**
     * Windows and bars over a screen that is not the world (the main menu), with that frame's
     * update.
     */
    public static void paintTop(Graphics g) {
        update();
        paintWindows(g);
        paintOverlay(g);
    }

    /**
     * Stops the shake, slow motion, bars and a burning backdrop at once.
     */
    public static void clearEffects() {
        shakeX = 0;
        shakeY = 0;
        slowMotion = false;
        dimAlpha = 0;
        mode = 3;
        barHeight = 0;
        Backdrop.mode = 0;
    }

    /**
     * Drops the window backgrounds; they are made again when next drawn.
     */
    public static void releaseCache() {
        for (int id = 0; id < MAX_WINDOWS; id++) {
            background[id] = null;
        }
    }

    /**
     * Mode 0 slides the cinematic bars in for a cutscene; any other mode (3 is normal play)
     * slides them out.
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }
}
