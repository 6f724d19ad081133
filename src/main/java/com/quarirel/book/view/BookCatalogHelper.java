/*
 * Static helpers for a book's chapter catalog and chapter cache, plus a few UI and device
 * utilities. Catalog rows live in the book_catalog table of the app database: saveCatalog appends
 * a book's chapters with consecutive seq numbers after getMaxSeq, and loadCatalog reads them back
 * in seq order. Chapter text is fetched over HTTP by HttpTask with a parser, either one chapter at
 * a time through buildUrl and downloadChapter or in a batch. Cached files sit in the per-book
 * directory given by getBookDir. The remaining methods handle progress dialogs, network checks,
 * the app version and dp-to-pixel conversion.
 */
package com.quarirel.book.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.catalog2.ChapterContentParser;
import com.quarirel.book.catalog2.ChapterSyncParser;
import com.quarirel.book.catalog2.HttpTask;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.util.FileUtils;
import com.quarirel.book.util.FormatUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 缓存电子书模块类
 * 
 * 1、缓存电子书，删除书籍的缓存文件等 2、将缓存文件的目录分为两块，一块是某一本书的文件夹，另一块是预读缓存文件的具体文件路径 3、缓存路径的格式：/base/bookid/chapterid,
 * 例如：/base/1111/1
 * 
 */
public class BookCatalogHelper {

	public String sourceTitle;
	/**
	 * Raw list of strings filled by addItem; it stays null until the first call.
	 */
	public List items;

	public BookCatalogHelper() {

	}

	/**
	 * Maps null to an empty string, because SQLiteStatement.bindString in saveCatalog rejects
	 * null.
	 */
	private static String nullToEmpty(String input) {
		return input == null ? "" : input;
	}

	/**
	 * 获得SD卡上所有电子书的缓存地址
	 * 
	 * @param bookId
	 * @return
	 */
	public static String getBookDir(int bookId) {
		String baseDir = QuariRelApp.getInstance().getStorageDir();
		if (baseDir == null) {
			return null;
		}

		// The base directory is concatenated directly, so a base of /base/ and book 1111 give
		// /base/1111/. Null is returned when no storage directory is available.
		baseDir = baseDir + bookId + "/";
		return baseDir;

	}
	/**
	 * 删除在 /base/下的文件夹
	 * 
	 * @param bookId
	 */
	public static void deleteBookDir(int bookId) {
		String bookdir = BookCatalogHelper.getBookDir(bookId);
		// Does nothing when storage is unavailable, since getBookDir then returns null.
		if (bookdir != null) {
			FileUtils.deleteDir((new File(bookdir)));
		}
	}

