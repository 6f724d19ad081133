/*
 * Opens the database named reader at schema version 13 and creates the user_bookshelf,
 * bookshelf_remove, bookmark and book_catalog tables.
 */
package com.quarirel.book.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ReaderDbHelper extends SQLiteOpenHelper {
	
	public ReaderDbHelper(Context context) {
		super(context, "reader", null, 13);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, so a repeat call leaves existing tables and their
		// columns unchanged.
		db.execSQL("create table if not exists user_bookshelf(_id integer primary key,nid integer,name text not null, author text,cover text,desc text,chapterCount integer,lastChapterName text,lastUpdateTime bigint,lastReadTime bigint,bookmark integer,flag integer,info text not null,classes text,category text,labels text,status int,readPosition int,lastsort integer,lastgsort integer);");
		db.execSQL("create table if not exists bookshelf_remove(_id integer primary key, info text not null);");
        BookmarkTable.createTable(db);
        
        // The unique pair of gid and seq makes a second insert of the same chapter fail unless a
        // conflict rule is given.
        db.execSQL("create table if not exists book_catalog(gid integer,seq integer,nid integer,sort integer,gsort integer,title text,curl text,site text,type text,cached integer default 0,readed integer default 0,charged integer default 0,paid integer default 0,acce integer default 0,unique(gid,seq));");
       
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Upgrade and downgrade both only re-run onCreate, which adds missing tables but never
		// alters or drops existing ones.
		onCreate(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
