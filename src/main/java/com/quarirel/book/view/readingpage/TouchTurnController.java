package com.quarirel.book.view.readingpage;

import android.os.Handler;
import android.view.MotionEvent;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.ReaderController;
import com.quarirel.book.model.ReaderSettings;

/**
 * Handles touches and the timer during auto reading. Each tick scrolls a split line down; when it
 * passes the view height, the book turns to the next page.
 */
final class TouchTurnController {

    /**
     * AN internal handler to handle message.
     */
    Handler handler;

    /**
     * The ViewBookContentMgr under control.
     */
    final ViewBookContentMgr owner;
    ReaderSettings settings;
    /**
     * The last cursor of touch event during a drag.
     */
    private int touchY;
    /**
     * The last time of a touch down.
     */
    long touchDownTime;
    /**
     * The offset during an auto reading.
     */
    private int scrollOffset;

    /**
     * The position of the last touch down.
     */
    private int touchDownX, touchDownY;
    /**
     * Accumulated fractional scroll distance of the auto reading.
     */
    double autoReadProgress;

    /**
     * Constructor.
     *
     * @param manager       the view book content manager
     */
    TouchTurnController(final ViewBookContentMgr manager) {
        this.owner = manager;
        this.settings = QuariRelApp.getInstance().getReaderSettings();
        this.handler = new AutoTurnHandler(this);
    }

    /**
     * Advances current page by specified y axis offset.
     *
     * @param deltaY offset to advance (can be negative)
     * @return false if the next page could not be prepared, otherwise true
     */
    boolean advanceAutoRead(final int deltaY) {
        //determine the percentage of screen amount that is used for an auto scroll
        this.scrollOffset += deltaY;

        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        //scrolled down to new page?
        if (this.scrollOffset >= this.owner.viewHeight) {
            this.scrollOffset = 0;
            // The page size must be set before turnPage, because the turn advances by the next
            // page's text length.
            ReaderController.instance.setPageSize(this.owner.nextPage.getPageContent().getTextLength());
            ReaderController.instance.turnPage(true);

            //refresh layout to advance content
            this.owner.refreshPage();

            //the bg sident layout turns to next
            if (!this.owner.prepareNext()) {
                return false;
            }
        }

        //update current page scroll
        this.applyScrollOffset();

        return true;
    }

    /**
     * Schedules the next auto reading tick in 50 ms.
     */
    final void scheduleNextTick() {
        // Removing pending ticks first keeps only one tick queued.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 50L);
    }

    /**
     * Draws the next page below the scroll offset and the current page above it.
     */
    final void applyScrollOffset() {
        this.owner.nextPage.setDrawMode(DrawMode.kDrawBottom, this.scrollOffset);
        this.owner.currentPage.setDrawMode(DrawMode.kDrawTop, this.scrollOffset);
    }

    /**
     * start automatic reading timer.
     */
    public final void startAutoRead() {
        this.scheduleNextTick();
    }

    /**
     * Touch evetn callback.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean touchHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchY = y;
                this.touchDownTime = System.currentTimeMillis();
                this.touchDownX = x;
                this.touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (y != this.touchY) {
                    // Dragging moves the auto-read split directly, and dragging upward can move it
                    // back to 0.
                    this.advanceAutoRead(y - this.touchY);
                    this.touchY = y;
                }
                break;
            case MotionEvent.ACTION_UP: {
                long duration = System.currentTimeMillis() - this.touchDownTime;
                double activationDistance = Math.pow(this.touchDownX - x, 2) + Math.pow(this.touchDownY - y, 2);
                activationDistance = Math.sqrt(activationDistance);
                // A tap is a press under 100 ms that moved less than 30 px, or any press that
                // moved less than 10 px.
                if ((duration < 100 && activationDistance < 30) || (activationDistance < 10)) {
                    this.owner.activity.showAutoReadMenu();
                }
                this.touchDownTime = 0L;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                this.touchDownTime = 0L;
                break;
            default:
                touchHandled = false;
        }
        return touchHandled;
    }


    /**
     * stop calling this controller and release the reference.
     */
    public final void release() {
        // Must be called only once, because handler is null afterwards and cancelAutoRead would
        // throw.
        this.handler.removeMessages(1);
        this.handler = null;

        ViewBookContentMgr.clearTouchController(this.owner, null);
    }

    public final void cancelAutoRead() {
        this.handler.removeMessages(1);
    }



}
