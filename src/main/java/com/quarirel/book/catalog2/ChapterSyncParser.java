/*
 * Saves the content of several chapters at once. Each item's content is written through
 * BookCatalogHelper.downloadFile, and only the chapters written are passed to
 * CatalogManager.markChaptersCached. The sequence of the last written chapter is then stored as
 * the book's flag, both on the shared BookInfo and in user_bookshelf. The result is true whenever
 * the JSON parses, even with a false success flag, and false for a null response or a JSON error.
 */
package com.quarirel.book.catalog2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.view.BookCatalogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChapterSyncParser extends ResponseParser {

	@Override
	public final Object defaultValue() {
		return null;
	}

	@Override
	public final Object parse(Object response) {
		Boolean ret = false;
		if (response == null)
			ret = false;
		else
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				boolean success = jsonObject.getBoolean("success");
				if (success) {

					JSONArray jsonItems = jsonObject.optJSONArray("items");

					List<BookCatalogItem> items = new ArrayList<BookCatalogItem>();
					for (int i = 0; i < jsonItems.length(); ++i) {
						JSONObject item = jsonItems.getJSONObject(i);
						// optInt and optString return defaults instead of throwing, so a malformed
						// item still reaches downloadFile.
						final int gid = item.optInt("gid");
						final int seq = item.optInt("sequence");
						final String content = item.optString("content");

						if (BookCatalogHelper.downloadFile(gid, seq, content)) {
							BookCatalogItem chapter = new BookCatalogItem();
							chapter.setGid(gid);
							chapter.setSequence(seq);
							chapter.setCached(1);
							items.add(chapter);
						}
					}

					CatalogManager.getInstance().markChaptersCached(items);

					// Example: if sequences 5, 6 and 7 arrive and 7 fails to write, the flag
					// becomes 6, since only written chapters are in items.
					int gid = items.get(items.size() - 1).getGid();
					int sequence = items.get(items.size() - 1).getSequence();

					BookInfo book = QuariRelApp.getInstance().getBookShelf()
							.findBook(gid);
					book.flag = sequence;
					SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
					ContentValues values = new ContentValues();
					values.put("flag", sequence);
					// The database row is matched by _id equal to the gid, the same key
					// BookshelfDao uses.
					db.update("user_bookshelf", values, "_id=" + gid, null);

				}
				ret = true;
			} catch (JSONException e) {
				e.getMessage();

			}
		return ret;
	}

}
