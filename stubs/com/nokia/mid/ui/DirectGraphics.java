/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), a library that Nokia phones carry
 * and no registry serves. Only what this game calls is here.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    /**
     * Fills a rectangle with a colour whose top byte is its alpha (0 clear, 255 opaque).
     */
    void fillRectARGB(int x, int y, int width, int height, int argb);
}
