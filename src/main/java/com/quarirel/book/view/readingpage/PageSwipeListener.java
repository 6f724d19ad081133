package com.quarirel.book.view.readingpage;

import android.view.MotionEvent;

/**
 * Drives a horizontal page drag and its settle animation, from the touch start through to
 * finishing or cancelling.
 */
public abstract interface PageSwipeListener {

    /**
     * Sets the touch start point.
     *
     * @param startX the start point
     */
    public void startTurn(int startX, int startY, boolean forward);

    /**
     * update the state by touch event
     */
    public void onTouchEvent(MotionEvent event);

    /**
     * Prepare to swipe.
     *
     * @param from view turn from
     * @param to   view turn to
     */
    public void bindPages(PageView from, PageView to);

    /**
     * animate.
     *
     * @param turnPage is true, the pageView should change to next, otherwise back to original;
     */
    public void settle(boolean turnPage);
    /**
     * Cancel swipping in any state.
     */
    public void release();
}
