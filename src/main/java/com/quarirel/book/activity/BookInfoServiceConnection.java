/*
 * Connects the book info screen to the download service and copies the service and its downloading
 * and waiting id sets into the activity.
 */
package com.quarirel.book.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarirel.book.service.DownloadBinder;

final class BookInfoServiceConnection implements ServiceConnection {

	private ActivityBookInfo info;

	BookInfoServiceConnection(ActivityBookInfo info) {
		this.info = info;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		info.downloadService = ((DownloadBinder) service).getService();
		info.downloadingIds = info.downloadService.downloadingIds;
		info.waitingIds = info.downloadService.waitingIds;
		// If this book is already downloading or waiting, the download button is disabled and
		// shows an in-progress label, so the same book cannot be queued again.
		if ((info.downloadingIds.contains(info.bookId)) || (info.waitingIds.contains(info.bookId))) {
			info.downloadButton.setEnabled(false);
			info.downloadButton.setClickable(false);
			info.downloadButton.setText("缓存中...");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
