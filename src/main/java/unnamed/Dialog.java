package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers (outlined text, wrapped text, digit strips, translucent fills, message boxes),
 * image loading, random numbers and integer geometry (angles in whole degrees, 0 to 359, with y
 * growing downward as on the screen).
 */
public class Dialog {
    /**
     * sin of 0 to 90 degrees, times 65536.
     */
    private static final int[] SIN = new int[91];
    private static final Random random = new Random();

    static {
        for (int i = 0; i <= 90; i++) {
            SIN[i] = (int) (Math.sin(Math.toRadians(i)) * 65536.0 + 0.5);
        }
    }

    /**
     * sin(angle) times 65536, for any whole angle.
     */
    private static int sin(int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        if (angle <= 90) {
            return SIN[angle];
        } else if (angle <= 180) {
            return SIN[180 - angle];
        } else if (angle <= 270) {
            return -SIN[angle - 180];
        }
        return -SIN[360 - angle];
    }

    private static int cos(int angle) {
        return sin(angle + 90);
    }

    /**
     * length times a sine or cosine value (times 65536), rounded to the nearest whole number.
     */
    private static int scale(int length, int value) {
        long product = (long) length * value;
        if (product < 0) {
            return (int) -((-product + 32768) >> 16);
        }
        return (int) ((product + 32768) >> 16);
    }

    /**
     * Direction of the vector (dx, dy) in degrees, 0 to 359: 0 points right, 90 down, 180 left,
     * 270 up. The zero vector gives 0.
     */
    public static int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        long ax = Math.abs((long) dx);
        long ay = Math.abs((long) dy);
        // ay * cos(a) - ax * sin(a) is the length times sin(direction - a), so the angle that makes
        // it smallest is the direction within the first quadrant.
        int best = 0;
        long bestError = Long.MAX_VALUE;
        for (int a = 0; a <= 90; a++) {
            long error = Math.abs(ay * SIN[90 - a] - ax * SIN[a]);
            if (error < bestError) {
                bestError = error;
                best = a;
            }
        }
        int result;
        if (dx >= 0) {
            result = dy >= 0 ? best : 360 - best;
        } else {
            result = dy >= 0 ? 180 - best : 180 + best;
        }
        return result % 360;
    }

    /**
     * Length of the vector (dx, dy), rounded down.
     */
    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /**
     * length times cos(angle): the x part of a step of that length in that direction.
     */
    public static int projectX(int length, int angle) {
        return scale(length, cos(angle));
    }

    /**
     * length times sin(angle): the y part of a step of that length in that direction.
     */
    public static int projectY(int length, int angle) {
        return scale(length, sin(angle));
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * True if two rectangles {left, top, right, bottom} share any area; right and bottom are
     * outside the rectangle.
     */
    public static boolean overlaps(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * Loads /img/name.png from the jar. A missing or broken image is reported and gives null.
     */
    public static Image loadImage(String name) {
        String path = "/img/" + name + ".png";
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("loadImage: " + path + " not found");
        } catch (RuntimeException e) {
            System.out.println("loadImage: " + path + " " + e);
        }
        return null;
    }

    /**
     * Breaks text into lines no wider than width in font: at spaces where it can, inside a word
     * only when the word alone is too wide. A '\n' always starts a new line.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        if (text != null) {
            int start = 0;
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                wrapParagraph(text.substring(start, end), font, width, lines);
                start = end + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapParagraph(String text, Font font, int width, Vector lines) {
        String line = "";
        int i = 0;
        while (i < text.length()) {
            int next = text.indexOf(' ', i);
            if (next < 0) {
                next = text.length();
            }
            String word = text.substring(i, next);
            i = next + 1;
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(joined) <= width) {
                line = joined;
                continue;
            }
            if (line.length() > 0) {
                lines.addElement(line);
            }
            // a word wider than the line is cut where it fills one
            while (font.stringWidth(word) > width && word.length() > 1) {
                int cut = word.length() - 1;
                while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                lines.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            line = word;
        }
        if (line.length() > 0 || lines.size() == 0 || text.length() == 0) {
            lines.addElement(line);
        }
    }

    /**
     * Draws lines one under the other on MainCanvas.graphics, the first at (x, y).
     */
    public static void drawLines(String[] lines, int x, int y, int textColor, int outlineColor, int anchor) {
        Graphics g = MainCanvas.graphics;
        if (g == null || lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            drawString(g, lines[i], x, y + Fonts.lineHeight * i, anchor, textColor, outlineColor);
        }
    }

    /**
     * Draws text in the current font, ringed by outlineColor one pixel around unless outlineColor
     * is -1.
     */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws text centred in the box, cut off at its edges.
     */
    public static void drawStringInBox(Graphics g, String text, int x, int y, int width, int height, int textColor,
            int outlineColor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int top = y + (height - g.getFont().getHeight()) / 2;
        drawString(g, text, x + width / 2, top, Graphics.TOP | Graphics.HCENTER, textColor, outlineColor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws number with a strip of glyphCount equal-width glyphs whose first ten are '0' to '9'. A
     * character that is not a digit leaves a glyph-wide gap. The anchor places the whole number.
     */
    public static void drawNumber(Graphics g, Image digits, String number, int x, int y, int anchor, int glyphCount) {
        if (digits == null || number == null || glyphCount <= 0) {
            return;
        }
        int glyphWidth = digits.getWidth() / glyphCount;
        int glyphHeight = digits.getHeight();
        int width = glyphWidth * number.length();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= glyphHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= glyphHeight;
        }
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(i) - '0';
            if (digit >= 0 && digit <= 9 && digit < glyphCount) {
                g.drawRegion(digits, digit * glyphWidth, 0, glyphWidth, glyphHeight, 0, x + i * glyphWidth, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Fills a rectangle with an ARGB colour, blending it over what is there (alpha 0 draws
     * nothing, 255 covers).
     */
    public static void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int argb) {
        int alpha = argb >>> 24;
        if (alpha == 0 || width <= 0 || height <= 0) {
            return;
        }
        if (alpha == 255) {
            int color = g.getColor();
            g.setColor(argb & 0xffffff);
            g.fillRect(x, y, width, height);
            g.setColor(color);
            return;
        }
        DirectUtils.getDirectGraphics(g).fillRectARGB(x, y, width, height, argb);
    }

    /**
     * A message box in the middle of the screen: the wrapped text and, under it, the soft key
     * labels (left and right, either may be null).
     */
    public static void showMessage(Graphics g, String text, String left, String right, int textColor,
            int outlineColor) {
        g.setClip(0, 0, 320, 240);
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        int width = 260;
        String[] lines = wrapText(text, font, width - 20);
        boolean labels = left != null || right != null;
        int height = lines.length * lineHeight + 16 + (labels ? lineHeight + 4 : 0);
        int x = (320 - width) / 2;
        int y = (240 - height) / 2;
        g.setColor(0xf0e0b0);
        g.fillRect(x, y, width, height);
        g.setColor(0x804000);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        for (int i = 0; i < lines.length; i++) {
            drawString(g, lines[i], 160, y + 8 + lineHeight * i, Graphics.TOP | Graphics.HCENTER, textColor,
                    outlineColor);
        }
        int labelY = y + height - 6;
        if (left != null) {
            drawString(g, left, x + 8, labelY, Graphics.BOTTOM | Graphics.LEFT, textColor, outlineColor);
        }
        if (right != null) {
            drawString(g, right, x + width - 8, labelY, Graphics.BOTTOM | Graphics.RIGHT, textColor, outlineColor);
        }
    }
}
