/*
 * Boots the MIDlet headlessly through GameHarness, passes the logo frames and the sound question,
 * then drives the main menu by key taps. Checks combine MainCanvas static state (screen,
 * menuIndex, helpPage, running) with sampled pixels. Each pixel's colour is compared channel by
 * channel with the known placeholder colours. GameHarness.menu() brings a test to screen 2, and
 * select walks the cursor down to an item. Side effects are read from the harness (requests,
 * destroyed) or from a redirected System.out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The start and the main menu, run through CMIDlet and MainCanvas on the headless device.
 */
public class MenuTest {
    /**
     * Colours of the placeholder images (tools/placeholders.py): the cover, the six menu strips,
     * the pause image.
     */
    private static final int COVER = 0x203050;
    private static final int[] STRIPS = {0xc04040, 0xc0a040, 0x40c040, 0x40c0c0, 0x4060c0, 0xa040c0};
    private static final int PAUSE = 0x606060;

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) separately and ignores alpha,
        // allowing up to 8 either way per channel. For example, 0xc04040 matches 0xc44838 (4, 8,
        // -8) but not 0xd04040 (16).
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                    Math.abs(difference) <= 8);
        }
    }

    /**
     * The strip of the selected item, at the centre of the menu line.
     */
    private static int selectedStrip() {
        // Samples the horizontal centre, x 160, seven pixels below menuY, where the selected
        // item's strip is drawn.
        return GameHarness.pixel(160, MainCanvas.menuY + 7);
    }

    private static void select(int item) {
        // Only down is used, so reaching an item above the cursor relies on down wrapping from 5
        // to 0.
        while (MainCanvas.menuIndex != item) {
            GameHarness.tap(Input.DOWN);
        }
    }

    @Test
    public void logosPassThenTheMenuShowsCoverAndMovesWithWrapAround() {
        GameHarness.start();
        GameHarness.frames(Renderer.LOGO_FRAMES);
        // A raw star press for one frame during the sound question leaves screen 0.
        GameHarness.pressRaw('*');
        GameHarness.frames(1);
        GameHarness.releaseRaw('*');
        assertEquals(0, GameHarness.screen());
        // the key that resumes from a pause does not answer the question
        GameHarness.canvas.hideNotify();
        GameHarness.tap(Input.SOFT_RIGHT);
        GameHarness.frame();
        assertEquals(0, GameHarness.screen());
        // the sound question starts on "off": down moves to "on", the left soft key takes it
        GameHarness.tap(Input.DOWN);
        GameHarness.tap(Input.SOFT_LEFT);
        assertEquals(2, GameHarness.screen());
        assertTrue(Audio.enabled);

        GameHarness.frame();
        assertColor(COVER, GameHarness.pixel(10, 10));
        assertColor(STRIPS[0], selectedStrip());
        // Down and right add one, up and left take one away. The trace is 0, 1, 2, 1, 0, and then
        // up from 0 wraps to 5. The down after the loop wraps 5 back to 0.
        int[] keys = {Input.DOWN, Input.RIGHT, Input.UP, Input.LEFT, Input.UP};
        int[] expected = {1, 2, 1, 0, 5};
        for (int i = 0; i < keys.length; i++) {
            GameHarness.tap(keys[i]);
            GameHarness.frame();
            assertEquals(expected[i], MainCanvas.menuIndex);
            assertColor(STRIPS[expected[i]], selectedStrip());
        }
        GameHarness.tap(Input.DOWN);
        assertEquals(0, MainCanvas.menuIndex);
    }

    @Test
    public void newGameAndContinueAreRefusedInTheEmulator() {
        GameHarness.menu();
        // System.out is swapped for an auto-flushing capture and restored in finally so later
        // tests print normally. Both fire on New game and the left soft key on Continue leave
        // screen 2.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GameHarness.tap(Input.FIRE);
            GameHarness.frames(2);
            assertEquals(2, GameHarness.screen());
            GameHarness.tap(Input.DOWN);
            GameHarness.tap(Input.SOFT_LEFT);
            GameHarness.frames(2);
            assertEquals(2, GameHarness.screen());
        } finally {
            System.setOut(out);
        }
        String refusal = "Kh\u00f4ng c\u00f3 kh\u1ea3 n\u0103ng t\u1ea1i m\u00e1y m\u00f4 ph\u1ecfng";
        String text = new String(printed.toByteArray());
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of occurrences even when the text ends with the message. Exactly 2 means one
        // refusal for each item.
        assertEquals(text, 2, text.split(refusal, -1).length - 1);
    }

    @Test
    public void qqItemAsksThenHandsTheAddressToThePhone() {
        GameHarness.menu();
        select(2);
        // The first fire opens screen 25 and the right soft key cancels with no platform request.
        // The second time a second fire confirms, which gives exactly one request whose address
        // prefix is checked.
        GameHarness.tap(Input.FIRE);
        assertEquals(25, GameHarness.screen());
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());
        assertTrue(GameHarness.requests.isEmpty());

        select(2);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.FIRE);
        assertEquals(1, GameHarness.requests.size());
        assertTrue(GameHarness.requests.get(0).startsWith("http://g.3g.qq.com/"));
    }

    @Test
    public void helpPagesTurnAndInfoShowsThenBackReturns() {
        GameHarness.menu();
        select(3);
        GameHarness.tap(Input.FIRE);
        assertEquals(9, GameHarness.screen());
        GameHarness.frame();
        assertTrue(MainCanvas.helpLines.length > 6);
        assertTrue(MainCanvas.helpLines[0].startsWith("\u0110i\u1ec1u khi\u1ec3n"));
        // a key held for three frames turns one page
        GameHarness.hold(Input.RIGHT, 3);
        assertEquals(1, MainCanvas.helpPage);
        GameHarness.tap(Input.LEFT);
        GameHarness.tap(Input.LEFT);
        assertEquals(0, MainCanvas.helpPage);
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());

        select(4);
        GameHarness.tap(Input.FIRE);
        assertEquals(10, GameHarness.screen());
        GameHarness.frame();
        assertTrue(MainCanvas.helpLines[0].startsWith("Tr\u00f2 ch\u01a1i"));
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());
    }

    @Test
    public void exitAsksThenConfirmEndsTheMidlet() {
        GameHarness.menu();
        // Up from 0 wraps to item 5. Fire opens screen 8, the right soft key cancels it, and the
        // left soft key confirms, which stops the loop and destroys the MIDlet exactly once.
        GameHarness.tap(Input.UP);
        assertEquals(5, MainCanvas.menuIndex);
        GameHarness.tap(Input.FIRE);
        assertEquals(8, GameHarness.screen());
        GameHarness.tap(Input.SOFT_RIGHT);
        assertEquals(2, GameHarness.screen());

        select(5);
        GameHarness.tap(Input.FIRE);
        GameHarness.tap(Input.SOFT_LEFT);
        assertFalse(MainCanvas.running);
        assertEquals(1, GameHarness.destroyed);
    }

    @Test
    public void hidingPausesOnThePauseImageAndBackResumes() {
        GameHarness.menu();
        // While paused, a down tap leaves the index at 0 and the pause image in place. After
        // resuming, the same tap moves the index to 1.
        GameHarness.canvas.hideNotify();
        GameHarness.tap(Input.DOWN);
        assertColor(PAUSE, GameHarness.pixel(160, 120));
        assertEquals(0, MainCanvas.menuIndex);
        GameHarness.tap(Input.SOFT_RIGHT);
        GameHarness.frame();
        assertEquals(2, GameHarness.screen());
        assertColor(COVER, GameHarness.pixel(10, 10));
        GameHarness.tap(Input.DOWN);
        assertEquals(1, MainCanvas.menuIndex);
    }
}
