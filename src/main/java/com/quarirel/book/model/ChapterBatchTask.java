/*
 * Caches a run of up to ten chapters from the owner's chapter provider, starting at the 1-based
 * startIndex. A chapter that BookCatalogHelper reports as cached is only marked cached in
 * CatalogManager; any other chapter is downloaded, one after another, on the thread running this
 * task.
 */
package com.quarirel.book.model;

import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.view.BookCatalogHelper;

import java.util.ArrayList;
import java.util.List;

final class ChapterBatchTask implements Runnable {
	private ReaderController owner;
	private final int startIndex;

	ChapterBatchTask(ReaderController controller, int startIndex) {
		this.owner = controller;
		this.startIndex = startIndex;
	}

	@Override
	public final void run() {
		// For example, startIndex 21 with 25 chapters gives offsets 20 to 25, which is five items.
		// The end is clamped to size, but startIndex must lie between 1 and size+1 or subList
		// throws.
		int startOffset = startIndex - 1;
		int endOffset = startOffset + 10;
		if (endOffset > this.owner.chapterProvider.size()) {
			endOffset = this.owner.chapterProvider.size();
		}

		List<BookCatalogItem> chapters = new ArrayList<BookCatalogItem>(
				owner.chapterProvider.getChapters().subList(startOffset, endOffset));

		for (int idx = 0; idx < chapters.size(); idx++) {
			BookCatalogItem chapterItem = chapters.get(idx);

			int seq = chapterItem.getSequence();
			int sort = chapterItem.getSort();
			int gsort = chapterItem.getGSort();
			String name = chapterItem.getName();

			int bookGid = this.owner.book.gid;
			int bookNid = this.owner.book.nid;

			boolean cached = BookCatalogHelper.isChapterCached(bookGid,
					seq);
			if (cached) {
				CatalogManager.getInstance().markChapterCached(bookGid, seq);
			} else {
				BookCatalogHelper.downloadChapter(bookGid, bookNid, sort, gsort,
						seq, name);
			}
		}
	}
}
