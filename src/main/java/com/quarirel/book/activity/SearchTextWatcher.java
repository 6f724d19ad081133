/*
 * Watches the search box: it toggles the clear button and requests input suggestions while the
 * user types.
 */
package com.quarirel.book.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements
        TextWatcher {
    
    private ActivityBookSearcher searcher;

	SearchTextWatcher(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}
	
    @Override
    public final void afterTextChanged (Editable s)
    {
    }

    @Override
    public final void beforeTextChanged (CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged (CharSequence s, int start, int before, int count)
    {
        // This reads the edit field itself rather than s. Emptying it also hides the suggestion
        // container and refreshes the other views through updateVisibility.
        if (searcher.searchEdit.getText().toString().length() != 0)
        {
        	searcher.clearButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	searcher.clearButton.setVisibility(View.GONE);
        	searcher.recommendContainer.setVisibility(View.GONE);
        	searcher.updateVisibility();
        }
        // Text set by code after a tap sets searching first, so it does not trigger a suggestion
        // query.
        if (!searcher.searching)
        {
        	ActivityBookSearcher.querySuggestions(searcher);
        }
    }
}
