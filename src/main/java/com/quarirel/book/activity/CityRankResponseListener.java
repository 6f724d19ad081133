/*
 * Parses the rank list response once into city.rankItems. Each element of item becomes a map of
 * six string fields, and optString turns missing ones into empty strings. The rank adapter is then
 * told to redraw.
 */
package com.quarirel.book.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.quarirel.book.application.QuariRelApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CityRankResponseListener implements Response.Listener<JSONObject> {

	private ActivityBookCity city;

	CityRankResponseListener(ActivityBookCity city) {
		this.city = city;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onResponse(JSONObject response) {
		// A non-empty list means the ranks were already loaded, so later responses are skipped.
		if (city.rankItems.size() > 0) {
			return;
		}
		try {
			JSONArray items = response.getJSONArray("item");
			for (int i = 0; i < items.length(); ++i) {
				JSONObject item = items.getJSONObject(i);
				Map map = new HashMap();
				map.put("rankName", item.optString("rankName"));
				map.put("book_name", item.optString("book_name"));
				map.put("coverImgUrl", item.optString("coverImgUrl"));
				map.put("total", item.optString("total"));
				map.put("type", item.optString("type"));
				// The JSON key is ranktype, but the map key is rankType; readers must use the map
				// spelling.
				map.put("rankType", item.optString("ranktype"));
				city.rankItems.add(map);
			}
			city.rankAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
            QuariRelApp.getInstance().showToast("数据加载失败了!", Toast.LENGTH_SHORT);
		}
	}
}
