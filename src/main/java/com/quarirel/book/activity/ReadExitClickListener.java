/*
 * Dialog button that only finishes the reading activity and takes no other action.
 */
package com.quarirel.book.activity;

import android.content.DialogInterface;

final class ReadExitClickListener implements DialogInterface.OnClickListener {

	private ActivityRead read;

	ReadExitClickListener(ActivityRead read) {
		this.read = read;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		read.finish();
	}
}
