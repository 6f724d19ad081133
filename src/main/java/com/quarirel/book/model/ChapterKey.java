package com.quarirel.book.model;

/**
 * Immutable pair of a chapter id and its text.
 */
final class ChapterKey {
	public final int chapterId;
	public final String text;

	public ChapterKey(int id, String text) {
		chapterId = id;
		this.text = text;
	}
}
