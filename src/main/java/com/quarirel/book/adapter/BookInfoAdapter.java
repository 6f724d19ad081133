/*
 * Adapts a list of BookSummary objects to BookItemView rows, reusing recycled views and binding
 * the book at each position. The list is kept by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.quarirel.book.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarirel.book.model.BookSummary;
import com.quarirel.book.view.BookItemView;

import java.util.List;

public final class BookInfoAdapter extends BaseAdapter
{
	private Context context;
	private List books;
	
	public BookInfoAdapter(Context context, List books)
	{
		this.context = context;
		this.books = books;
	}
	
	public final int getCount()
	{
		return books.size();
	}

	public final Object getItem(int position)
	{
		return this.books.get(position);
	}

	public final long getItemId(int position)
	{
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		BookItemView view;
		if (convertView == null)
		{
			view = new BookItemView(this.context);
		}
		else
		{
			// A recycled view is cast to BookItemView, so every row handed back must be one
			// created here.
			view = (BookItemView) convertView;
		}
		
		BookSummary book = (BookSummary) books.get(position);
		view.bind(book);
		return view;
	}
}
