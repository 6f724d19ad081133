/*
 * Callback that receives a brightness change as a percentage value.
 */
package com.quarirel.book.view.readingpage;

public interface OnBrightnessListener {
    abstract public void onBrightnessChanged(int percent);
}
