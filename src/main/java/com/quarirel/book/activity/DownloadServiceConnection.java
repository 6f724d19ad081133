/*
 * Links the download screen to the bound download service. It stores the service and its two id
 * sets in the activity, asks the handler to redraw, and registers a listener so later queue and
 * progress changes redraw too.
 */
package com.quarirel.book.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarirel.book.service.DownloadBinder;

final class DownloadServiceConnection implements ServiceConnection {

	ActivityDownload download;

	DownloadServiceConnection(ActivityDownload download) {
		this.download = download;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		download.downloadService = ((DownloadBinder) service).getService();
		download.downloadingIds = download.downloadService.downloadingIds;
		download.waitingIds = download.downloadService.waitingIds;
		// Sent after the sets are assigned, so the redraw sees them.
		download.handler.sendEmptyMessage(0);
		download.downloadService.setListener(new DownloadServiceListener(this));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
