package com.quarirel.book.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.service.BookDownloadService;

/**
 * A tap stops a queued or waiting book, or asks the service to start it; finished books ignore
 * taps.
 */
final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	private ActivityDownload download;

	DownloadItemClickListener(ActivityDownload download) {
		this.download = download;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookInfo book = download.bookManager.getBook(position);
		int gid = book.gid;
		// flag equal to chapterCount means every chapter is downloaded.
		if ((book.flag == book.chapterCount)) {
			return;
		}
		// The sets are null until the service binds; a tap then asks the service to start the book.
		if (download.downloadingIds != null && download.downloadingIds.contains(gid)) {
			// gid is an int, so this is the object-removing overload only if the set's remove
			// takes an Object.
			// The download thread walks the same sets under the service's lock.
			synchronized (download.downloadService) {
				download.downloadingIds.remove(gid);
			}
			download.adapter.notifyDataSetChanged();
			return;
		}
		if (download.waitingIds != null && download.waitingIds.contains(gid)) {
			synchronized (download.downloadService) {
				download.waitingIds.remove(gid);
			}
			download.adapter.notifyDataSetChanged();
			return;
		}
		// Uses the application context, so the start request does not tie to this activity.
		Intent intent = new Intent(QuariRelApp.getInstance(), BookDownloadService.class);
		intent.putExtra("gid", gid);
		download.startService(intent);
	}
}
