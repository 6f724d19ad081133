package com.quarirel.book.view;

import android.content.Context;

import com.quarirel.book.model.BookSearchResult;

/**
 * Row of the search results: cover, name, author, status and chapter count.
 */
public final class SearchBookItemView extends BookRowView {

	public SearchBookItemView(Context context) {
		super(context);
	}

	public void bind(BookSearchResult book) {
		show(book, book.imgUrl, book.name, book.author);
		// Only status "2" shows as finished; any other value, null included, shows as ongoing.
		infoView.setText("2".equals(book.status) ? "完本" : "连载");
		extraView.setText("共" + book.chapterCount + "章");
	}
}
