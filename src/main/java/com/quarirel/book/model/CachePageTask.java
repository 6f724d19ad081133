package com.quarirel.book.model;

import com.quarirel.book.view.BookCatalogHelper;

/**
 * Runs on a background thread: downloads one chapter, reports the outcome to the activity's
 * handler, then carries caching forward from the next index.
 */
final class CachePageTask implements Runnable {
	private ReaderController owner;
	private final int bookId;
	private final int chapterId;
	private final int pageIndex;
	private final String url;

	CachePageTask(ReaderController controller, int bookId, int chapterId,
			int pageIndex, String url) {
		this.owner = controller;
		this.bookId = bookId;
		this.chapterId = chapterId;
		this.pageIndex = pageIndex;
		this.url = url;
	}

	@Override
	public final void run() {
		// Does nothing once the activity or its handler is gone, so no message is sent and the
		// cache chain stops.
		if (this.owner.activity != null && this.owner.activity.getUiHandler() != null) {
			boolean success = BookCatalogHelper.downloadChapter(
					this.owner.book.gid, this.owner.book.nid, this.bookId,
					this.chapterId, this.pageIndex, this.url);
			if (success) {
				this.owner.activity.getUiHandler().sendEmptyMessage(200);
				// Caching continues only while pageIndex is below the provider's chapter count, so
				// the chain stops at the last chapter.
				if (this.pageIndex < this.owner.chapterProvider.size()) {
					ReaderController.prefetchChapter(this.owner, this.pageIndex + 1);
				}
			} else {
				this.owner.activity.getUiHandler().sendEmptyMessage(500);
			}
		}
	}
}
