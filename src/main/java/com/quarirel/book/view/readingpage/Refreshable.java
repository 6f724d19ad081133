/*
 * Interface for objects that can be told to refresh themselves.
 */
package com.quarirel.book.view.readingpage;

public interface Refreshable {

    public abstract void refresh();
}
