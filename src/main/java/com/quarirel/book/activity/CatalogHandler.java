/*
 * Main-thread handler for the catalog screen. Message 200 shows the chapters, and any other
 * message shows the failure state. In both cases the progress dialog is dismissed.
 */
package com.quarirel.book.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import com.quarirel.book.view.BookCatalogHelper;

final class CatalogHandler extends Handler {
	/**
	 * Weak, so a pending message does not keep a finished activity alive; get() then returns null
	 * and the message is dropped.
	 */
	private WeakReference catalogRef;
	public CatalogHandler(ActivityBookCatalog catalog) {
		this.catalogRef = new WeakReference(catalog);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityBookCatalog catalog = (ActivityBookCatalog) catalogRef.get();
		if ((catalog != null) && (catalog.uiHandler != null)) {
			if (msg.what == 200) {
				catalog.showChapters(true);
			} else {
				catalog.showChapters(false);
			}
			BookCatalogHelper.dismissDelayed(catalog.progressDialog, catalog);
		}
	}
}