	/**
	 * 得到指定的book在目录表中的最大序号
	 * 
	 * @param bookId
	 * @return
	 */
	public static int getMaxSeq(int bookId) {
		int ret = 0;
		Cursor cursor = null;
		try {
			String sql = "select max(seq) as seq from book_catalog where gid = ?";
			cursor = QuariRelApp.getInstance().getDatabase()
					.rawQuery(sql, new String[] { String.valueOf(bookId) });
			// max(seq) yields one row even when the book has no chapters, and its NULL value reads
			// as 0. Any exception also leaves 0, so callers treat 0 as no catalog.
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				ret = cursor.getInt(cursor.getColumnIndex("seq"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}

	/**
	 * 得到指定的电子书的指定的章节的缓存文件时候是存在的
	 * 
	 * @param bookId
	 * @param sequence
	 * @return
	 */
	public static boolean isChapterCached(int bookId, int sequence) {
		String bookdir = BookCatalogHelper.getBookDir(bookId);
		// The file is named by the sequence number inside the book directory. Only its existence
		// is checked, not its content.
		String cachefileName = bookdir + "/" + sequence;

		File cacheFile = new File(cachefileName);
		if (cacheFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 下载章节
	 * 
	 * @param bookId
	 * @param nid
	 * @param sort
	 * @param gsort
	 * @param seq
	 * @param chapterName
	 * @return
	 */
	public static boolean downloadChapter(int bookId, int nid, int sort, int gsort, int seq,
			String chapterName) {
		// The template has five placeholders, filled in order with the book id, nid, sort, gsort
		// and the encoded chapter name.
		String chapterUrl = "http://api.bookapi.example/api/bookapp/chapter.m?cid=eef_&gid={#####}&nid={#####}&sort={#####}&gsort={#####}&chapter_name={#####}";
		try {
			// If encoding fails, the raw name is used unchanged.
			chapterName = URLEncoder.encode(chapterName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}

		String url = buildUrl(chapterUrl, String.valueOf(bookId), String.valueOf(nid),
				String.valueOf(sort), String.valueOf(gsort), chapterName);

		// The parser receives bookId and seq, and the fetch result is cast to Boolean. Only a true
		// result marks the chapter as cached in CatalogManager.
		ChapterContentParser parser = new ChapterContentParser(bookId, seq);
		HttpTask task = new HttpTask(parser);
		boolean downloadFlag = (Boolean) task.fetch(url);
		if (downloadFlag) {
			CatalogManager.getInstance().markChapterCached(bookId, seq);
		}
		return downloadFlag;
	}

	/**
	 * 替换字符
	 * 
	 * @param fmt
	 * @param args
	 * @return
	 */
	public static String buildUrl(String fmt, String... args) {
		for (String arg : args) {
			// Each argument replaces the next placeholder from left to right; for example,
			// gid={#####}&nid={#####} with 12 and 3 gives gid=12&nid=3. Arguments beyond the
			// placeholders change nothing. Because each argument is a replaceFirst replacement
			// string, any $ or \ in it is treated specially.
			fmt = fmt.replaceFirst("\\{#####\\}", arg);
		}
		// The fixed device and channel parameters are appended after all placeholders are filled.
		fmt += "&os=android&udid=&appverion=1024&ch=nice";
		return fmt;
	}

	// 章节缓存
	/**
	 * 将章节目录写入数据库
	 * 
	 * @param catalog
	 * @param reloadCatalog
	 */
	public static void saveCatalog(List catalog, boolean reloadCatalog) {
		if (null == catalog || catalog.size() == 0) {
			return;
		}
		// The book id is taken from the first item only and is used for the seq lookup.
		int bookId = ((BookCatalogItem) catalog.get(0)).getGid();
		// Existing rows are not deleted. With reloadCatalog true, new items are appended after the
		// current maximum: maxSeq 5 and three items store seq 6, 7 and 8, while a book with no
		// rows starts at 1.
		int maxSeq = BookCatalogHelper.getMaxSeq(bookId);
		// 不重新加载且已有目录时不再写入
		if (!reloadCatalog && maxSeq > 0) {
			return;
		}

		SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
		db.beginTransaction();

		String sql = "insert into book_catalog(nid,sort,gid,gsort,title,seq,site,curl,type,acce,charged,paid) values(?,?,?,?,?,?,?,?,?,?,?,?)";

		// One compiled statement is reused for every row by rebinding all twelve parameters.
		SQLiteStatement stat = db.compileStatement(sql);

		try {
		for (Iterator i = catalog.iterator(); i.hasNext();) {
			BookCatalogItem bci = (BookCatalogItem) i.next();

			stat.bindLong(1, bci.getNid());
			stat.bindLong(2, bci.getSort());
			stat.bindLong(3, bci.getGid());
			stat.bindLong(4, bci.getGSort());
			stat.bindString(5, bci.getName());
			// The pre-increment gives each row the next seq in list order.
			stat.bindLong(6, ++maxSeq);
			stat.bindString(7, nullToEmpty(bci.getSite()));
			stat.bindString(8, nullToEmpty(bci.getCurl()));
			stat.bindString(9, bci.getType());
			stat.bindLong(10, bci.getAccelerated());
			stat.bindLong(11, bci.getCharged());
			stat.bindLong(12, bci.getPaid());

			stat.executeInsert();
		}
		// The rows are committed only if every insert succeeds. An exception before this line
		// skips the commit, so the endTransaction in finally rolls the inserts back.
		db.setTransactionSuccessful();
		} finally {
			stat.close();
			db.endTransaction();
		}

	}

	/**
	 * set items. 对于书籍中的章节的添加
	 * 
	 * @param item
	 */
	public void addItem(String item) {
		if (null == this.items) {
			this.items = new ArrayList();
		}
		this.items.add(item);
	}

	/**
	 * Load the catalog of the book
	 * 
	 * @param bookId
	 * @return
	 */
	public static List loadCatalog(int bookId) {
		List ret = new ArrayList();

		String[] selColumns = new String[] { "nid", "sort", "gsort", "title", "cached", "readed",
				"seq", "curl", "site", "type" };

		// 读取的时候，选择只读取指定book的信息
		Cursor cursor = QuariRelApp.getInstance().getDatabase()
				.query("book_catalog", selColumns, "gid= ?",
						new String[] { String.valueOf(bookId) }, null, null, "seq asc");

		// Rows come back ordered by seq ascending, so list position follows chapter order. The gid
		// is set from the argument, not read from the row. No rows give an empty list.
		if (cursor.moveToFirst()) {
			do {
				BookCatalogItem item = new BookCatalogItem();
				item.setGid(bookId);
				item.setNid(cursor.getInt(cursor.getColumnIndex("nid")));
				item.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				item.setGSort(cursor.getInt(cursor.getColumnIndex("gsort")));
				item.setName(cursor.getString(cursor.getColumnIndex("title")));
				item.setCached(cursor.getInt(cursor.getColumnIndex("cached")));
				item.setReaded(cursor.getInt(cursor.getColumnIndex("readed")));
				item.setSequence(cursor.getInt(cursor.getColumnIndex("seq")));
				item.setCurl(cursor.getString(cursor.getColumnIndex("curl")));
				item.setSite(cursor.getString(cursor.getColumnIndex("site")));
				item.setType(cursor.getString(cursor.getColumnIndex("type")));
				ret.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return ret;
	}

	/**
	 * 将章节内容写入缓存文件
	 * 
	 * @param bookId
	 * @param nid
	 * @param content
	 */
	public static boolean downloadFile(int bookId, int nid, String content) {
		String bookdir = BookCatalogHelper.getBookDir(bookId);
		String downloadPath = bookdir + "/" + nid;
		boolean flag = false;
		// Null or empty content writes nothing and returns false; otherwise the result of
		// FileUtils.writeFile is returned.
		if (!TextUtils.isEmpty(content)) {
			flag = FileUtils.writeFile(content, downloadPath);
		}
		return flag;
	}

	/**
	 * 检查网络是否正常
	 * @param ctx
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			return true;
		} else {
			// When there is no usable active network, this fallback scans every network and
			// returns true at the first connected one.
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				int i = 0;
				int j = info.length;
				do {
					if (i >= j)
						break;
					if (info[i].isConnected()) {
						return true;
					}
					i++;
				} while (true);
			}
		}
		return false;
	}

	/**
	 * 获取应用的版本名，获取失败时返回 unknown
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		// The fallback unknown is kept when the lookup throws or the version name is empty.
		String versionName = "unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (!FormatUtils.isEmpty(packageInfo.versionName))
				versionName = packageInfo.versionName;
		} catch (Exception ex) {
		}
		return versionName;
	}

	public static ProgressDialog showLoading(ProgressDialog mProgressDialog, Context context) {
		// The caller must keep the returned dialog. A null context returns null, a missing dialog
		// is created and shown so that an outside touch cancels it, and a hidden dialog is shown
		// again.
		if (context == null) {
			mProgressDialog = null;
		} else if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(context, "", "  正在加载 ...");
			mProgressDialog.setCanceledOnTouchOutside(true);
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		return mProgressDialog;
	}

	/**
	 * 读取文件的全部内容，读取失败时返回null
	 * 
	 * @param file
	 * @param encoding
	 * @return
	 */
	public static String readFile(File file, String encoding) {
		String content;
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized by available(), and readFully fills it. The bytes are decoded
			// with the given encoding, or the platform default charset when it is null.
			byte[] buffer = new byte[in.available()];
			new DataInputStream(in).readFully(buffer);
			in.close();
			content = encoding == null ? new String(buffer) : new String(buffer, encoding);
		} catch (Exception ex) {
			content = null;
		}
		return content;
	}

	public static void dismissDelayed(ProgressDialog dialog,
			Context context) {
		// Dismissal happens on a new thread after DismissTask's 200 ms wait, and only when a
		// context was passed and the dialog is showing.
		if ((dialog != null) && (context != null)
				&& (dialog.isShowing()))
			new Thread(new DismissTask(dialog)).start();
	}
	
	public static boolean fetchBatchChapters(String cid) {
		try {
			// cid is appended unchanged after the fixed prefix. The Boolean from ChapterSyncParser
			// is returned, and any exception gives false.
			String fetchUrl = "http://api.bookapi.example/api/bookapp/batch_chapter.m?cid=eef_&" + cid;
			ChapterSyncParser parser = new ChapterSyncParser();
			HttpTask task = new HttpTask(parser);
			return (Boolean)task.fetch(fetchUrl);
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 将dip单位的数值转化为像素值
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 10 dp gives
		// 15.5, cast to 15, and 3 dp gives 5.
		return (int) (dp * scale + 0.5f);
	}
	
	public static boolean hasCatalogEntry(int nid,int sort, int gsort, String title) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
			String sql = null;
			String[] arg = null;
			// 标题非空且不是作者的求票、请假类章节时，同时按标题匹配
			boolean matchTitle = false;
			// The title is also matched when it is non-empty, unless it contains 求月票 or 请假 without
			// 第. For example, 请假一天 is matched only by nid, sort and gsort, while 第十章 求月票 also
			// matches by title.
			if (title != null && !"".equals(title)) {
				boolean isContains = title.indexOf("求月票") >= 0
						|| title.indexOf("请假") >= 0;
				matchTitle = !(isContains && title.indexOf("第") < 0);
			}
			if (matchTitle) {
				// Neither query has a gid condition, so a matching row in any book counts.
				sql = "select count(1) as cnt from book_catalog where (nid = ? and sort = ? and gsort = ?) or title = ?";
				arg = new String[] { String.valueOf(nid),
						String.valueOf(sort), String.valueOf(gsort),
						title };
			} else {
				sql = "select count(1) as cnt from book_catalog where nid = ? and sort = ? and gsort = ?";
				arg = new String[] { String.valueOf(nid),
						String.valueOf(sort), String.valueOf(gsort) };
			}
			cursor = db.rawQuery(sql, arg);
			// Any exception returns false, the same as no match.
			if (cursor.moveToFirst()) {
				int cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
				if (cnt > 0) {
					return true;
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 判断输入的状态是否有效
	 * @param status
	 * @return
	 */
	public static boolean isValidStatus(int status) {
		// Statuses 0 through 6 and 8 are accepted; 7 and every other value return false.
		switch (status) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
			return true;
		default:
			break;
		}
		return false;
	}
}
