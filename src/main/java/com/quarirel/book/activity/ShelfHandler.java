/*
 * Main-thread handler for the bookshelf. Message 1 redraws the shelf list and updates the empty
 * view. Other messages are ignored, and so is message 1 once the activity has been collected.
 */
package com.quarirel.book.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ShelfHandler extends Handler {

	private WeakReference shelfRef;

	public ShelfHandler(ActivityBookShelf shelf) {
		this.shelfRef = new WeakReference(shelf);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityBookShelf shelf;
		switch (msg.what) {
		case 1:
			shelf = (ActivityBookShelf) shelfRef.get();
			if (shelf != null) {
				shelf.adapter.notifyDataSetChanged();
				shelf.updateEmptyView();
			}
			break;
		}
	}
}
