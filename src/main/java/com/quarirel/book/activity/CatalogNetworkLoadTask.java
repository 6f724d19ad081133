/*
 * Background task like the cache loader, but it forces CatalogManager.reloadCatalog. Non-empty
 * chapters are stored in catalog.chapterData before the 200 message, so the handler finds them.
 * Otherwise it sends 404.
 */
package com.quarirel.book.activity;

import java.util.List;

import com.quarirel.book.catalog2.CatalogManager;

final class CatalogNetworkLoadTask implements Runnable {

	private ActivityBookCatalog catalog;

	CatalogNetworkLoadTask(ActivityBookCatalog catalog) {
		this.catalog = catalog;
	}

	@Override
	public void run() {
		List chapters = CatalogManager.getInstance().reloadCatalog(catalog.book).getChapters();
		if ((chapters != null) && (chapters.size() != 0)) {
			catalog.chapterData.setChapters(chapters);
			catalog.uiHandler.sendEmptyMessage(200);
		} else {
			catalog.uiHandler.sendEmptyMessage(404);
		}
	}
}
