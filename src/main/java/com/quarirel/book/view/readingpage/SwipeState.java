package com.quarirel.book.view.readingpage;

/**
 * The phase of a horizontal swipe.
 */
enum SwipeState {
    /**
     * Waiting for a swipe.
     */
    kWaiting,

    /**
     * Moving to left.
     */
    kMoveToLeft,

    /**
     * Moving to right.
     */
    kMoveToRight,

    /**
     * Not appliable.
     */
    kNone
    }
