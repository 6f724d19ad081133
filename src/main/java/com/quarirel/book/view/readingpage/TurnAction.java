package com.quarirel.book.view.readingpage;

/**
 * The kind of page change requested.
 */
enum TurnAction {
    /**
     * Turn to next page.
     */
    turnForward,

    /**
     * Turn to previous page.
     */
    turnBackward,

    /**
     * Update current page.
     */
    updateCurrent,

    /**
     * Turn page automatically.
     */
    autoRead
}
