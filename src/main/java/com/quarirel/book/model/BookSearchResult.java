/*
 * Search hit parsed from a server JSON object, keeping only name, author, gid, status text,
 * chapter count and cover URL.
 */
package com.quarirel.book.model;

import org.json.JSONObject;

public final class BookSearchResult {
	/**
	 * 书的名字
	 */
	public String name;
	public String status;
	/**
	 * 总章节数
	 */
	public int chapterCount;
	public String imgUrl;
	public String author;
	/**
	 * 书的id
	 */
	public int gid;


	public final void parseSearchResultJson(final JSONObject js) {
		name = js.optString("name");
		author =  js.optString("author");
		gid =  js.optInt("gid");

		 js.optInt("author");
		 js.optInt("status");
		 js.optString("desc");
		 js.optString("category");
		 js.optString("classes");
		 js.optLong("last_time");
		 js.optString("last_chapter_name");
		 js.optInt("last_sort");
		 js.optString("site");
		 js.optString("labels");
		 js.optString("img_url");

		// status is kept as a string here, and chapterCount and imgUrl come from camel-case keys.
		status = js.optString("status");
		chapterCount = js.optInt("chapterCount");
		imgUrl =  js.optString("imgUrl");
	}

}
