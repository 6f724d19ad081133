package com.quarirel.book.view.readingpage;

/**
 * Called with the new page index.
 */
public interface OnPageIndexListener {
    abstract public void onPageIndexChanged(int index);
}
