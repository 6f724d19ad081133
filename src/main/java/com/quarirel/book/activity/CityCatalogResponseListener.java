/*
 * Fills the book city classification labels once. Each item of the items array becomes a
 * BookCatalogHelper titled by its cata field and holding its comma-split labels. The lists and
 * classify views are then rebuilt.
 */
package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.view.BookCatalogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CityCatalogResponseListener implements Response.Listener<JSONObject> {

	private ActivityBookCity city;

	CityCatalogResponseListener(ActivityBookCity city) {
		this.city = city;
	}

	@Override
	public void onResponse(JSONObject response) {
		// A non-empty label list means an earlier response already filled it, so repeat responses
		// are ignored.
		if (city.classifyLabels.size() > 0) {
			return;
		}
		try {
			JSONArray array = response.getJSONArray("items");
			int count = array.length();
			for (int i = 0; i < count; ++i) {
				JSONObject item = array.getJSONObject(i);
				BookCatalogHelper catalog = new BookCatalogHelper();
				String sourceTitle = item.getString("cata");
				catalog.sourceTitle = sourceTitle;
				String labelSequence = item.getString("labels");
				// A labels value of "a,b" yields two items, added in order.
				String[] labels = labelSequence.split(",");
				for (String label : labels) {
					catalog.addItem(label);
				}
				city.classifyLabels.add(catalog);
			}

            city.refreshLists();
			city.buildClassifyViews();

			// The dialog is dismissed only while tab 1 is the current tab; a parse failure skips
			// this and only shows the toast.
			if (city.currentTab == 1) {
                BookCatalogHelper.dismissDelayed(city.loadingDialog, city);
			}
		} catch (JSONException e) {
            QuariRelApp.getInstance().showToast("数据加载失败了!", Toast.LENGTH_SHORT);
		}
	}
}
