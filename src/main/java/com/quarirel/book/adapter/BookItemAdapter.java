/*
 * Adapts a list of BookSearchResult objects to SearchBookItemView rows, reusing recycled views. It
 * keeps the list by reference, so changes to it show after notifyDataSetChanged.
 */
package com.quarirel.book.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarirel.book.model.BookSearchResult;
import com.quarirel.book.view.SearchBookItemView;

import java.util.List;

public final class BookItemAdapter extends BaseAdapter
{
	private Context context;
	private List items;
	
	public BookItemAdapter(Context context, List items)
	{
		this.context = context;
		this.items = items;
	}
	
	public final int getCount()
	{
		return this.items.size();
	}

	public final Object getItem(int position)
	{
		return items.get(position);
	}

	public final long getItemId(int position)
	{
		// Every item has id 0, so the adapter offers no stable ids.
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		SearchBookItemView view;
		if (convertView == null)
		{
			view = new SearchBookItemView(this.context);
		}
		else
		{
			// Recycled views are cast back, so this relies on every row being a
			// SearchBookItemView.
			view = (SearchBookItemView) convertView;
		}
		
		BookSearchResult bookResult = (BookSearchResult) items.get(position);
		view.bind(bookResult);
		return view;
	}
}
