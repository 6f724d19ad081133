package com.quarirel.book.model;

/**
 * Immutable pair of a chapter id and its name.
 */
final class ChapterKey {
	public final int chapterId;
	public final String chapterName;

	public ChapterKey(int id, String name) {
		chapterId = id;
		chapterName = name;
	}
}
