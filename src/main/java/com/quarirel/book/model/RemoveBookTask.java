/*
 * Background job started by BookshelfManager.removeBook that deletes a removed book's local
 * directory by gid.
 */
package com.quarirel.book.model;

import com.quarirel.book.view.BookCatalogHelper;

final class RemoveBookTask implements Runnable {

	private final int gid;

	RemoveBookTask(final BookshelfManager bookEntries, final int gid) {
		this.gid = gid;
	}

	@Override
	public final void run() {
		BookCatalogHelper.deleteBookDir(gid);
	}

}
