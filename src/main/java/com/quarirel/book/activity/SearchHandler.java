/*
 * Turns result codes posted by the search callbacks into view changes on the search screen. The
 * activity is held through a WeakReference, so a queued message cannot keep a closed screen alive.
 * Messages are ignored once the activity is gone or its uiHandler is cleared. Every message first
 * runs the shared reset, then applies the case for its code.
 */
package com.quarirel.book.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class SearchHandler extends Handler
{
    
    /**
     * More result pages remain after the current one, so the load-more footer is shown.
     */
    static final int MSG_SHOW_NORMAL = 200;
    /**
     * The current page is the last one, so load-more stays hidden.
     */
    static final int MSG_SHOW_LAST = 201;
    /**
     * The search had no direct hits, but recommended books were appended to the results.
     */
    static final int MSG_EMPTY = 400;
    /**
     * The search returned neither hits nor recommendations.
     */
    static final int MSG_NO_ITEMS = 404;
    /**
     * Hot words or input suggestions have been refreshed in the searcher's lists.
     */
    static final int MSG_SHOW_HOT_WORD = 1200;
    static final int MSG_SUGGESTION = 2200;
    
    private WeakReference searcherRef;
    
    public SearchHandler(ActivityBookSearcher searcher)
    {
        searcherRef = new WeakReference(searcher);
    }
    
    @Override
    public final void handleMessage (Message msg)
    {
        ActivityBookSearcher searcher = (ActivityBookSearcher) searcherRef.get();
        if ((searcher == null) || (searcher.uiHandler == null))
        {
            return;
        }
        // Shared reset before each case: hides history title, hot-word title and load-more, and
        // refreshes the result list so data added by callbacks appears.
        searcher.historyTitle.setVisibility(View.GONE);
        searcher.hotWordsTitle.setVisibility(View.GONE);
        searcher.footerView.hideMore();
        searcher.resultAdapter.notifyDataSetChanged();
        switch (msg.what)
        {
        case MSG_SHOW_NORMAL:
            searcher.footerView.showMore();
            // The result list is made visible only while the history list is not showing.
            if (searcher.historyList.getVisibility() != View.VISIBLE)
            {
            	searcher.resultList.setVisibility(View.VISIBLE);
            }
            // Only the first page scrolls to the top. When later pages are appended, the user's
            // scroll position is kept.
            if (searcher.pageIndex == 1)
            {
            	searcher.resultList.setSelection(0);
            }
            searcher.historyTitle.setVisibility(View.GONE);
            searcher.hotWordsTitle.setVisibility(View.GONE);
            searcher.emptyTips.setVisibility(View.GONE);
            break;
        case MSG_SHOW_LAST:
            searcher.footerView.hideMore();
            if (searcher.historyList.getVisibility() != View.VISIBLE)
            {
            	searcher.resultList.setVisibility(View.VISIBLE);
            }
            if (searcher.pageIndex == 1)
            {
            	searcher.resultList.setSelection(0);
            }
            searcher.historyTitle.setVisibility(View.GONE);
            searcher.hotWordsTitle.setVisibility(View.GONE);
            searcher.emptyTips.setVisibility(View.GONE);
            break;
        case MSG_EMPTY:
            // The recommendation tip appears only when the last keyword is in banWords. Otherwise
            // the recommendations show without a tip.
            if (searcher.banWords.contains(searcher.lastKeyword))
            {
            	searcher.emptyTips.setText("没有找到您要的结果,为您推荐以下书籍");
                searcher.emptyTips.setVisibility(View.VISIBLE);
            }
            searcher.resultList.setVisibility(View.VISIBLE);
            break;
        // The result list's visibility is left as it was.
        case MSG_NO_ITEMS:
        	searcher.emptyTips.setText("没有找到您想要的结果");
            searcher.emptyTips.setVisibility(View.VISIBLE);
            break;
        case MSG_SHOW_HOT_WORD:
        	ActivityBookSearcher.fillLabels(searcher);
        	searcher.updateVisibility();
            break;
        case MSG_SUGGESTION:
        	searcher.recommendAdapter.notifyDataSetChanged();
            if (searcher.recommendContainer.getVisibility() != View.VISIBLE)
            {
            	searcher.recommendContainer.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
}
