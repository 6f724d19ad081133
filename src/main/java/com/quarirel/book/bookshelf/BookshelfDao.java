/*
 * Keeps shelf books in two independent places: static methods change rows of user_bookshelf, and
 * instance methods keep BookInfo objects in a SparseArray keyed by gid. Neither side updates the
 * other, so a caller changing a book must call both.
 */
package com.quarirel.book.bookshelf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;

public class BookshelfDao {
	
	private SparseArray cache = new SparseArray();
	
	public static void updateBook(BookInfo book){
		SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("lastUpdateTime", book.lastUpdateTime);
		cv.put("lastsort", book.lastSort);
		cv.put("lastgsort", book.lastGSort);
		cv.put("chapterCount", book.chapterCount);
		cv.put("nid", book.nid);
		cv.put("lastChapterName",book.lastChapterName);
		// The row is matched by _id equal to the book's gid; no row changes if that gid is absent.
		db.update("user_bookshelf", cv, "_id="+book.gid, null);
	}
	
	public static void deleteBook(int gid){
		SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
		db.delete("user_bookshelf", "_id="+gid, null);
	}	
	
	public final BookInfo getBook(int gid){
		// A miss creates and caches a placeholder holding only the gid and a chapterCount of -1,
		// so later calls for that gid return the same object.
		BookInfo ret = (BookInfo)cache.get(gid);
		if(ret == null){
			ret = new BookInfo();
			ret.gid = gid;
			ret.chapterCount = -1;
			cache.put(gid, ret);
		}
		
		return ret;
	}

	public final void putBook(BookInfo book){
		cache.put(book.gid, book);
	}
	
	public final void removeBook(int gid){
		cache.delete(gid);
	}
}
