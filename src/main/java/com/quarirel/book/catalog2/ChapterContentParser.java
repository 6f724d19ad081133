/*
 * Handles a chapter-content response: when the success flag is true and content is not empty, the
 * text is written for the given book and chapter through BookCatalogHelper.downloadFile. The
 * returned Boolean follows the server's flag only, not whether the write worked.
 */
package com.quarirel.book.catalog2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.quarirel.book.view.BookCatalogHelper;

public final class ChapterContentParser extends ResponseParser {

	/**
	 * Passed unchanged to downloadFile to pick the file the content is written to.
	 */
	private int gid, sequence; /** 书的索引和章节排序 */

	public ChapterContentParser(int gid, int sequence) {
		this.gid = gid;
		this.sequence = sequence;
	}

	@Override
	public final Object defaultValue() {
		return false;
	}

	@Override
	public final Object parse(Object response) {
		Boolean success = false;
		if (response == null) {
			success = false;
		} else {
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				success = jsonObject.getBoolean("success");
				if (success) {
					String content = jsonObject.getString("content");
					// A success with empty content still returns true without writing a file.
					if (!TextUtils.isEmpty(content)) {
						BookCatalogHelper.downloadFile(gid, sequence, content);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

}
