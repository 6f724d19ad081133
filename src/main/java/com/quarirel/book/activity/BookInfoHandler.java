package com.quarirel.book.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so pending messages do not keep a finished activity alive.
 */
final class BookInfoHandler extends Handler {
    
    private WeakReference activityRef;
    
    public BookInfoHandler(ActivityBookInfo activity)
    {
        activityRef = new WeakReference(activity);
    }
    
    @Override
    public final void handleMessage (Message msg)
    {
        ActivityBookInfo activity = (ActivityBookInfo) activityRef.get();
        // Messages are dropped once the activity is gone or its UI handler has been cleared.
        if ((activity == null) || (activity.uiHandler == null))
        {
            return;
        }
        activity.onLoadResult(msg.what);
    }
}
