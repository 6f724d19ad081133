/*
 * Read-only summary of a book built from one JSON object; gid, name and author sit behind getters
 * while cover URL and last chapter name are public.
 */
package com.quarirel.book.model;

import org.json.JSONObject;

public final class BookSummary {

	/**
	 * Both static key names match keys that the constructor reads.
	 */
	public static String gidKey = "gid";
	
	public static String bookNameKey = "book_name";

    private int gid;

    private String name;

    private String author;

    public String coverUrl;
    public String lastChapterName;

    public BookSummary(final JSONObject js)  {
        gid = js.optInt("gid");
        // Name and author default to null when absent, whereas optString without a default gives
        // an empty string for cover and chapter name.
        name = js.optString("book_name", null);
        author = js.optString("author", null);

                js.optString("category", null);

                js.optString("status");
                coverUrl =  js.optString("coverImgUrl");
                lastChapterName =  js.optString("lastchapter_name");
                js.optInt("subscribeCount");
                js.optInt("subscribeCount");
    }

    public final int getGid() {
        return gid;
    }

    public final String getName() {
        return name;
    }

    public final String getAuthor() {
        return author;
    }
}
