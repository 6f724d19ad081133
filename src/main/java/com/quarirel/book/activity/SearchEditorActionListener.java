package com.quarirel.book.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quarirel.book.R;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    
    private ActivityBookSearcher searcher;

	SearchEditorActionListener(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}

	/**
	 * callOnClick needs a newer API level than the lint baseline, hence the suppression.
	 */
	@SuppressLint("NewApi")
    @Override
    public final boolean onEditorAction (TextView v, int actionId, KeyEvent event)
    {
        // Handles both the keyboard search action and a hardware Enter key; event is null for soft
        // keyboard actions. Enter searches on its key-down only; its key-up is consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            // search action
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            	searcher.findViewById(R.id.bnSearch).callOnClick();
            return true;
        }
        return false;
    }

}
