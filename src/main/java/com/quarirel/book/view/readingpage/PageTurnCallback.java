package com.quarirel.book.view.readingpage;

/**
 * Notified once a swipe animation has settled.
 */
public abstract interface PageTurnCallback {

    /**
     * Called when the swipe animation ends.
     */
    public void showNextPage();
}
