package com.quarirel.book.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quarirel.book.R;

/**
 * "Load more" footer of a book list. It holds the button R.id.bnListfooterBn, whose click the
 * screen sets; hiding the button leaves the footer with no height.
 */
public final class ListFooterView extends LinearLayout {

	private View moreButton;

	/**
	 * @param listView the list the caller adds this footer to
	 */
	public ListFooterView(Context context, ListView listView) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_list_footer, this, true);
		moreButton = findViewById(R.id.bnListfooterBn);
	}

	/** 隐藏页脚 */
	public void hide() {
		// GONE rather than INVISIBLE, so the footer takes no height.
		moreButton.setVisibility(View.GONE);
	}

	/** 显示"加载更多" */
	public void showMore() {
		moreButton.setVisibility(View.VISIBLE);
	}

	/** 没有更多页时隐藏"加载更多" */
	public void hideMore() {
		// The same as hide: with no more pages the footer shows nothing.
		hide();
	}
}
