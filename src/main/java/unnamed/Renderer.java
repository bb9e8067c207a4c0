package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The start screens and the exit transition.
 * <p>
 * Screen 0: the two logos (MainCanvas.logoImage1, logoImage2), each for LOGO_FRAMES frames or until
 * a key, then the sound question: up and down choose between MenuTexts.soundOptions, the left soft
 * key or fire takes the choice, the right soft key says no. done then turns true, with result the
 * option taken (0 on, 1 off) and soundEnabled set from it.
 * <p>
 * Screen 11: a short fade to black (startExit, updateExit, paintExit) that sets done at its end.
 * <p>
 * Keys arrive raw through handleKey, from the key thread; the frame handles them in updateLogo. A
 * key still pending when Input.clear() runs (the key that resumes a pause) is dropped.
 */
public class Renderer {
    public static boolean done;
    public static int result;
    public static boolean soundEnabled;

    /**
     * Frames each logo stays (2 seconds at 50 ms), and frames of the exit fade.
     */
    public static final int LOGO_FRAMES = 40;
    public static final int EXIT_FRAMES = 10;

    private static final int LOGO_1 = 0, LOGO_2 = 1, SOUND_QUESTION = 2, FINISHED = 3;

    private static int width = 320;
    private static int height = 240;
    private static boolean showLogos = true;
    private static boolean askSound = true;
    private static boolean soundDefault;
    /**
     * Raw key codes (negative) of up, down, the left and the right soft key.
     */
    private static int upKey = -1, downKey = -2, leftSoftKey = -6, rightSoftKey = -7;
    private static final int FIRE_KEY = -5;

    private static int phase;
    private static int tick;
    private static int choice;
    private static int pendingKey;
    /**
     * The label of the main menu's link item (the QQ game centre web page).
     */
    public static final String LINK_LABEL = "Trung t\u00e2m tr\u00f2 ch\u01a1i QQ";

    public Renderer(int screenWidth, int screenHeight) {
        width = screenWidth;
        height = screenHeight;
    }

    /**
     * logos: show the logo screens; sound: the default answer of the sound question; ask: ask the
     * question at all (without it soundEnabled is the default answer). owner is the MIDlet, which
     * these screens do not need. Starts screen 0 over.
     */
    public void init(boolean logos, boolean sound, boolean ask, MIDlet owner) {
        showLogos = logos;
        soundDefault = sound;
        askSound = ask;
        phase = showLogos ? LOGO_1 : SOUND_QUESTION;
        tick = 0;
        choice = soundDefault ? 0 : 1;
        pendingKey = 0;
        done = false;
        result = choice;
        soundEnabled = soundDefault;
    }

    /**
     * The magnitudes of the raw codes of up, down, the left and the right soft key: (1, 2, 6, 7)
     * stands for -1, -2, -6 and -7.
     */
    public static void setKeys(int up, int down, int leftSoft, int rightSoft) {
        upKey = -up;
        downKey = -down;
        leftSoftKey = -leftSoft;
        rightSoftKey = -rightSoft;
    }

    /**
     * The raw code of a key just pressed; 0 drops a key not yet handled.
     */
    public static void handleKey(int keyCode) {
        pendingKey = keyCode;
    }

    /**
     * The main menu and the index of its link item, which opens a web page: that item gets its
     * label in the game's language.
     */
    public static void setMenu(String[] items, int linkIndex) {
        if (items != null && linkIndex >= 0 && linkIndex < items.length) {
            items[linkIndex] = LINK_LABEL;
        }
    }

    /**
     * One frame of screen 0.
     */
    public static void updateLogo() {
        int key = pendingKey;
        pendingKey = 0;
        if (key != 0) {
            // the key is used up here and does not go on to the screen after these
            Input.clear();
        }
        tick++;
        switch (phase) {
            case LOGO_1:
            case LOGO_2:
                if (key != 0 || tick >= LOGO_FRAMES) {
                    phase++;
                    tick = 0;
                }
                break;
            case SOUND_QUESTION:
                if (!askSound) {
                    finish(soundDefault ? 0 : 1);
                } else if (key == upKey || key == downKey || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
                    choice = 1 - choice;
                } else if (key == leftSoftKey || key == FIRE_KEY || key == Canvas.KEY_NUM5) {
                    finish(choice);
                } else if (key == rightSoftKey) {
                    finish(1);
                }
                break;
            default:
                break;
        }
    }

    private static void finish(int option) {
        phase = FINISHED;
        result = option;
        soundEnabled = option == 0;
        done = true;
    }

    public static void paintLogo(Graphics g) {
        g.setClip(0, 0, width, height);
        switch (phase) {
            case LOGO_1:
            case LOGO_2:
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
                if (phase == LOGO_1 && MainCanvas.logoImage1 != null) {
                    g.drawImage(MainCanvas.logoImage1, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (phase == LOGO_2 && MainCanvas.logoImage2 != null) {
                    g.drawImage(MainCanvas.logoImage2, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case SOUND_QUESTION:
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                int lineHeight = Fonts.lineHeight + 5;
                Dialog.drawString(g, "B\u1eadt \u00e2m thanh?", width / 2, 70, Graphics.TOP | Graphics.HCENTER,
                        0xffcf00, -1);
                for (int i = 0; i < MenuTexts.soundOptions.length; i++) {
                    Dialog.drawString(g, MenuTexts.soundOptions[i], width / 2, 110 + lineHeight * i,
                            Graphics.TOP | Graphics.HCENTER, i == choice ? 0x00ff00 : 0xffffff, i == choice ? 0 : -1);
                }
                Dialog.drawString(g, Fonts.softKeyLabels[0], 0, height, Graphics.BOTTOM | Graphics.LEFT, 0xffffff, -1);
                Dialog.drawString(g, "Kh\u00f4ng", width, height, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the fade of screen 11.
     */
    public static void startExit() {
        tick = 0;
        done = false;
    }

    public static void updateExit() {
        tick++;
        if (tick >= EXIT_FRAMES) {
            done = true;
        }
    }

    /**
     * Darkens what is on the screen a little more each frame.
     */
    public static void paintExit(Graphics g) {
        g.setClip(0, 0, width, height);
        Dialog.fillTranslucentRect(g, 0, 0, width, height, (255 * tick / EXIT_FRAMES) << 24);
    }
}
