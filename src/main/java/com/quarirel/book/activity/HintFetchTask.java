/*
 * Runnable that requests input hints for a typed keyword and passes the raw reply to the supplied
 * parser.
 */
package com.quarirel.book.activity;

import com.quarirel.book.catalog2.HttpTask;
import com.quarirel.book.catalog2.ResponseParser;
import com.quarirel.book.view.BookCatalogHelper;

import java.net.URLEncoder;

final class HintFetchTask implements Runnable {
    
    private final ResponseParser callback;
    private final String keyword;

	HintFetchTask(ActivityBookSearcher activityBookSearcher, ResponseParser callback, String keyword) {
		super();
		this.callback = callback;
		this.keyword = keyword;
	}
	
    @Override
    public final void run ()
    {
        // The one-argument URLEncoder.encode uses the platform default charset, so spaces and
        // non-ASCII text can sit in the query string.
        new HttpTask(callback).fetch(BookCatalogHelper.buildUrl("http://api.easou.com/api/bookapp/input_hint.m?cid=eef_&word={#####}", new String[]{URLEncoder.encode(keyword)}));
    }
}
