package com.quarirel.book.view.readingpage;

import android.view.MotionEvent;

/**
 * Moves a PageView horizontally with the finger and animates it to its resting offset.
 */
public final class SwipeController implements PageSwipeListener{
    /**
     * The starting left location of swipe.
     */
    private int viewStartLeft;

    /**
     * The pointer's location on the screen when touch action is down.
     */
    private int touchStartX;

    /**
     * The page view to swipe.
     */
    private PageView targetView;

    /**
     * Whether the drag was started with startDrag; limits how far the view may move left.
     */
    private boolean fromRightEdge;

    /**
     * The width of a PageView.
     */
    private int width;

    /**
     * The listener of the running animation. A listener that has been replaced or cleared ignores
     * late end events.
     */
    SwipeAnimationListener animationListener;
    private SwipeAnimation animator;
    PageTurnCallback endListener;

    public SwipeController() {
        this.animator = new SwipeAnimation();
    }

    /**
     * Sets the width of a PageView.
     *
     * @param width the width of a PageView to set
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    @Override
    public final void startTurn(int startX, int startY, boolean forward) {
        this.touchStartX = startX;
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        if (this.targetView != null) {
            int newLeft = this.viewStartLeft + (int)event.getX() - this.touchStartX;
            // A drag started with startDrag may not move left past −4/5 of the width. For example,
            // a width of 500 gives a limit of −400.
            if (!this.fromRightEdge || newLeft >= (-this.width << 2)/5) {
                this.targetView.offsetLeftAndRight(newLeft - this.targetView.getLeft());
            }
        }

    }

    /**
     * Sets the end listener.
     *
     * @param endListener a PageTurnCallback
     */
    public final void setEndListener(PageTurnCallback endListener) {
        this.endListener = endListener;
    }

    /**
     * Starts dragging.
     *
     * @param pageView the view to drag
     */
    public final void startDrag(PageView pageView) {
        this.viewStartLeft = pageView.getLeft();
        this.targetView = pageView;
        this.fromRightEdge = true;
    }

    @Override
    public final void bindPages(PageView from, PageView to) {
        this.viewStartLeft = from.getLeft();
        this.targetView = from;
        this.fromRightEdge = false;
    }

    @Override
    public final void settle(boolean turnPage) {
        if (this.targetView != null) {
            // When the page does not turn, the view slides back to left 0.
            int endLeft = 0;

            if (turnPage) {
                if (this.fromRightEdge) {
                    endLeft = (-this.width << 2) / 5;
                }else {
                    endLeft = -this.width;
                }
            }

            // A new listener is created each time, so an older animation that ends late fails the
            // identity check and does not report the finish.
            this.animationListener = new SwipeAnimationListener(this);
            this.animator.setAnimationListener(this.animationListener);
            this.animator.animateTo(this.targetView, endLeft);
        }
    }

    @Override
    public final void release() {   // notify the pending listener before stopping the animation
        // Reporting the end before stopping ensures showNextPage fires exactly once, even if
        // stopSwipe triggers its own end event.
        if(this.animationListener != null){
            this.animationListener.onAnimationEnd(this.animator);
            this.animationListener = null;
        }
        this.animator.stopSwipe();
    }
}
