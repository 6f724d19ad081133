/*
 * Repeats a past search when one of its history rows is tapped.
 */
package com.quarirel.book.activity;

import android.view.View;
import android.widget.AdapterView;

final class SearchHistoryClickListener implements
        AdapterView.OnItemClickListener {
    
    private ActivityBookSearcher searcher;

	SearchHistoryClickListener(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}

	@Override
    public final void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // Setting searching before setText means the text watcher's onTextChanged skips its
        // suggestion query. The cursor then moves to the end of the text, and old results are
        // cleared before the new search starts.
        searcher.searching = true;
        searcher.searchEdit.setText(searcher.searchHistory.get(position));
        searcher.searchEdit.setSelection(searcher.searchHistory.get(position).length());
        searcher.resetResults();
        searcher.searchType = "0";
        searcher.doSearch(searcher.searchHistory.get(position));
    }
}
