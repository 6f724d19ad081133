/*
 * Bookshelf click listener that logs a search event and then opens the search activity.
 */
package com.quarirel.book.activity;

import android.content.Intent;
import android.view.View;

final class ShelfSearchClickListener implements View.OnClickListener {

	private ActivityBookShelf shelf;

	ShelfSearchClickListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void onClick(View v) {
		shelf.logEvent("event_shelf_click_search");

		Intent intent = new Intent(shelf, ActivityBookSearcher.class);
		// REORDER_TO_FRONT brings an existing search activity to the front instead of starting
		// another instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		shelf.startActivity(intent);
	}
}
