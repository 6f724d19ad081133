/*
 * Click listener that closes the download screen by finishing its activity.
 */
package com.quarirel.book.activity;

import android.view.View;

final class DownloadCloseClickListener implements View.OnClickListener {
    private ActivityDownload download;

    DownloadCloseClickListener(ActivityDownload download) {
        this.download = download;
    }

    @Override
    public void onClick(View v) {
        download.finish();
    }
}
