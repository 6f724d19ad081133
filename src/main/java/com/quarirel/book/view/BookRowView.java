package com.quarirel.book.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.R;
import com.quarirel.book.network.RequestManager;

/**
 * A book row of view_book_item: cover, name, author and two lines of texts that each kind of row
 * fills from its model. The row's tag is the bound book, which the click handlers read back.
 */
abstract class BookRowView extends LinearLayout {

	private NetworkImageView coverView;
	private TextView nameView;
	private TextView authorView;
	TextView infoView;
	TextView extraView;

	BookRowView(Context context) {
		super(context);
		// Attached to this row, so the layout's children become this view's children and
		// findViewById finds them.
		LayoutInflater.from(context).inflate(R.layout.view_book_item, this, true);
		coverView = (NetworkImageView) findViewById(R.id.itemCover);
		nameView = (TextView) findViewById(R.id.itemName);
		authorView = (TextView) findViewById(R.id.itemAuthor);
		infoView = (TextView) findViewById(R.id.itemInfo);
		extraView = (TextView) findViewById(R.id.itemExtra);
	}

	final void show(Object book, String coverUrl, String name, String author) {
		// Set first; click handlers read the bound book back from the tag.
		setTag(book);
		// A rebind replaces the earlier URL, so a reused row shows the new book's cover.
		coverView.setImageUrl(coverUrl, RequestManager.getInstance().getImageLoader());
		nameView.setText(name);
		authorView.setText(author);
	}
}
