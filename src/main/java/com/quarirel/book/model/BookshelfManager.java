/*
 * Keeps the user's shelf in memory as a list loaded from the user_bookshelf table, writes each
 * change back to the database and tells a RefreshListener after the list changes. The list keeps
 * BookInfo's order, most recently read first, so adding, removing and saving progress each re-sort
 * it. Rows are keyed by gid in the _id column.
 */
package com.quarirel.book.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.bookshelf.BookshelfDao;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.listener.RefreshListener;

import java.util.ArrayList;
import java.util.Collections;

public final class BookshelfManager {

	/**
	 * Most recently read book first after every sort.
	 */
	private ArrayList<BookInfo> m_books = new ArrayList<BookInfo>();
	private RefreshListener m_listener;

	public BookshelfManager() {
		loadFromDatabase();
		if (m_books.size() != 0)
			Collections.sort(m_books);
	}

	/**
	 * Columns are read by position, so this order must match the table's column order; a schema
	 * change shifts every later field.
	 */
	private void loadFromDatabase() {
		Cursor c = QuariRelApp.getInstance().getDatabase()
				.query("user_bookshelf", null, null, null, null, null, null);
		BookInfo bi;
		while (c.moveToNext()) {
			int indx = 0;
			bi = new BookInfo();
			bi.gid = c.getInt(indx++);
			bi.nid = c.getInt(indx++);
			bi.name = c.getString(indx++);
			bi.author = c.getString(indx++);
			bi.cover = c.getString(indx++);
			bi.desc = c.getString(indx++);
			bi.chapterCount = c.getInt(indx++);

			bi.lastChapterName = c.getString(indx++);
			bi.lastUpdateTime = c.getLong(indx++);
			bi.lastReadTime = c.getLong(indx++);
			bi.bookmark = c.getInt(indx++);
			bi.flag = c.getInt(indx++);
			// This column is read and dropped so the index stays in step with the columns after
			// it.
			c.getString(indx++);
			BookInfo.reserved();
			bi.classes = c.getString(indx++);
			bi.category = c.getString(indx++);
			bi.labels = c.getString(indx++);
			bi.status = c.getInt(indx++);
			bi.readPosition = c.getInt(indx++);
			bi.lastSort = c.getInt(indx++);
			bi.lastGSort = c.getInt(indx++);
			m_books.add(bi);
		}
		c.close();
	}

	public final int getCount() {
		return m_books.size();
	}

	public final BookInfo getBook(int indx) {
		// An out-of-range index is reported by a toast before the list lookup runs.
		if (indx < 0 || indx >= m_books.size())
			QuariRelApp.getInstance().showToast("invalid index: " + indx, Toast.LENGTH_SHORT);

		return m_books.get(indx);
	}

	public final void setListener(RefreshListener l) {
		m_listener = l;
	}

	public final void saveProgress(final BookInfo book) {
		// Stamping the read time before sorting moves this book to the front of the list.
		book.lastReadTime = System.currentTimeMillis();

		SQLiteDatabase h = QuariRelApp.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bookmark", book.bookmark);
		cv.put("readPosition", book.readPosition);
		cv.put("lastReadTime", book.lastReadTime);
		// Only bookmark, character position and read time are written; other columns keep their
		// stored values.
		h.update("user_bookshelf", cv, "_id=" + book.gid, null);

		Collections.sort(m_books);
		notifyChanged();
	}

	public final void notifyChanged() {
		if (m_listener != null)
			m_listener.onRefresh();
	}
	
	public final void addBook(final int gid) {
		QuariRelApp.getInstance().getDatabase().delete("bookshelf_remove", "_id=" + gid, null);

		final BookInfo existing;
		// The book's full record comes from the app's shelf cache, not from the caller.
		existing = QuariRelApp.getInstance().bookshelfCache.getBook(gid);

		SQLiteDatabase h = QuariRelApp.getInstance().getDatabase();

		ContentValues cv = new ContentValues();
		cv.put("_id", existing.gid);
		cv.put("nid", existing.nid);
		cv.put("name", existing.name);
		cv.put("author", existing.author);
		cv.put("cover", existing.cover);
		cv.put("desc", existing.desc);

		cv.put("lastChapterName", existing.lastChapterName);
		cv.put("lastUpdateTime", existing.lastUpdateTime);
		cv.put("chapterCount", existing.chapterCount);

		// A book with no read time gets the current time so it sorts to the front.
		if (existing.lastReadTime == 0)
		    existing.lastReadTime = System.currentTimeMillis();

		cv.put("lastsort", existing.lastSort);
		cv.put("lastgsort", existing.lastGSort);
		cv.put("lastReadTime", existing.lastReadTime);

		cv.put("bookmark", existing.bookmark);
		cv.put("classes", existing.classes);
		cv.put("category", existing.category);
		cv.put("status", existing.status);
		cv.put("readPosition", existing.readPosition);
		cv.put("flag", existing.flag);
		cv.put("info", BookInfo.emptyInfo());

	    boolean ret = h.insert("user_bookshelf", null, cv) != -1;

	    // Catalog refresh, list insert, sort and notification follow only a successful insert.
	    if (!ret) {
		    final String errmsg = "inser to db failed, id: " + gid + ", name: " + existing.name;
	    } else {
	    	CatalogManager.getInstance().refreshCatalogCache(existing);

	    	m_books.add(0, existing);
	    	Collections.sort(m_books);

	    	notifyChanged();
	    }
	}

	/**
	 * Linear scan of the in-memory list; the database is not queried.
	 */
	public final boolean containsBook(int gid) {
		for (BookInfo bi : m_books)
			if (gid == bi.gid)
				return true;
		return false;
	}

	/**
	 * Steps run in this order: database row, in-memory list, listener, catalog, local chapter
	 * files on a new thread, then the app cache entry.
	 */
	public final void removeBook(int gid) {
		BookshelfDao.deleteBook(gid);
		BookInfo bi = findBook(gid);
		if (bi != null)
			m_books.remove(bi);
		Collections.sort(m_books);
		notifyChanged();
		CatalogManager.getInstance().deleteCatalog(bi);

		new Thread(new RemoveBookTask(this, gid)).start();

		QuariRelApp.getInstance().bookshelfCache.removeBook(gid);
	}

	public final BookInfo findBook(int gid) {
		for (BookInfo bi : m_books)
			if (gid == bi.gid)
				return bi;
		return null;
	}

}
