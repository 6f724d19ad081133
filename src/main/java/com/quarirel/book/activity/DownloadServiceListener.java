/*
 * Receives download service callbacks and forwards each one as message 0 to the screen's handler,
 * which redraws the list on the main thread. A progress callback first records seq as the book's
 * flag.
 */
package com.quarirel.book.activity;

import com.quarirel.book.service.DownloadListener;

final class DownloadServiceListener implements DownloadListener {

    private DownloadServiceConnection connection;

    DownloadServiceListener(DownloadServiceConnection connection) {
        this.connection = connection;
    }

	@Override
	public void onQueueChanged() {
		connection.download.handler.sendEmptyMessage(0);
	}

	@Override
	public void onProgress(int id, int seq) {
        connection.download.bookManager.findBook(id).flag = seq;
        connection.download.handler.sendEmptyMessage(0);
	}
}
