/*
 * Callback that receives a progress value as one integer argument.
 */
package com.quarirel.book.view.readingpage;

public abstract interface OnProgressListener {
    abstract public void onProgress(int progress);
}
