/*
 * Receives ReaderController's chapter progress whenever the computed value changes or a seek sets
 * it.
 */
package com.quarirel.book.listener;

public interface ProgressListener {
    /**
     * @param progress (0-10000)
     */
    void onProgress(int progress);
}
