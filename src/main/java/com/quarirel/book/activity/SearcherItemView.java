/*
 * One row of the search suggestion list. It inflates the item layout into itself and keeps its
 * text view, so setContent can change the text when the row is reused.
 */
package com.quarirel.book.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirel.book.R;

public final class SearcherItemView extends LinearLayout {

	private TextView contentView;

	public SearcherItemView(SearcherAdapter adapter, Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, this LinearLayout becomes the parent of the inflated content.
		inflater.inflate(R.layout.view_searcher_item, this, true);
		contentView  = (TextView) findViewById(R.id.itemContent);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}
}
