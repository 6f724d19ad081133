package com.quarirel.book.activity;

import android.view.View;

/**
 * Loads the next page of search results when the list's load-more button is tapped.
 */
final class LoadMoreClickListener implements View.OnClickListener {

    /**
     * Set once in the constructor and never replaced.
     */
    private ActivityBookSearcher searcher;

	LoadMoreClickListener(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}
	
    @Override
    public final void onClick (View v)
    {
        ActivityBookSearcher.loadNextPage(searcher);
    }
}
