/*
 * Checks Dialog's screen-axis angles and the distance and projections built on them, random's
 * inclusive range, overlaps and wrapText, with no game state except the fonts that wrapText
 * measures.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The geometry, random numbers and text wrapping that the screens and enemies build on.
 */
public class DialogTest {
    @Test
    public void anglesAndProjectionsFollowTheScreenAxes() {
        assertEquals(0, Dialog.angle(5, 0));
        assertEquals(90, Dialog.angle(0, 5));
        assertEquals(180, Dialog.angle(-5, 0));
        assertEquals(270, Dialog.angle(0, -5));
        // Coordinates this large still give the exact diagonal, so angle works past small inputs.
        assertEquals(135, Dialog.angle(-300000, 300000));
        int angle = Dialog.angle(3000, -4000);
        // A 3-4-5 triangle: the distance of (300, -400) is exactly 500.
        assertEquals(500, Dialog.distance(300, -400));
        // Projecting length 5000 along the angle of (3000, -4000) returns that vector to within 30
        // either way.
        assertEquals(3000, Dialog.projectX(5000, angle), 30);
        assertEquals(-4000, Dialog.projectY(5000, angle), 30);
        assertEquals(-18, Dialog.projectX(18, 180));
    }

    @Test
    public void randomIncludesBothEnds() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 2000; i++) {
            int r = Dialog.random(-20, 20);
            // Both ends are included: out of 41 possible values, each of -20 and 20 must come up
            // at least once in 2000 draws.
            assertTrue(r >= -20 && r <= 20);
            low |= r == -20;
            high |= r == 20;
        }
        assertTrue(low && high);
    }

    @Test
    public void overlapsNeedsSharedArea() {
        short[] a = {0, 0, 10, 10};
        assertTrue(Dialog.overlaps(a, new short[]{9, 9, 20, 20}));
        // Boxes that only touch at x = 10 share no area, while the first pair shares the square
        // from 9 to 10.
        assertFalse(Dialog.overlaps(a, new short[]{10, 0, 20, 10}));
    }

    @Test
    public void wrapTextKeepsLinesWithinTheWidth() {
        // Boots the game, so Fonts.defaultFont can measure the lines.
        GameHarness.menu();
        String text = "Ph\u00edm 2: nh\u1ea3y; nh\u1ea5n l\u1ea7n n\u1eefa khi \u0111ang tr\u00ean kh\u00f4ng \u0111\u1ec3 nh\u1ea3y hai l\u1ea7n.\nPh\u00edm 5";
        String[] lines = Dialog.wrapText(text, Fonts.defaultFont, 120);
        assertTrue(lines.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], Fonts.defaultFont.stringWidth(lines[i]) <= 120);
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        // Joining the lines with single spaces gives back the text with its newline as a space, so
        // a break drops only one space or the newline.
        assertEquals(text.replace('\n', ' '), joined.toString());
        // The newline forces a break, so the text after it is a line of its own.
        assertEquals("Ph\u00edm 5", lines[lines.length - 1]);
    }
}
