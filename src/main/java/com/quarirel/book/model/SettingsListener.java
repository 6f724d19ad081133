/*
 * Callback that ReaderSettings fires after the full-screen setting changes.
 */
package com.quarirel.book.model;

public interface SettingsListener {
    void onSettingsChanged();
}
