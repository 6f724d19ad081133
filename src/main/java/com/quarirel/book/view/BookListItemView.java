package com.quarirel.book.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.R;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.network.RequestManager;

/**
 * Row of the bookshelf: cover, name, author, latest update (red when the book was updated after
 * it was last read) and unread chapters. The row's tag is the bound book, which the shelf reads
 * back on a click.
 */
public final class BookListItemView extends LinearLayout {

	private NetworkImageView coverView;
	private TextView nameView;
	private TextView authorView;
	private TextView updateView;
	private TextView unreadView;

	public BookListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_book_item, this, true);
		coverView = (NetworkImageView) findViewById(R.id.itemCover);
		nameView = (TextView) findViewById(R.id.itemName);
		authorView = (TextView) findViewById(R.id.itemAuthor);
		updateView = (TextView) findViewById(R.id.itemInfo);
		unreadView = (TextView) findViewById(R.id.itemExtra);
	}

	public void bind(BookInfo book) {
		setTag(book);
		coverView.setImageUrl(book.cover, RequestManager.getInstance().getImageLoader());
		nameView.setText(book.name);
		authorView.setText(book.author);
		updateView.setText(book.getUpdateText());
		updateView.setTextColor(book.hasUpdate() ? Color.RED : Color.GRAY);
		unreadView.setText(book.getUnreadText());
	}
}
