/*
 * List adapter for the download manager screen. Each row shows a book from download.bookManager
 * with its cover, name, percent of chapters downloaded, and a status with a matching icon. The
 * status comes from the service's waiting and downloading id sets, which the activity receives
 * when the service binds; they are checked in that order before completion.
 */
package com.quarirel.book.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.R;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.network.RequestManager;

final class DownloadListAdapter extends BaseAdapter {
    private ActivityDownload download;

    DownloadListAdapter(ActivityDownload download) {
        this.download = download;
    }

    public int getCount() {
        // Count and items come live from bookManager, so changes there only show after
        // notifyDataSetChanged.
        return download.bookManager.getCount();
    }

    public Object getItem(int position) {
        return download.bookManager.getBook(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BookInfo book = download.bookManager.getBook(position);

        View v = convertView;
        if (v == null) {
            // Only a new view is inflated and given a holder. Recycled views keep their holder in
            // the tag, so these lookups run once per view.
            v = ((LayoutInflater) download.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_download_list_item, null, false);

            DownloadViewHolder holder = new DownloadViewHolder(this);
            holder.coverView = (NetworkImageView) v.findViewById(R.id.imgBookCover);
            holder.nameView = (TextView) v.findViewById(R.id.bookName);
            holder.bookmarkView = (TextView) v.findViewById(R.id.bookmark);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.downloadProgress);
            holder.downloadButton = (ImageView) v.findViewById(R.id.btnDownload);
            v.findViewById(R.id.btnDownloadview);
            holder.statusView = (TextView) v.findViewById(R.id.textDownloadStatus);

            v.setTag(holder);
        }

        DownloadViewHolder holder = (DownloadViewHolder) v.getTag();

        ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
        // Set on every bind, so a recycled row switches to this book's cover.
        holder.coverView.setImageUrl(book.cover, imageLoader);
        holder.nameView.setText(book.name);
        int seq = book.flag;
        // flag is the number of chapters done: 30 of 120 gives 3000 / 120 = 25. Integer division
        // truncates, so 1 of 3 gives 33.
        int percent = seq * 100 / book.chapterCount;
        holder.bookmarkView.setText("进度:" + percent + "%");
        holder.progressBar.setProgress(percent);

        String status;
        // waitingIds is null until the service binds; until then the status text and icon keep
        // what the row last showed.
        if (download.waitingIds != null) {
            // Waiting is checked before downloading, so a book in both sets shows as waiting. A
            // book in neither set is complete when flag equals chapterCount, and paused otherwise.
            if (download.waitingIds.contains(book.gid)) {
                status = "等待中";
                holder.downloadButton.setImageResource(R.drawable.icon_dl_wait);
            } else if (download.downloadingIds.contains(book.gid)) {
                status = "下载中";
                holder.downloadButton.setImageResource(R.drawable.icon_dl_pause);
            } else if (seq == book.chapterCount) {
                status = "己完成";
                holder.downloadButton.setImageResource(R.drawable.icon_dl_complete);
            } else {
                status = "己暂停";
                holder.downloadButton.setImageResource(R.drawable.icon_dl_start);
            }

            holder.statusView.setText(status);
        }

        return v;
    }
}
