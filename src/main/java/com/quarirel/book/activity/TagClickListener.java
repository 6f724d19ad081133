/*
 * Starts a search for the keyword stored in a tapped label's tag.
 */
package com.quarirel.book.activity;

import android.view.View;

final class TagClickListener implements View.OnClickListener {

    private ActivityBookSearcher searcher;
    
	TagClickListener(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}

	@Override
    public final void onClick (View v)
    {
        // The tag must hold a String. Setting searching before setText stops the text watcher from
        // querying suggestions.
        String keyword = (String) v.getTag();
        searcher.searching = true;
        searcher.searchEdit.setText(keyword);
        searcher.searchEdit.setSelection(keyword.length());
        searcher.resetResults();
        searcher.searchType = "0";
        searcher.doSearch(keyword);
    }

}
