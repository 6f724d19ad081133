package com.quarirel.book.application;

import com.quarirel.book.model.BookSummary;
import com.quarirel.book.catalog2.ResponseParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the rank response straight into QuariRelApp.rankBooks and returns nothing.
 */
final class RankBookCallback extends ResponseParser {

	RankBookCallback(RankBookLoader loader) {
	}

	@Override
	public final Object defaultValue() {
		return null;
	}

	@Override
	public final Object parse(Object response) {
		List<BookSummary> books = QuariRelApp.rankBooks;
		// Only fills an empty list, so a second load never adds duplicates.
		if (books.size() <= 0) {
			String str = (String) response;
			try {
				JSONObject json = new JSONObject(str);
				JSONArray array = json.getJSONArray("item");
				for (int i = 0; i < array.length(); i++) {
					BookSummary b = new BookSummary(array.getJSONObject(i));
					books.add(b);
					
				}
			} catch (JSONException e) {
				// A partly parsed list is dropped, so that a later load fills it again.
				books.clear();
			}
		}
		QuariRelApp.getInstance().rankLoaded = books.size() > 0;
		return null;
	}

}
