package com.quarirel.book.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.R;
import com.quarirel.book.model.BookSearchResult;
import com.quarirel.book.network.RequestManager;

/**
 * Row of the search results: cover, name, author, status and chapter count. The row's tag is the
 * bound result.
 */
public final class SearchBookItemView extends LinearLayout {

	private NetworkImageView coverView;
	private TextView nameView;
	private TextView authorView;
	private TextView statusView;
	private TextView countView;

	public SearchBookItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_book_item, this, true);
		coverView = (NetworkImageView) findViewById(R.id.itemCover);
		nameView = (TextView) findViewById(R.id.itemName);
		authorView = (TextView) findViewById(R.id.itemAuthor);
		statusView = (TextView) findViewById(R.id.itemInfo);
		countView = (TextView) findViewById(R.id.itemExtra);
	}

	public void bind(BookSearchResult book) {
		setTag(book);
		coverView.setImageUrl(book.imgUrl, RequestManager.getInstance().getImageLoader());
		nameView.setText(book.name);
		authorView.setText(book.author);
		statusView.setText(book.status);
		countView.setText("共" + book.chapterCount + "章");
	}
}
