/*
 * Lists the searcher's searchHistory strings as numbered rows. It reads the activity's list
 * directly on each call, so the rows reflect that list as it stands at each redraw.
 */
package com.quarirel.book.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarirel.book.R;

final class SearchHistoryAdapter extends BaseAdapter
{
	private ActivityBookSearcher searcher;
	private LayoutInflater inflater;
	
	SearchHistoryAdapter(ActivityBookSearcher searcher)
	{
		this.searcher = searcher;
		this.inflater = (LayoutInflater) searcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final int getCount()
	{
		return this.searcher.searchHistory.size();
	}

	public final Object getItem(int position)
	{
		return this.searcher.searchHistory.get(position);
	}

	public final long getItemId(int position)
	{
		// Rows have no stable ids; every item reports 0.
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Only new rows are inflated; a recycled row keeps its layout and just gets new text
		// below.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.view_search_history_item, null, false);
		}
		
		
	    String history = this.searcher.searchHistory.get(position);
	    TextView textHistoryView = (TextView) convertView.findViewById(R.id.textHistory);
	    textHistoryView.setText(history);
		TextView textIndexView = (TextView) convertView.findViewById(R.id.textIndex);
	    // Numbers start at 1, so position 0 shows "1".
	    textIndexView.setText(String.valueOf(position+1));	    
	    return convertView;
	}
}
