/*
 * Runnable that sends one search request using the keyword, the searcher's current page index and
 * search type, and passes the reply to the given parser.
 */
package com.quarirel.book.activity;

import com.quarirel.book.catalog2.HttpTask;
import com.quarirel.book.catalog2.ResponseParser;
import com.quarirel.book.view.BookCatalogHelper;

final class SearchTask implements Runnable {

    private final ResponseParser callback;
    private final String keyword;
    private ActivityBookSearcher searcher;

	SearchTask(ActivityBookSearcher searcher, ResponseParser callback, String keyword) {
		super();
		this.searcher = searcher;
		this.callback = callback;
		this.keyword = keyword;
	}
	
    @Override
    public final void run ()
    {
        // pageIndex and searchType are read when run executes, not at construction, so they
        // reflect the searcher's state at that moment.
        new HttpTask(callback)
                .fetch(BookCatalogHelper
                                   .buildUrl("http://api.easou.com/api/bookapp/search.m?cid=eef_&word={#####}&page_id={#####}&count=20&type={#####}", new String[]{keyword, String.valueOf(searcher.pageIndex), searcher.searchType}));
    }
}
