/*
 * Runnable that fetches one book's cover data over HTTP for its bookId; BookCoverCallback parses
 * the reply into bookInfo.book and reports the outcome to bookInfo.uiHandler.
 */
package com.quarirel.book.activity;

import com.quarirel.book.catalog2.HttpTask;
import com.quarirel.book.view.BookCatalogHelper;

final class BookCoverTask implements Runnable {
    
    ActivityBookInfo bookInfo;

	BookCoverTask(ActivityBookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}
	
    @Override
    public final void run ()
    {
        new HttpTask(new BookCoverCallback(this)).fetch(BookCatalogHelper.buildUrl("http://api.easou.com/api/bookapp/cover.m?gid={#####}&cid=eef_",
        						new String[] { String.valueOf(bookInfo.bookId) }));
    }
}
