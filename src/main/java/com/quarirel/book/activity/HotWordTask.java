/*
 * Runnable that requests the first page of hot search words from a fixed endpoint and passes the
 * reply to the given parser, such as HotWordCallback.
 */
package com.quarirel.book.activity;

import com.quarirel.book.catalog2.HttpTask;
import com.quarirel.book.catalog2.ResponseParser;

final class HotWordTask implements Runnable {

    private final ResponseParser callback;

	HotWordTask(ActivityBookSearcher activityBookSearcher, ResponseParser callback) {
		super();
		this.callback = callback;
	}

    @Override
    public final void run ()
    {
        new HttpTask(callback).fetch("http://api.easou.com/api/bookapp/hot_word.m?cid=eef_&p=1");
    }
}
