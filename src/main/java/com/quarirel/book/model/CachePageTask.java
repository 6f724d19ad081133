/*
 * Downloads one chapter of the owner's book and reports the outcome to the owner activity's UI
 * handler: message 200 on success and 500 on failure. A success then hands the next chapter number
 * to ReaderController.prefetchChapter, which extends the chain.
 */
package com.quarirel.book.model;

import com.quarirel.book.view.BookCatalogHelper;

final class CachePageTask implements Runnable {
	private ReaderController owner;
	private final int sort;
	private final int gsort;
	private final int chapter;
	private final String chapterName;

	CachePageTask(ReaderController controller, int sort, int gsort,
			int chapter, String chapterName) {
		this.owner = controller;
		this.sort = sort;
		this.gsort = gsort;
		this.chapter = chapter;
		this.chapterName = chapterName;
	}

	@Override
	public final void run() {
		// Both the activity and its handler must exist; otherwise the task returns without
		// downloading anything.
		if (this.owner.activity != null && this.owner.activity.getUiHandler() != null) {
			boolean success = BookCatalogHelper.downloadChapter(
					this.owner.book.gid, this.owner.book.nid, this.sort,
					this.gsort, this.chapter, this.chapterName);
			if (success) {
				this.owner.activity.getUiHandler().sendEmptyMessage(200);
				// Caching continues only while chapter is below the provider's chapter count, so
				// the chain stops at the last chapter.
				if (this.chapter < this.owner.chapterProvider.size()) {
					ReaderController.prefetchChapter(this.owner, this.chapter + 1);
				}
			} else {
				this.owner.activity.getUiHandler().sendEmptyMessage(500);
			}
		}
	}
}
