/*
 * Rebuilds the searcher's hot-word list from one comma-separated response field, then asks the UI
 * handler to show it. Every outcome clears the searching flag.
 */
package com.quarirel.book.activity;

import com.quarirel.book.catalog2.ResponseParser;

import org.json.JSONObject;

final class HotWordCallback extends ResponseParser {
    
    private ActivityBookSearcher searcher;

	HotWordCallback(ActivityBookSearcher searcher) {
		super();
		this.searcher = searcher;
	}

	@Override
    public final Object defaultValue ()
    {
    	searcher.searching = false;
        return null;
    }
    
    @Override
    public final Object parse (Object source)
    {
        try
        {
            JSONObject json = new JSONObject((String) source);
            if (!json.optBoolean("success"))
            	return null;
            // The old words are cleared only after success is confirmed, so a failed reply keeps
            // them. A missing hotWord field yields one empty entry.
            searcher.hotWords.clear();
            String[] splits = json.optString("hotWord").split(",");
            for (int i = 0; i < splits.length; ++i)
            {
            	searcher.hotWords.add(splits[i]);
            }
            searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_SHOW_HOT_WORD);
        }
        catch (Exception e)
        {
        }
        finally{
        	// This also runs after the early return for an unsuccessful reply.
        	searcher.searching = false;
        }
        return null;
    }
}
