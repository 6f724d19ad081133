package com.quarirel.book.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over the searcher's suggestions list; the list is read live on each call, so callers
 * must call notifyDataSetChanged after changing it.
 */
public final class SearcherAdapter extends BaseAdapter {
	private ActivityBookSearcher searcher;

	public SearcherAdapter(ActivityBookSearcher searcher) {
		this.searcher = searcher;
	}

	@Override
	public int getCount() {
		return searcher.suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return searcher.suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearcherItemView v;
		if (convertView == null) {
			// The view is built from the adapter and the searcher activity as its Context.
			v = new SearcherItemView(this, searcher);
		} else {
			// Recycled rows are always SearcherItemViews because this adapter is the only one
			// creating them.
			v = (SearcherItemView) convertView;
		}

		v.setContent(searcher.suggestions.get(position));

		return v;
	}
}
