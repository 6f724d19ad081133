package com.quarirel.book.catalog;

import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A book together with its chapter list. Chapters are looked up by position in the list.
 */
public class ChapterList {
	private BookInfo book; // 书的信息
	private List chapters; // 书的章节数据

	public ChapterList() {
		chapters = new ArrayList();
	}

	public ChapterList(BookInfo book) {
		this.book = book;
		chapters = new ArrayList();
	}

	/**
	 * Looks a chapter up by its list index, which assumes the chapters are stored in sort order
	 * starting at 0.
	 */
	public BookCatalogItem getChapter(int index) {
		return this.chapterAt(index);
	}

	public List getChapters() {
		return this.chapters;
	}

	public void setChapters(List chapters) {
		this.chapters = chapters;
	}

	public int size() {
		// Returns 0 when setChapters was given null, but chapterAt does not guard against null in
		// the same way.
		return chapters == null ? 0 : chapters.size();
	}

	public BookCatalogItem chapterAt(int index) {
		// Returns null for an out-of-range index instead of throwing.
		return index >= 0 && index < chapters.size() ? (BookCatalogItem) chapters
				.get(index)
				: null;
	}

	public BookInfo getBook() {
		return book;
	}

}
