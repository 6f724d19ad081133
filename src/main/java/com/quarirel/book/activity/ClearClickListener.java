package com.quarirel.book.activity;

import android.view.View;

/**
 * Clears the search box when tapped.
 */
final class ClearClickListener implements View.OnClickListener {

    private ActivityBookSearcher searcher;

	ClearClickListener(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}
	
    @Override
    public final void onClick (View v)
    {
        searcher.clearSearchInput();
    }
}
