package com.quarirel.book.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarirel.book.view.BookListItemView;

import java.util.ArrayList;

/**
 * Adapter over the shelf's bookShelf; it also tracks every row view it creates in shelf.itemViews.
 */
final class ShelfBookAdapter extends BaseAdapter {

	private ActivityBookShelf shelf;

	public ShelfBookAdapter(ActivityBookShelf shelf) {
		this.shelf = shelf;
		// Replaces shelf.itemViews, so any views tracked before this adapter existed are dropped.
		shelf.itemViews = new ArrayList<BookListItemView>();
	}

	public void clearBooks() {
		shelf.itemViews.clear();
	}

	@Override
	public int getCount() {
		return shelf.bookShelf.getCount();
	}

	@Override
	public Object getItem(int position) {
		return shelf.bookShelf.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookListItemView v;

		if (convertView == null) {
			v = new BookListItemView(shelf);
			// Only newly created views are recorded; recycled ones are already in the list.
			shelf.itemViews.add(v);
		} else {
			v = (BookListItemView) convertView;
		}

		v.bind(shelf.bookShelf.getBook(position));

		return v;
	}
}
