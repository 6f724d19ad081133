package com.quarirel.book.view.readingpage;

/**
 * Called with the new font size.
 */
public interface OnPageIndexListener {
    abstract public void onFontSizeChanged(int fontSize);
}
