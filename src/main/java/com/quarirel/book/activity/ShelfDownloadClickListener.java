/*
 * Bookshelf click listener that logs a download-manage event and then opens the download manager
 * activity.
 */
package com.quarirel.book.activity;

import android.content.Intent;
import android.view.View;

final class ShelfDownloadClickListener implements View.OnClickListener {

	private ActivityBookShelf shelf;

	ShelfDownloadClickListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void onClick(View v) {
		shelf.logEvent("event_shelf_click_download_manage");

		Intent intent = new Intent(shelf, ActivityDownload.class);
		shelf.startActivity(intent);
	}
}
