package com.quarirel.book.view.readingpage;

/**
 * Called with the index of the new page.
 */
public interface OnPageChangeListener {
    abstract public void onMenuItemClick(int index);
}
