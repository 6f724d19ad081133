package com.quarirel.book.view.readingpage;

/**
 * Called with the new page index.
 */
public interface OnPageIndexListener {
    abstract public void onFontSizeChanged(int index);
}
