/*
 * Handles one page of the book city hot-book list. It parses the item array into BookSummary
 * entries, appends them to city.hotBooks and refreshes the lists. It then shows or hides the
 * load-more footer based on the reported total.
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

final class CityBookResponseListener implements Response.Listener<JSONObject> {

	private ActivityBookCity city;

	/**
	 * Page this response answers. Page 0 means a fresh list, so earlier entries are cleared before
	 * new ones are appended.
	 */
	private final int pageIndex;

	CityBookResponseListener(ActivityBookCity city, int pageIndex) {
		this.city = city;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
            JSONArray array = response.getJSONArray("item");
            if ((pageIndex == 0) && (city.hotBooks.size() > 0)) {
                city.hotBooks.clear();
            }
            for (int i = 0; i < array.length(); ++i) {
                BookSummary book = new BookSummary(array.getJSONObject(i));
                city.hotBooks.add(book);
            }

            city.refreshLists();

            int totalItems = response.optInt("total");
            // Ceiling division by a page size of 20: a total of 41 gives 2 full pages plus 1 for
            // the remainder, so 3; a total of 40 gives exactly 2.
            int totalPages = totalItems % 20 == 0 ? totalItems / 20 : (totalItems / 20) + 1;
            // Compared with city.page rather than pageIndex, so the footer follows the activity's
            // current page counter.
            if (totalPages > city.page) {
                city.hotBookFooter.showMore();
            } else {
                city.hotBookFooter.hideMore();
            }
		} catch (JSONException e) {
            QuariRelApp.getInstance().showToast("数据加载失败了!", Toast.LENGTH_SHORT);
		} finally {
            // Runs after success and after a parse failure alike, so the loading dialog is closed
            // either way.
            BookCatalogHelper.dismissDelayed(city.loadingDialog, city);
		}
	}
}
