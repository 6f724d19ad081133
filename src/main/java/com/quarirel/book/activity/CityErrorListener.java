package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.view.BookCatalogHelper;

/**
 * Shows a load-failure toast for any book city request error and closes the loading dialog.
 */
final class CityErrorListener implements Response.ErrorListener {
	private ActivityBookCity city;

	CityErrorListener(ActivityBookCity city) {
		this.city = city;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		QuariRelApp.getInstance().showToast("数据加载失败了!", Toast.LENGTH_SHORT);
		BookCatalogHelper.dismissDelayed(city.loadingDialog, city);
	}
}
