/*
 * Callback type that hands a JSON object to its implementer.
 */
package com.quarirel.book.view.readingpage;

import org.json.JSONObject;

public interface JsonDataCallback {
    public abstract void onDataReceived(JSONObject data);
}
