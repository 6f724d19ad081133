package com.quarirel.book.listener;

public interface ScrollListener {
    /***
     * Called by the reader controller when the page needs to scroll.
     * @param to_next scroll to next page or prev page
     */
    void onScroll(boolean to_next);
}
