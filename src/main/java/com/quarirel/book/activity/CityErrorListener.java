package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarirel.book.application.QuariRelApp;

/**
 * Shows a load-failure toast for any book city request error.
 */
final class CityErrorListener implements Response.ErrorListener {
	CityErrorListener(ActivityBookCity city) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		QuariRelApp.getInstance().showToast("数据加载失败了!", Toast.LENGTH_SHORT);
	}
}
