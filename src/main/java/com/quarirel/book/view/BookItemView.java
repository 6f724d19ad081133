package com.quarirel.book.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.R;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.network.RequestManager;

/**
 * Row of the hot and ranked book lists: cover, name, author and latest chapter. The row's tag is
 * the bound book, which the click handlers read back.
 */
public final class BookItemView extends LinearLayout {

	private NetworkImageView coverView;
	private TextView nameView;
	private TextView authorView;
	private TextView chapterView;

	public BookItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_book_item, this, true);
		coverView = (NetworkImageView) findViewById(R.id.itemCover);
		nameView = (TextView) findViewById(R.id.itemName);
		authorView = (TextView) findViewById(R.id.itemAuthor);
		chapterView = (TextView) findViewById(R.id.itemInfo);
	}

	public void bind(BookSummary book) {
		setTag(book);
		coverView.setImageUrl(book.coverUrl, RequestManager.getInstance().getImageLoader());
		nameView.setText(book.getName());
		authorView.setText(book.getAuthor());
		chapterView.setText(book.lastChapterName);
	}
}
