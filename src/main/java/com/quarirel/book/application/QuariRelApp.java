/*
 * Application object that the rest of the app reaches through the static getInstance. onCreate
 * stores the instance, initialises RequestManager, creates the BookshelfManager, starts a
 * background rank load when the network is up, restores the notification-sound setting and starts
 * NovelUpdateService. The database, reader settings and storage directory are created on first
 * request and then reused. RankBookCallback calls getInstance on the loader thread, so instance is
 * assigned before that thread starts. onLowMemory and onTerminate both release the shared HTTP
 * client.
 */
package com.quarirel.book.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.quarirel.book.bookshelf.BookshelfDao;
import com.quarirel.book.catalog.ReaderDbHelper;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.model.ReaderSettings;
import com.quarirel.book.network.HttpClientProvider;
import com.quarirel.book.network.RequestManager;
import com.quarirel.book.service.NovelUpdateService;
import com.quarirel.book.util.FileUtils;
import com.quarirel.book.view.BookCatalogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuariRelApp extends Application {
	/**
	 * Null until onCreate runs.
	 */
	private static QuariRelApp instance;
	private String rootDir, storageDir;
	private SQLiteDatabase database;
	private BookshelfManager bookShelf;
	private ReaderSettings readerSettings;
	/**
	 * Set by RankBookCallback on the loader thread: true once rankBooks holds at least one entry.
	 */
	public boolean rankLoaded;
	public BookshelfDao bookshelfCache = new BookshelfDao();
	
	/**
	 * Overwritten in onCreate from the quarirel_access preferences, where true is also the default
	 * when no value is stored.
	 */
	public boolean notifySound = true;

	public static QuariRelApp getInstance() {
		return instance;
	}

	public final Context getAppContext() {
		return getApplicationContext();
	}

	public final void showToast(CharSequence text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public final boolean checkNetwork(boolean showError) {
		boolean result = BookCatalogHelper.isNetworkAvailable(this);
		if (!result && showError) {
			showToast("网络错误，请检查后重试！", Toast.LENGTH_SHORT);
		}
		return result;
	}

	public final BookshelfManager getBookShelf() {
		return bookShelf;
	}

	public final void setNotifySound(boolean value) {
		notifySound = value;
		SharedPreferences.Editor editor = getSharedPreferences("quarirel_access", Context.MODE_PRIVATE).edit();
		editor.putBoolean("notify_sound", value);
		// commit writes synchronously, so the value is saved before the method returns; onCreate
		// reads the same file and key back.
		editor.commit();
	}

	public final SQLiteDatabase getDatabase() {
		// Opened on the first call and kept open for reuse; ReaderDbHelper creates the tables when
		// the file is new.
		if (database == null) {
			ReaderDbHelper dbOpenHelper = new ReaderDbHelper(this);
			database = dbOpenHelper.getWritableDatabase();
		}
		return database;
	}

	public final ReaderSettings getReaderSettings() {
		if (readerSettings == null) {
			readerSettings = new ReaderSettings();
		}
		return readerSettings;
	}

	public final String getStorageDir() {
		// Example: with external storage at /sdcard the result is /sdcard/<package>/book/, and
		// createNoMediaFile is called on /sdcard/<package>/. A null root is not cached, so a later
		// call tries again.
		if (storageDir == null) {
			if (this.rootDir == null) {
				File rootDir = Environment.getExternalStorageDirectory();
				if (rootDir == null)
					this.rootDir = null;
				else {
					this.rootDir = rootDir.getPath();
					if (!this.rootDir.endsWith("/")) {
						this.rootDir += "/";
					}
					this.rootDir += getPackageName() + "/";
					FileUtils.createNoMediaFile(this.rootDir);
				}
			}
			if (this.rootDir == null) {
				return null;
			}
			storageDir = rootDir + "book/";
			new File(storageDir).mkdirs();
		}
		return storageDir;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestManager.init(this.getApplicationContext());
		bookShelf = new BookshelfManager();
		
		// checkNetwork(false) tests connectivity without the error toast; with no connection the
		// rank list is not loaded at startup.
		if(checkNetwork(false)){
			new Thread(new RankBookLoader(this)).start();
		}
		
		SharedPreferences prefs = this.getSharedPreferences("quarirel_access", Context.MODE_PRIVATE);
		notifySound = prefs.getBoolean("notify_sound", true);
		
		Intent service = new Intent(this,NovelUpdateService.class);
		startService(service);
		
	}
	
	/**
	 * Filled by RankBookCallback on the loader thread, and cleared on terminate.
	 */
	public static List<BookSummary> rankBooks = new ArrayList<BookSummary>();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops the HTTP client held by HttpClientProvider, the one HttpTask fetches through.
		HttpClientProvider.release();
	}

	@Override
	public void onTerminate() {
		rankBooks.clear();
		super.onTerminate();
		HttpClientProvider.release();
	}

}
