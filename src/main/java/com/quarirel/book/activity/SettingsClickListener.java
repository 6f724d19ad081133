/*
 * Click listener on the bookshelf screen that opens the settings activity with a plain intent and
 * no extras.
 */
package com.quarirel.book.activity;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

	private ActivityBookShelf shelf;

	SettingsClickListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(shelf, ActivitySettings.class);
		shelf.startActivity(intent);
	}
}
