/*
 * Shows the details of one book, found by the id in the launching intent, and offers reading, the
 * catalog, shelf toggling and a full download. onCreate sets up a worker HandlerThread and binds
 * BookDownloadService, then takes the book from the app cache. When the cached copy is incomplete,
 * it uses the shelf copy, or else posts a BookCoverTask to the worker thread. Load outcomes arrive
 * in onLoadResult, which fills the views or shows the failure panel. onDestroy unbinds the service
 * and stops the worker looper.
 */
package com.quarirel.book.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.MainActivity;
import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.network.RequestManager;
import com.quarirel.book.service.BookDownloadService;
import com.quarirel.book.util.FormatUtils;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.NavigationBar;

import java.util.LinkedHashSet;

public class ActivityBookInfo extends BaseActivity implements View.OnClickListener {

	private View bookInfoView;
	private View loadFailView;
	private Button addToShelfButton;
	Button downloadButton;
	private Handler workerHandler;
	private NavigationBar navBar;
	private NetworkImageView coverImage;
	private TextView authorText;
	private BookshelfManager bookStore;
	/**
	 * Book ids that onClick checks before it sends a new download request to the service.
	 */
	LinkedHashSet downloadingIds;
	LinkedHashSet waitingIds;
	BookDownloadService downloadService;
	private ProgressDialog progressDialog;
	int bookId;
	BookInfo book;
	private BookshelfManager bookShelf;
	

	/**
	 * Bound in onCreate with BIND_AUTO_CREATE and unbound first thing in onDestroy.
	 */
	private ServiceConnection serviceConnection = new BookInfoServiceConnection(this);
	BookInfoHandler uiHandler;
	

	/**
	 * 根据书籍信息刷新显示图书信息
	 */
	private void fillBookInfo() {
		authorText.setText("作者：" + book.author);
		TextView cateText = (TextView) findViewById(R.id.textClassify);
		cateText.setText("分类：" + book.category);
		TextView statusText = (TextView) findViewById(R.id.textBookState);
		String status = book.status == 2 ? "完本" : "连载";
		statusText.setText("状态：" + status);

		TextView descText = (TextView) findViewById(R.id.textBookIntroduction);
		descText.setText(book.desc);

		TextView timeText = (TextView) findViewById(R.id.textLastUpdateTitle);
		String timeline = "最近更新    " + FormatUtils.formatDate(book.lastUpdateTime);
		timeText.setText(timeline);
		TextView chapterText = (TextView) findViewById(R.id.textLastUpdateChapter);
		chapterText.setText(book.lastChapterName);
		ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
		coverImage.setImageUrl(book.cover, imageLoader);
		
		navBar.setTitle(book.name);
		// Ends by syncing the shelf button label, so every refresh of the details also refreshes
		// the button.
		updateShelfButton();
	}


	/**
	 * Flips shelf membership based on the current state, shows a toast naming the book, then
	 * relabels the button.
	 */
	private void toggleShelf() {
		if (bookShelf.containsBook(bookId)) {
			bookShelf.removeBook(bookId);
			Toast.makeText(this, "已将《" + book.name + "》移出书架", Toast.LENGTH_SHORT).show();;
		} else {
			// Removing took the book out of the cache that addBook reads it from.
			QuariRelApp.getInstance().bookshelfCache.putBook(book);
			bookShelf.addBook(bookId);
			Toast.makeText(this, "已将《" + book.name + "》加入书架", Toast.LENGTH_SHORT).show();
		}
		updateShelfButton();
	}

	private void updateShelfButton() {
		if (bookShelf.containsBook(bookId)) {
			addToShelfButton.setText("移出书架");
		} else {
			addToShelfButton.setText("加入书架");
		}
	}

