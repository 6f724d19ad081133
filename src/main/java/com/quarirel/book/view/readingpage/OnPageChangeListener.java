package com.quarirel.book.view.readingpage;

/**
 * Called with the id of the clicked menu item.
 */
public interface OnPageChangeListener {
    abstract public void onMenuItemClick(int menuItemId);
}
