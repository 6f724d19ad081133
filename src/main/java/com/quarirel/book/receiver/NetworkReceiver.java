/*
 * Tracks network availability in a static flag and, on the change from offline to online, starts
 * NovelUpdateService when the bookshelf holds at least one book.
 */
package com.quarirel.book.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.service.NovelUpdateService;
import com.quarirel.book.util.Placeholder;
import com.quarirel.book.view.BookCatalogHelper;

/**
 * Detect change of network status. Start some tasks if necessary.
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {

	private static boolean connected;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!BookCatalogHelper.isNetworkAvailable(context)) {
			connected = false;
			return;
		}

		// Only the first online broadcast after an offline one gets past this point.
		if (connected) {
			return;
		}

		connected = true;
		if (QuariRelApp.getInstance().getBookShelf().getCount() == 0) {
			return;
		}

		Placeholder.init();
		NovelUpdateService.start();
	}

}
