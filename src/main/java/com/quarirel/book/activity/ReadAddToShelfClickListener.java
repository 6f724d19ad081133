/*
 * Dialog button that adds the open book to the shelf by its id, shows a confirmation toast, and
 * finishes the reading activity.
 */
package com.quarirel.book.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.quarirel.book.application.QuariRelApp;

final class ReadAddToShelfClickListener implements DialogInterface.OnClickListener {

	private ActivityRead read;

	ReadAddToShelfClickListener(ActivityRead read) {
		this.read = read;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		QuariRelApp.getInstance().getBookShelf().addBook(read.bookId);
		QuariRelApp.getInstance().showToast("己添加到书架", Toast.LENGTH_SHORT);
		read.finish();
	}
}
