/*
 * Callback that receives the index of a newly chosen reading background.
 */
package com.quarirel.book.view.readingpage;

public interface BackgroundChangeListener {
    void onBackgroundChanged(int index);
}
