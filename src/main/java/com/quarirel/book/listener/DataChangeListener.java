/*
 * Callback that ReaderController fires after reading a page or saving progress.
 */
package com.quarirel.book.listener;

public interface DataChangeListener {
    void onDataChanged();
}
