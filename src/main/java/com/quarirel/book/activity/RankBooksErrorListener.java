package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarirel.book.application.QuariRelApp;

/**
 * Shows a load-failure toast for any rank books request error.
 */
final class RankBooksErrorListener implements Response.ErrorListener {
	RankBooksErrorListener(ActivityRankBooks books) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		QuariRelApp.getInstance().showToast("加载数据失败了!", Toast.LENGTH_SHORT);
	}
}
