/*
 * Runs on the thread that QuariRelApp.onCreate starts, fetching the rank list through HttpTask
 * with RankBookCallback as parser, which fills QuariRelApp.rankBooks.
 */
package com.quarirel.book.application;

import com.quarirel.book.catalog2.HttpTask;
import com.quarirel.book.view.BookCatalogHelper;

final class RankBookLoader implements Runnable {

	RankBookLoader(QuariRelApp app) {
	}

	@Override
	public final void run() {
		RankBookCallback callback = new RankBookCallback(this);
		String url = "http://api.easou.com/api/bookapp/rank_book.m?cid=eef_&type={#####}&ranktype={#####}&page_id={#####}&count=20";
		// buildUrl gets three values for the three placeholders, listed in the same order as type,
		// ranktype and page_id.
		url = BookCatalogHelper.buildUrl(url, new String[] { "1", "0", "1" });
		HttpTask task = new HttpTask(callback);
		// The return value is ignored because the callback stores its result in
		// QuariRelApp.rankBooks.
		task.fetch(url);
	}

}
