/*
 * Mutable record for a book on the shelf or from the server, holding its metadata, its latest
 * chapter, and the reader's bookmark chapter and character position. Books order by last read
 * time, newest first, and a record can fill itself from a JSON object.
 */
package com.quarirel.book.model;

import org.json.JSONObject;

public final class BookInfo implements Comparable {
    
    public String cover;
    public String desc;

    public String lastChapterName;
    public int lastSort;
    public int lastGSort;
    public long lastUpdateTime;

    public String extra;

    public int flag;
    public String labels;
    public int status;

    public String author;
    public String name;
    public int nid;
    public int gid;

    public int bookmark;
    public int readPosition;
    public long lastReadTime;

    public int chapterCount;

    public String classes;
    public String category;

    public static void reserved() {
        // nothing
    }

    public static String emptyInfo() {
        return "";
    }

    /**
     * Any server update stamped after the last read counts as new.
     */
    public final boolean hasUpdate() {
        return lastReadTime < lastUpdateTime;
    }

    public final CharSequence getUpdateText() {
    	return lastChapterName == null ? "连载中" : "更新至：" + lastChapterName;
    }

    public final CharSequence getUnreadText() {
        // bookmark is a chapter number, so reading chapter 40 of 50 gives 10 unread.
        return bookmark == chapterCount ? "无未读章节" : (chapterCount - bookmark) + "章未读";
    }

    @Override
    public final int compareTo(Object o) {
        // Descending order, so a book read more recently sorts first and equal times compare as 0;
        // a non-BookInfo argument throws ClassCastException.
        final BookInfo rhs = (BookInfo) o;
        return (rhs.lastReadTime == this.lastReadTime) ? 0 : (rhs.lastReadTime > this.lastReadTime) ? 1 : -1;
    }

	public final void parseJson(final JSONObject js) {
		name = js.optString("name");
		author =  js.optString("author");
		gid =  js.optInt("gid");

		nid =  js.optInt("nid");
		status = js.optInt("status");

		desc = js.optString("desc");
		category = js.optString("category");
		classes = js.optString("classes");

		lastUpdateTime = js.optLong("last_time");
		lastChapterName = js.optString("last_chapter_name");
		// The JSON's last_sort value becomes the chapter count, and missing keys fall back to the
		// optString and optInt defaults.
		chapterCount = js.optInt("last_sort");

		js.optString("labels");
		cover = js.optString("img_url");
	}

}
