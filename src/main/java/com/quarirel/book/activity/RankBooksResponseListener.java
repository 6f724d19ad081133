/*
 * Appends one page of rank books, parsed from the item array, to books.books and redraws the
 * adapter. The load-more footer stays visible while books.page is below the total page count.
 */
package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.view.BookCatalogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RankBooksResponseListener implements Response.Listener<JSONObject> {

	private ActivityRankBooks books;

	RankBooksResponseListener(ActivityRankBooks books) {
		this.books = books;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			JSONArray items = response.getJSONArray("item");
			for (int i = 0; i < items.length(); ++i) {
				JSONObject item = items.getJSONObject(i);
				BookSummary book = new BookSummary(item);
				books.books.add(book);
			}

			books.adapter.notifyDataSetChanged();

			int totalItems = response.optInt("total");
			// Pages of 20, rounded up: a total of 20 gives 1 page, and a total of 21 gives 2.
			int totalPages = totalItems % 20 == 0 ? totalItems / 20 : (totalItems / 20) + 1;
			if (books.page < totalPages) {
				books.footerView.showMore();
			} else {
				books.footerView.hideMore();
			}
		} catch (JSONException e) {
            QuariRelApp.getInstance().showToast("加载数据失败了!", Toast.LENGTH_SHORT);
		}

		// Outside the try, so the dialog closes after both success and a parse failure.
		BookCatalogHelper.dismissDelayed(books.progressDialog, books);
	}
}
