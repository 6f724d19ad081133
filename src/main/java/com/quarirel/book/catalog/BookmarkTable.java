/*
 * Creates the bookmark table, an info text per integer id, unless it already exists.
 */
package com.quarirel.book.catalog;

import android.database.sqlite.SQLiteDatabase;

public final class BookmarkTable {
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists bookmark(_id integer primary key, info text not null);");
	}
}
