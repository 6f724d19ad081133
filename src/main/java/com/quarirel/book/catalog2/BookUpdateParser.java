/*
 * Turns a book-update response into a list of ChapterPage objects, one per updated book, each
 * holding its new chapters as BookCatalogItem entries. The result is null for a null or empty
 * response, a false success flag, a missing or empty items array, or any JSON error, so one
 * malformed item discards the whole list. defaultValue is also null, so callers cannot tell a
 * failure from no updates.
 */
package com.quarirel.book.catalog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.ChapterPage;

public final class BookUpdateParser extends ResponseParser {
	@Override
	public final Object defaultValue() {
		return null;
	}

	@Override
	public final Object parse(Object response) {
		List<ChapterPage> ret = null;
		// The response is taken to be a String; the cast throws for any other type.
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				boolean success = jsonObject.getBoolean("success");
				if (success) {

					JSONArray jsonItems = jsonObject.optJSONArray("items");

					if (jsonItems != null && jsonItems.length() > 0) {
						ret = new ArrayList<ChapterPage>();
						int len = jsonItems.length();
						for (int i = 0; i < len; ++i) {
							JSONObject item = jsonItems.getJSONObject(i);
							ChapterPage page = new ChapterPage();
							// The page fields hold book data: the gid, the nid and the flag.
							page.gid = item.getInt("gid");
							page.nid = item.getInt("nid");
							page.flag = item.getInt("flag");
							item.getInt("last_sort");
							item.getInt("last_gsort");
							item.getLong("last_time");
							// The page title holds the name of the latest chapter, and
							// chapterCount holds update_count.
							page.title = item.getString("last_chapter_name");
							page.chapterCount = item.getInt("update_count");
							// getJSONArray throws when the key is absent, which makes the whole
							// parse return null; the key must match the response exactly.
							JSONArray chapterItems = item
									.getJSONArray("chpaterItems");
							if (chapterItems != null
									&& chapterItems.length() > 0) {
								List<BookCatalogItem> chapters = new ArrayList<BookCatalogItem>();
								int chapterLen = chapterItems.length();
								for (int j = 0; j < chapterLen; ++j) {
									JSONObject chapterItem = chapterItems
											.getJSONObject(j);

									BookCatalogItem chapter = new BookCatalogItem();
									// Each chapter is tagged with its book's gid.
									chapter.setGid(page.gid);
									chapter.setAccelerated(chapterItem
											.getInt("accelerate"));
									chapter.setCharged(chapterItem
											.getInt("charge"));
									chapter.setCurl(chapterItem
											.getString("curl"));
									chapter.setGSort(chapterItem
											.getInt("gsort"));
									chapter.setName(chapterItem
											.getString("chapter_name"));
									chapter.setNid(chapterItem.getInt("nid"));
									chapter.setPaid(chapterItem.getInt("paid"));
									chapter.setSite(chapterItem
											.getString("site"));
									chapter.setSort(chapterItem.getInt("sort"));
									chapter.setType(chapterItem
											.getString("ctype"));
									chapter.setTime(chapterItem.getLong("time"));

									chapters.add(chapter);

								}
								// When chapterItems is empty, page.chapters is left at its initial
								// value.
								page.chapters = chapters;
							}
							ret.add(page);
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
