/*
 * Shows the books on the shelf, taken from the app's BookshelfManager, and opens the reader when a
 * book is tapped. The activity registers itself as the shelf's refresh listener; each onRefresh
 * sends message 1 to a ShelfHandler, and onDestroy drops the listener. A long press opens a
 * context menu to view a book's info, queue a full download or remove the book. A second back
 * press within two seconds exits the app.
 */
package com.quarirel.book.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.listener.RefreshListener;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.view.BookListItemView;
import com.quarirel.book.view.DownloadService;

import java.util.ArrayList;

/**
 * 书架
 *
 */
public class ActivityBookShelf extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListener {

	/**
	 * The app-wide shelf shared with the adapter and the context menu handlers.
	 */
	public BookshelfManager bookShelf;
	ShelfBookAdapter adapter;
	private ListView bookList;
	private View emptyView;
	private long lastBackTime;
	private ShelfHandler handler;
	public ArrayList itemViews;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_book_list);
		emptyView = findViewById(R.id.textEmptyListTip);
		bookList = (ListView) findViewById(R.id.listBooks);
		bookShelf = QuariRelApp.getInstance().getBookShelf();
		adapter = new ShelfBookAdapter(this);
		bookList.setAdapter(adapter);
		bookList.setOnItemClickListener(this);
		// Cleared in onDestroy, so the shelf stops calling back into a finished activity.
		bookShelf.setListener(this);
		registerForContextMenu(bookList);
		updateEmptyView();
		findViewById(R.id.setting_view).setOnClickListener(new SettingsClickListener(this));
		findViewById(R.id.search_view).setOnClickListener(new ShelfSearchClickListener(this));
		findViewById(R.id.btnDownloadManger).setOnClickListener(new ShelfDownloadClickListener(this));
		handler = new ShelfHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bookShelf.setListener(null);
		adapter.clearBooks();
	}

	/**
	 * With no books it shows the empty tip. Otherwise it switches views only when the list is
	 * hidden, so repeated calls do no extra work.
	 */
	final void updateEmptyView() {
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			bookList.setVisibility(View.GONE);
		} else {
			if (bookList.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
				bookList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onRefresh() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onItemClick(AdapterView view, View selectedView, int pos, long arg3) {
		// Only BookListItemView rows open the reader. Their tag holds the BookInfo, which is
		// cached before ActivityRead starts.
		if (selectedView instanceof BookListItemView) {
			StatService.onEvent(this, "event_shelf_click_to_read", "");
			BookInfo book = (BookInfo) selectedView.getTag();
			Intent intent = new Intent(this, ActivityRead.class);
			intent.putExtra("gid", book.gid);
			intent.putExtra("nid", book.nid);
			intent.putExtra("sequence", book.bookmark);
			intent.putExtra("readPosition", book.readPosition);
			QuariRelApp.getInstance().bookshelfCache.putBook(book);
			startActivity(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position is used as an index into the shelf, so adapter rows must follow shelf
		// order.
		BookInfo book = bookShelf.getBook(info.position);
		menu.setHeaderTitle(book.name);
		// Item ids 2, 3 and 4 must match the cases in onContextItemSelected.
		menu.add(0, 2, 1, "查看封面");
		menu.add(0, 3, 2, "全本缓存");
		menu.add(0, 4, 3, "移出书架");;
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		int pos = menuInfo.position;
		BookInfo book = bookShelf.getBook(pos);
		switch (menuItem.getItemId()) {
		case 2:
			StatService.onEvent(this, "event_shelf_book_info", "");
			Intent intent = new Intent(this, ActivityBookInfo.class);
			intent.putExtra("gid", book.gid);
			startActivity(intent);
			break;
		case 3:
			StatService.onEvent(this, "event_shelf_cache_book", "");
			// The download request goes to the view package's DownloadService with the book's gid.
			Intent downIntent = new Intent(this, DownloadService.class);
			downIntent.putExtra("gid", book.gid);
			startService(downIntent);
			QuariRelApp.getInstance().showToast("已添加到下载队列", Toast.LENGTH_SHORT);
			break;
		case 4:
			StatService.onEvent(this, "event_shelf_remove_book", "");
			// The name is read before removal, for the toast.
			String name = book.name;
			bookShelf.removeBook(book.gid);
			QuariRelApp.getInstance().showToast("已将《" + name + "》移出书架", Toast.LENGTH_SHORT);
			break;
		}

		// Every menu item, including unknown ids, is reported as handled.
		return true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
			// First press records the time and shows a toast. Presses at 0 and 1500 ms exit, while
			// 0 and 2500 ms show the toast again and restart the two-second window.
			if (System.currentTimeMillis() - lastBackTime > 2000L) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				// On exit it clears all notifications, finishes the activity and ends the process.
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancelAll();
				super.onDestroy();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

}
