/*
 * Background task that loads a book's catalog through CatalogManager.openCatalog. It stores the
 * chapters in catalog.chapterData and then sends 200 to the UI handler, or sends 404 when the list
 * is null or empty.
 */
package com.quarirel.book.activity;

import java.util.List;

import com.quarirel.book.catalog2.CatalogManager;

final class CatalogCacheLoadTask implements Runnable {

	private ActivityBookCatalog catalog;

	CatalogCacheLoadTask(ActivityBookCatalog catalog) {
		this.catalog = catalog;
	}

	@Override
	public void run() {
        List chapters = CatalogManager.getInstance().openCatalog(catalog.book).getChapters();
        if ((chapters == null) || (chapters.size() == 0)) {
        	catalog.uiHandler.sendEmptyMessage(404);
        } else {
			catalog.chapterData.setChapters(chapters);
			catalog.uiHandler.sendEmptyMessage(200);
        }
	}
}
