/*
 * Parses one page of search results into the searcher's results list and posts a SearchHandler
 * code. The code says whether more pages remain, the page is the last, only recommendations came
 * back, or nothing was found.
 */
package com.quarirel.book.activity;

import com.quarirel.book.model.BookSearchResult;
import com.quarirel.book.catalog2.ResponseParser;
import com.quarirel.book.view.BookCatalogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchResultCallback extends ResponseParser {
    
    private ActivityBookSearcher searcher;

	SearchResultCallback(ActivityBookSearcher searcher) {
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
            // 如果搜不到，搜索推荐相关
            JSONArray jsnArray = json.optJSONArray("items");
            // With no direct hits, the guess_like_items array is used instead as recommendations.
            // A missing items array throws inside the try, so no message is posted in that case.
            if (jsnArray.length() == 0)
            {
                JSONArray relatedArray = json.optJSONArray("guess_like_items");
                if (relatedArray.length() > 0)
                {
                    for (int i = 0; i < relatedArray.length(); ++i)
                    {
                        BookSearchResult r = new BookSearchResult();
                        r.parseSearchResultJson(relatedArray.getJSONObject(i));
                        // Results are appended rather than replaced, so pages accumulate. Callers
                        // clear the list with resetResults before starting a new search.
                        searcher.results.add(r);
                    }
                    searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_EMPTY);
                    return null;
                } else
                {
                    searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_NO_ITEMS);
                    return null;
                }
            }
            for (int i = 0; i < jsnArray.length(); ++i)
            {
                BookSearchResult r = new BookSearchResult();
                r.parseSearchResultJson(jsnArray.getJSONObject(i));
                searcher.results.add(r);
            }
            final int total = json.optInt("total");
            // This is a ceiling division. Example: total 45 with pageSize 20 gives 45 % 20 = 5, so
            // 45 / 20 + 1 = 3 pages. On pageIndex 3 the last-page message is sent.
            final int pages = total % searcher.pageSize == 0 ? total / searcher.pageSize : total / searcher.pageSize + 1;
            if (searcher.pageIndex < pages)
            {
            	searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_SHOW_NORMAL);
            } else
            {
                searcher.uiHandler.sendEmptyMessage(SearchHandler.MSG_SHOW_LAST);
            }
        }
        catch (Exception e)
        {
        }
        finally{
        	// This runs on every path, including the early returns and swallowed exceptions, so
        	// the progress dialog is dismissed and searching is always cleared.
        	BookCatalogHelper.dismissDelayed(searcher.progressDialog, searcher);
        	searcher.searching = false;
        }
        return null;
    }
}
