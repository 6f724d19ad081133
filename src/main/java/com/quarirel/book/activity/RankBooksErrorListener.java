package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.view.BookCatalogHelper;

/**
 * Shows a load-failure toast for any rank books request error and closes the loading dialog.
 */
final class RankBooksErrorListener implements Response.ErrorListener {
	private ActivityRankBooks books;

	RankBooksErrorListener(ActivityRankBooks books) {
		this.books = books;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		QuariRelApp.getInstance().showToast("加载数据失败了!", Toast.LENGTH_SHORT);
		BookCatalogHelper.dismissDelayed(books.progressDialog, books);
	}
}
