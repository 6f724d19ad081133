/*
 * Runs a search for an input suggestion when the user taps it in the dropdown.
 */
package com.quarirel.book.activity;

import android.view.View;
import android.widget.AdapterView;

final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    
    private ActivityBookSearcher searcher;

	SuggestionClickListener(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}

	@Override
    public final void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored while a search is already running. Setting searching before setText
        // also keeps the text watcher from querying suggestions again.
        if (!searcher.searching)
        {
            searcher.searching = true;
            searcher.searchEdit.setText(searcher.suggestions.get(position));
            searcher.searchEdit.setSelection(searcher.suggestions.get(position).length());
            // The dropdown is hidden before the search so it does not cover the results.
            searcher.recommendContainer.setVisibility(View.GONE);
            // any case, we should do search
            searcher.resetResults();
            searcher.searchType = "0";
            searcher.doSearch(searcher.suggestions.get(position));
        }
    }
}
