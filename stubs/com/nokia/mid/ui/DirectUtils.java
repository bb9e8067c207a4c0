/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), a library that Nokia phones carry and
 * no registry serves. getDirectGraphics wraps a MIDP Graphics; translucent fills are drawn through an
 * ARGB image, which MIDP 2.0 blends when it draws it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillRectARGB(int x, int y, int width, int height, int argb) {
                if (width <= 0 || height <= 0) {
                    return;
                }
                int[] row = new int[width];
                for (int i = 0; i < width; i++) {
                    row[i] = argb;
                }
                // one row image drawn height times keeps the buffer small
                Image line = Image.createRGBImage(row, width, 1, true);
                for (int j = 0; j < height; j++) {
                    g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
                }
            }
        };
    }
}
