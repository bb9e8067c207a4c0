package unnamed;

import game.CMIDlet;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game inside the test JVM on MicroEmulator's headless device (its resizable device at
 * 320 x 240, record stores in memory), created through CMIDlet as the emulator creates it, and
 * driven frame by frame from the test.
 * <p>
 * Use: {@code GameHarness.menu()} (or {@code start()} for the logo screens) at the beginning of a
 * test, then {@code tap(Input.FIRE)}, {@code press}/{@code release} (key bits) or
 * {@code pressRaw}/{@code releaseRaw} (raw key codes), {@code frames(n)}, and read
 * {@code MainCanvas.screenState} (or {@code screen()}), {@code pixel(x, y)}, {@code requests},
 * {@code destroyed}.
 * <p>
 * The canvas is never made current (the Display's event thread is stopped before startApp), so
 * nothing paints it but frame(). MainCanvas's own game thread is ended once after startApp, the
 * way it ends in the game (running false, then exitApp); frame() does what one pass of its loop
 * does. Every test therefore sees the same frames, keys and screens whatever the machine's speed.
 */
public final class GameHarness {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;

    /**
     * Addresses the game handed to platformRequest since the last menu() or start().
     */
    public static final List<String> requests = new ArrayList<String>();
    /**
     * notifyDestroyed calls (the MIDlet ending) since the last menu() or start().
     */
    public static int destroyed;

    public static MainCanvas canvas;
    public static Image screenImage;
    private static Graphics graphics;
    private static volatile Thread gameThread;
    private static MIDletContext midletContext;

    private GameHarness() {
    }

    /**
     * The game on the main menu (screen 2) with its first item selected and no key down.
     */
    public static MainCanvas menu() {
        boot();
        clearState();
        MainCanvas.setScreen(2);
        return canvas;
    }

    /**
     * The game at its start: the logo screens (screen 0) as the canvas's constructor leaves them.
     */
    public static MainCanvas start() {
        boot();
        clearState();
        MainCanvas.renderer.init(true, false, true, CMIDlet.midlet);
        MainCanvas.setScreen(0);
        return canvas;
    }

    /**
     * A new game behind the demo check: the intro (screen 26, what the check guards) skipped with
     * the back key, map 0 loaded, the world (screen 4) drawn once.
     */
    public static MainCanvas newGame() {
        menu();
        MainCanvas.setScreen(26);
        tap(Input.SOFT_RIGHT);
        untilScreen(4);
        frame();
        return canvas;
    }

    /**
     * The player carried to map through a map transfer (MainCanvas.startMap) at x, y in pixels,
     * loaded and the world drawn once.
     */
    public static MainCanvas transfer(int map, int x, int y) {
        MainCanvas.startMap(map, x, y, 1, false);
        untilScreen(4);
        frame();
        return canvas;
    }

    /**
     * Frames until the screen shows. While the loader thread has steps left, the frames wait for
     * it, however slow the machine.
     */
    public static MainCanvas untilScreen(int screen) {
        long deadline = System.currentTimeMillis() + 20000;
        for (int i = 0; i < 1000 && MainCanvas.screenState != screen && System.currentTimeMillis() < deadline; i++) {
            if (MainCanvas.screenState == 3 && MainCanvas.getLoadCounter() < 100) {
                i--;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
                continue;
            }
            frame();
        }
        if (MainCanvas.screenState != screen) {
            throw new IllegalStateException("screen " + MainCanvas.screenState + " instead of " + screen);
        }
        return canvas;
    }

    /**
     * One frame as MainCanvas.run draws it: the key clock, then paint; once running turns false
     * the loop is over and exitApp ends the MIDlet. Frames after that do nothing.
     */
    public static void frame() {
        if (!MainCanvas.running) {
            return;
        }
        Input.update();
        canvas.paint(graphics);
        if (!MainCanvas.running) {
            MainCanvas.exitApp();
        }
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Presses the keys of the given Input bits (one raw key per bit), as the device would.
     */
    public static void press(int bits) {
        for (int bit = 1; bit <= Input.FIRE; bit <<= 1) {
            if ((bits & bit) != 0) {
                canvas.keyPressed(rawCode(bit));
            }
        }
    }

    public static void release(int bits) {
        for (int bit = 1; bit <= Input.FIRE; bit <<= 1) {
            if ((bits & bit) != 0) {
                canvas.keyReleased(rawCode(bit));
            }
        }
    }

    /**
     * Press, one frame, release, one frame: a key struck once, as a player strikes it (a key
     * released is not pressed again within the same frame).
     */
    public static void tap(int bits) {
        press(bits);
        frame();
        release(bits);
        frame();
    }

    /**
     * Holds the keys of bits for frames frames.
     */
    public static void hold(int bits, int frames) {
        press(bits);
        frames(frames);
        release(bits);
    }

    public static void pressRaw(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    public static void releaseRaw(int keyCode) {
        canvas.keyReleased(keyCode);
    }

    public static int screen() {
        return MainCanvas.screenState;
    }

    /**
     * The RGB colour (no alpha) at (x, y) of the last frame.
     */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * The raw code that MicroEmulator's devices send for a key bit.
     */
    public static int rawCode(int bit) {
        switch (bit) {
            case Input.UP:
                return -1;
            case Input.DOWN:
                return -2;
            case Input.LEFT:
                return -3;
            case Input.RIGHT:
                return -4;
            case Input.FIRE:
                return -5;
            case Input.SOFT_LEFT:
                return -6;
            case Input.SOFT_RIGHT:
                return -7;
            case Input.KEY_0:
                return '0';
            case Input.KEY_1:
                return '1';
            case Input.KEY_3:
                return '3';
            case Input.KEY_7:
                return '7';
            case Input.KEY_9:
                return '9';
            case Input.KEY_STAR:
                return '*';
            case Input.KEY_POUND:
                return '#';
            default:
                throw new IllegalArgumentException("no key for bit " + bit);
        }
    }

    private static void clearState() {
        // notifyDestroyed unregisters the MIDlet; the tests go on with it
        MIDletBridge.registerMIDletContext(midletContext);
        MainCanvas.running = true;
        setPaused(false);
        MainCanvas.inputLocked = false;
        MainCanvas.isMenuLocked = false;
        MainCanvas.noSaveOpen = false;
        MainCanvas.confirmExitOpen = false;
        Input.clear();
        requests.clear();
        destroyed = 0;
    }

    private static void setPaused(boolean paused) {
        try {
            Field field = MainCanvas.class.getDeclaredField("paused");
            field.setAccessible(true);
            field.setBoolean(null, paused);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void boot() {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new HeadlessContext();
        try {
            DeviceImpl device = DeviceImpl.create(context, GameHarness.class.getClassLoader(),
                    DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, WIDTH, HEIGHT));
            DeviceFactory.setDevice(device);
        } catch (Exception e) {
            throw new IllegalStateException("MicroEmulator's device could not be created", e);
        }
        MIDletBridge.setMicroEmulator(new Emulator());

        CMIDlet midlet = new CMIDlet();
        // The Display's event thread would show the canvas and paint it on its own: stop it first.
        Display.getDisplay(midlet);
        midletContext = MIDletBridge.getMIDletContext(midlet);
        midletContext.getMIDletAccess().getDisplayAccess().clean();
        try {
            midletContext.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new IllegalStateException("startApp failed", e);
        }
        canvas = CMIDlet.canvas;

        // End MainCanvas's game thread the way the game ends it, and wait until it is gone.
        MainCanvas.running = false;
        long deadline = System.currentTimeMillis() + 10000;
        while (gameThread == null && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        if (gameThread == null) {
            throw new IllegalStateException("the game thread did not end");
        }
        try {
            gameThread.join(10000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        MainCanvas.running = true;

        screenImage = Image.createImage(WIDTH, HEIGHT);
        graphics = screenImage.getGraphics();
    }

    /**
     * What Headless gives the device: no window, fonts and images from AWT.
     */
    private static final class HeadlessContext implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return GameHarness.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            requests.add(url);
            return false;
        }
    }

    /**
     * The emulator as the MIDlet sees it: record stores in memory, platformRequest and
     * notifyDestroyed recorded for the tests.
     */
    private static final class Emulator implements MicroEmulator {
        private final RecordStoreManager recordStores = new MemoryRecordStoreManager();

        Emulator() {
            recordStores.init(this);
        }

        public RecordStoreManager getRecordStoreManager() {
            return recordStores;
        }

        public Launcher getLauncher() {
            return null;
        }

        public String getAppProperty(String key) {
            return null;
        }

        public InputStream getResourceAsStream(String name) {
            return GameHarness.class.getResourceAsStream(name);
        }

        public void notifyDestroyed(MIDletContext midletContext) {
            destroyed++;
            if (gameThread == null) {
                gameThread = Thread.currentThread();
            }
        }

        public void destroyMIDletContext(MIDletContext midletContext) {
        }

        public int checkPermission(String permission) {
            return 1;
        }

        public boolean platformRequest(String url) {
            requests.add(url);
            return false;
        }
    }
}