	/**
	 * When offline it shows the failure panel and posts nothing. Otherwise it shows a loading
	 * dialog and runs BookCoverTask off the UI thread.
	 */
	private void loadBook() {
		if (!QuariRelApp.getInstance().checkNetwork(true)) {
			bookInfoView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.VISIBLE);
			return;
		}
		progressDialog = BookCatalogHelper.showLoading(null, this);
		BookCoverTask task = new BookCoverTask(this);
		workerHandler.post(task);
	}

	/**
	 * Any code other than LOAD_BOOK_SUCCESS hides the details. The loading dialog is dismissed on
	 * both paths.
	 */
	public final void onLoadResult(int code) {
		if (code == BookCoverCallback.LOAD_BOOK_SUCCESS) {
			fillBookInfo();
			if (bookInfoView.getVisibility() != View.VISIBLE) {
				bookInfoView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
			}
		} else {
			bookInfoView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.VISIBLE);
		}
		BookCatalogHelper.dismissDelayed(progressDialog, this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnRead:
			Intent intent = new Intent(this, ActivityRead.class);
			// ActivityRead gets the book's saved bookmark as "sequence" and its readPosition, so
			// reading resumes where it stopped.
			intent.putExtra("gid", book.gid);
			intent.putExtra("nid", book.nid);
			intent.putExtra("sequence", book.bookmark);
			intent.putExtra("readPosition", book.readPosition);
			startActivity(intent);
			break;
		case R.id.textReadCatalog:
			ActivityBookCatalog.start(this, bookId, 0);
			break;
		case R.id.textLastUpdateChapter:
			// Opens the same catalog screen as the catalog link, differing only in the last
			// argument (1 here, 0 there).
			ActivityBookCatalog.start(this, bookId, 1);
			break;
		case R.id.btnAddToBookList:
			toggleShelf();
			break;
		case R.id.btnDownloadBook:
			// A book being downloaded is first put on the shelf if it is not already there.
			if (!bookShelf.containsBook(bookId)) {
				toggleShelf();
			}
			// No second download is started for a book already downloading or waiting; the
			// button is disabled either way.
			if (!downloadingIds.contains(bookId) && !waitingIds.contains(bookId)) {
				Intent downIntent = new Intent(QuariRelApp.getInstance(), BookDownloadService.class);
				downIntent.putExtra("gid", bookId);
				startService(downIntent);
			}
			// The button is disabled even when no new request was sent, so repeated taps do
			// nothing.
			downloadButton.setEnabled(false);
			downloadButton.setClickable(false);
			downloadButton.setText("缓存中...");
			break;
		case R.id.bnReTry:
			loadBook();
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.bnNavbarRight:
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("tab_tag", "book_shelf");
			startActivity(mainIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_book_info);

		// A per-activity worker thread. Its looper is quit in onDestroy.
		HandlerThread thread = new HandlerThread("activity_book_info");
		thread.start();
		workerHandler = new Handler(thread.getLooper());
		uiHandler = new BookInfoHandler(this);
		
		bookShelf = QuariRelApp.getInstance().getBookShelf();
		navBar = (NavigationBar) findViewById(R.id.navBar);
		coverImage = (NetworkImageView) findViewById(R.id.imgBookCover);
		bookInfoView = findViewById(R.id.viewBookInfo);
		loadFailView = findViewById(R.id.viewLoadFail);
		authorText = (TextView) findViewById(R.id.textAuthor);
		View readButton = findViewById(R.id.btnRead);
		addToShelfButton = (Button) findViewById(R.id.btnAddToBookList);
		downloadButton = (Button) findViewById(R.id.btnDownloadBook);
		findViewById(R.id.btnRead).setOnClickListener(this);
		findViewById(R.id.btnAddToBookList).setOnClickListener(this);
		findViewById(R.id.btnDownloadBook).setOnClickListener(this);
		findViewById(R.id.textLastUpdateChapter).setOnClickListener(this);
		findViewById(R.id.textReadCatalog).setOnClickListener(this);
		navBar.getLeftView().setOnClickListener(this);
		navBar.getRightView().setOnClickListener(this);
		findViewById(R.id.bnReTry).setOnClickListener(this);
		
		bindService(new Intent(this, BookDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		// The id defaults to -1 when the extra is missing.
		bookId = getIntent().getIntExtra(BookSummary.gidKey, -1);
		// book.chapterCount is read right after this, so the cache must already hold an entry for
		// bookId.
		book = QuariRelApp.getInstance().bookshelfCache.getBook(bookId);
		bookStore = QuariRelApp.getInstance().getBookShelf();

		// A chapterCount of -1 marks incomplete info. A shelf book is then re-read from the shelf
		// and re-cached, and any other book is fetched over the network.
		if (book.chapterCount != -1) {
			fillBookInfo();
		} else {
			if (!bookShelf.containsBook(bookId)) {
				loadBook();
			} else {
				book = bookStore.findBook(bookId);
				QuariRelApp.getInstance().bookshelfCache.putBook(book);
				fillBookInfo();
			}
		}

	}

	@Override
	public void onDestroy() {
		// Unbinding the service and quitting the worker looper balance the bindService and
		// HandlerThread started in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
		workerHandler.getLooper().quit();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onResume() {
		// Shelf membership can change while this screen is in the background, so the label is
		// refreshed on every resume.
		updateShelfButton();
		super.onResume();
	}

}
