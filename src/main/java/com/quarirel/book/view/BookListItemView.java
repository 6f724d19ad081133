package com.quarirel.book.view;

import android.content.Context;
import android.graphics.Color;

import com.quarirel.book.model.BookInfo;

/**
 * Row of the bookshelf: cover, name, author, latest update (red when the book was updated after
 * it was last read) and unread chapters.
 */
public final class BookListItemView extends BookRowView {

	public BookListItemView(Context context) {
		super(context);
	}

	public void bind(BookInfo book) {
		show(book, book.cover, book.name, book.author);
		infoView.setText(book.getUpdateText());
		// Set on every bind, so a reused row never keeps an earlier book's colour.
		infoView.setTextColor(book.hasUpdate() ? Color.RED : Color.GRAY);
		extraView.setText(book.getUnreadText());
	}
}
