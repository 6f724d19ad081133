/*
 * Callback that BookshelfManager fires after its book list gains a book, loses one or is
 * re-sorted.
 */
package com.quarirel.book.listener;

public interface RefreshListener {
    void onRefresh();
}
