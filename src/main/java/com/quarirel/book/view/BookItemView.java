package com.quarirel.book.view;

import android.content.Context;

import com.quarirel.book.model.BookSummary;

/**
 * Row of the hot and ranked book lists: cover, name, author and latest chapter.
 */
public final class BookItemView extends BookRowView {

	public BookItemView(Context context) {
		super(context);
	}

	public void bind(BookSummary book) {
		show(book, book.coverUrl, book.getName(), book.getAuthor());
		// Only the info line is set here; bind never touches the extra line.
		infoView.setText(book.lastChapterName);
	}
}
