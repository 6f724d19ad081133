/*
 * Replaces the searcher's suggestion list with the reply's items and asks the UI handler to show
 * the suggestion container.
 */
package com.quarirel.book.activity;

import com.quarirel.book.catalog2.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

final class SuggestionCallback extends ResponseParser {
    
    private ActivityBookSearcher searcher;

	SuggestionCallback(ActivityBookSearcher searcher) {
		super();
		this.searcher = searcher;
	}

	@Override
    public final Object defaultValue ()
    {
        // When no response can be parsed, nothing changes and no message is posted.
        return null;
    }
    
    @Override
    public final Object parse (Object source)
    {
        try
        {
            JSONObject json = new JSONObject((String) source);
            // An unsuccessful reply returns before the list is cleared, so the old suggestions
            // stay and no message is sent.
            if (! json.optBoolean("success"))
            	return null;
            searcher.suggestions.clear();
            JSONArray jsnArray = json.optJSONArray("items");
            for (int i = 0; i < jsnArray.length(); i++)
            {
                // Each array element is converted with toString, so a non-string item is stored as
                // its text form.
                String word = jsnArray.get(i).toString();
                searcher.suggestions.add(word);
            }
            searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_SUGGESTION);
        }
        catch (Exception e)
        {
            // The list may have been cleared already, so the UI is refreshed from it.
            searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_SUGGESTION);
        }
        return null;
    }
}
