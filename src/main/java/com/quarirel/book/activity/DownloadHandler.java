package com.quarirel.book.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the download screen weakly; any message triggers a list redraw.
 */
final class DownloadHandler extends Handler {

    private WeakReference downloadRef;

    public DownloadHandler(ActivityDownload download) {
        this.downloadRef = new WeakReference(download);
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityDownload download = (ActivityDownload) downloadRef.get();
        // get() returns null once the activity is collected; the message is then dropped.
        if (download != null) {
            download.adapter.notifyDataSetChanged();
        }
    }
}
