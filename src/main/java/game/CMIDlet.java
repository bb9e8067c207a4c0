package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet: creates the canvas once and shows it. destroyApp ends the MIDlet, which is how
 * MainCanvas.exitApp leaves the game.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet midlet;
    public static MainCanvas canvas;

    public CMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * The emulator pauses the MIDlet where a phone hides the canvas: the game pauses the same way.
     */
    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        MainCanvas.running = false;
        notifyDestroyed();
    }
}
