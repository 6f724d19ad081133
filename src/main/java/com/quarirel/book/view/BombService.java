/*
 * Background service that, for each book on the shelf, deletes its records through BookshelfDao
 * and removes its cache directory; the contents of the incoming intent are ignored.
 */
package com.quarirel.book.view;

import android.app.IntentService;
import android.content.Intent;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.bookshelf.BookshelfDao;

/**
 * 删除书架上所有书籍的数据及缓存文件
 *
 */
public class BombService extends IntentService {

	public BombService() {
		super("bombServcie");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		for (int i = 0; i < QuariRelApp.getInstance().getBookShelf().getCount(); i++) {
			int gid = QuariRelApp.getInstance().getBookShelf().getBook(i).gid;
			BookshelfDao.deleteBook(gid);
			BookCatalogHelper.deleteBookDir(gid);
		}
	}
}
