/*
 * Turns a chapter-list response into a list of BookCatalogItem objects, all tagged with the gid
 * given to the constructor. It returns null for a null response, a false success flag, an empty
 * items array or any JSON error, including a missing key in any one item. Otherwise the list keeps
 * the response order, so three items give a list of three. The no-argument constructor leaves gid
 * at 0.
 */
package com.quarirel.book.catalog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quarirel.book.model.BookCatalogItem;

public final class ChapterListParser extends ResponseParser {

	private int gid; /* 书的gId */

	public ChapterListParser() {

	}

	public ChapterListParser(int gid) {
		this.gid = gid;
	}

	@Override
	public final Object defaultValue() {
		return null;
	}

	@Override
	public final Object parse(Object response) {
		List<BookCatalogItem> ret = null;
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				boolean success = jsonObject.getBoolean("success");

				if (success) {

					// getJSONArray throws when items is absent, and the catch below turns that
					// into a null result.
					JSONArray jsonItems = jsonObject.getJSONArray("items");
					if (jsonItems != null && jsonItems.length() > 0) {
						int len = jsonItems.length();
						ret = new ArrayList<BookCatalogItem>();
						for (int i = 0; i < len; ++i) {
							JSONObject item = jsonItems.getJSONObject(i);
							BookCatalogItem chapter = new BookCatalogItem();
							chapter.setGid(gid);
							chapter.setAccelerated(item.getInt("accelerate"));
							chapter.setCharged(item.getInt("charge"));
							chapter.setCurl(item.getString("curl"));
							chapter.setGSort(item.getInt("sort"));
							chapter.setName(item.getString("chapter_name"));
							chapter.setNid(item.getInt("nid"));
							chapter.setPaid(item.getInt("paid"));
							chapter.setSite(item.getString("site"));
							chapter.setSort(item.getInt("sort"));
							chapter.setType(item.getString("ctype"));
							// getLong fails on a non-numeric time, discarding the whole list.
							chapter.setTime(item.getLong("time"));

							ret.add(chapter);
						}

					}

				}

			} catch (JSONException e) {
				e.getMessage();
				ret = null;
			}
		}
		return ret;
	}

}
