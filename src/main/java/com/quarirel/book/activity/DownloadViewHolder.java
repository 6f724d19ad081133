/*
 * Caches a download row's views; they are set once when the row is inflated and read on each bind.
 * The adapter argument is not stored.
 */
package com.quarirel.book.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class DownloadViewHolder {
    ProgressBar progressBar;
    ImageView downloadButton;
    NetworkImageView coverView;
    TextView nameView;
    TextView bookmarkView;
    TextView statusView;

    DownloadViewHolder(DownloadListAdapter adapter) {
    }
}
