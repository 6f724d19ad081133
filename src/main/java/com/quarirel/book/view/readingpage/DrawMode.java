package com.quarirel.book.view.readingpage;

/**
 * How much of a page a PageView draws, relative to the split offset.
 */
public enum DrawMode {
    kDrawFull, // draw all contents
    kDrawTop, // draw the top part
    kDrawBottom
    // draw the bottom part
}
