/*
 * Caches every chapter of queued books in the background, one book at a time. onStartCommand
 * either queues the book id from its intent in waitingIds or restores both queues from
 * preferences. startDownloadThread then starts a single DownloadWorker, which moves each id into
 * downloadingIds and calls downloadBook. downloadBook sends uncached chapters in batches to
 * BookCatalogHelper.fetchBatchChapters, updating one progress notification and the bound
 * DownloadListener as it goes. saveQueue writes both queues to preferences, and the running flag,
 * read and set under the service lock, keeps a second worker from starting.
 */
package com.quarirel.book.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.quarirel.book.MainActivity;
import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.util.FormatUtils;
import com.quarirel.book.util.Placeholder;
import com.quarirel.book.view.BookCatalogHelper;

import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 可中断的 书籍下载服务，单个书籍后台缓存全部章节。
 * 
 */
public class BookDownloadService extends Service {
	
	/**
	 * Queues of book ids, kept in insertion order. The download thread and the service change
	 * and walk them under the service's lock.
	 */
	public LinkedHashSet downloadingIds;	
	public LinkedHashSet waitingIds;
	
	/**
	 * 正在运行？
	 */
	boolean running;
	
	private DownloadListener listener;

	// 下载状态通知
	private String completedTitles;
	private PendingIntent contentIntent;
	private NotificationManager notificationManager;
	/**
	 * The builder is reused for every update on Jelly Bean and later, so any field not set again
	 * keeps its previous value.
	 */
	private Notification.Builder notificationBuilder;
	
	public BookDownloadService() {
		downloadingIds = new LinkedHashSet();
		waitingIds = new LinkedHashSet();
		
		// Titles of finished books keep accumulating for the life of the service, so each
		// completion notice lists every book cached since the service was created.
		completedTitles = "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationBuilder = new Notification.Builder(QuariRelApp.getInstance().getAppContext())
	    	.setSmallIcon(R.drawable.ic_launcher);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(QuariRelApp.getInstance().getAppContext(), MainActivity.class);
		intent.putExtra("tab_tag", "book_shelf");
		contentIntent = PendingIntent.getActivity(QuariRelApp.getInstance().getAppContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/*
	 * Queues the book from the intent, or restores the saved queue, then
	 * starts the download thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null && intent.hasExtra("gid")) {
			Placeholder.init();

			int bookId = intent.getIntExtra("gid", 0);
			// Uses the same monitor as saveQueue and the worker, so this check-and-add cannot
			// interleave with the worker taking an id. A duplicate or non-positive id is ignored,
			// but the thread is still started.
			synchronized (this) {
				if (bookId > 0 && !downloadingIds.contains(bookId) && !waitingIds.contains(bookId)) {
					// 不在缓存进程中&&等待队列中
					waitingIds.add(bookId);
					if (listener != null) {
						listener.onQueueChanged();
					}
				}
			}
		} else {
			// 恢复现场
			Placeholder.init();
			// Reached with a null intent, as when Android restarts this sticky service, or with an
			// intent that lacks gid.
			SharedPreferences prefs = getPrefs();
			String savedacting = prefs.getString("downloading", "");
			String savedwaitting = prefs.getString("waitting", "");
			// Values are comma-joined ids in the form saveQueue writes. The empty check matters
			// because splitting an empty string yields one empty token, which parseInt would
			// reject.
			if (savedacting.length() > 0) {
				String[] ids = savedacting.split(",");
				for (String id : ids) {
					downloadingIds.add(Integer.parseInt(id));
				}

			}
			if (savedwaitting.length() > 0) {
				String[] ids = savedwaitting.split(",");
				for (String id : ids) {
					waitingIds.add(Integer.parseInt(id));
				}

			}
			if (downloadingIds.size() == 0 && waitingIds.size() == 0) {
				// 完全无下载任务
				return START_NOT_STICKY;
			}
		}

		// 启动线程，上面的添加处要注意同步
		startDownloadThread();
		return START_STICKY;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the worker thread and returns early, leaving the rest for a later run, in three
	 * cases: the id leaves downloadingIds, checkNetwork reports no network, or a batch fails six
	 * times (one try plus five retries).
	 */
	public void downloadBook(int gid) {
		BookInfo book = QuariRelApp.getInstance().getBookShelf().findBook(gid);
		List<BookCatalogItem> list = CatalogManager.getInstance()
				.getChapters(book);

		int size = list.size();
		showNotification("开始下载《"+book.name+"》", book.name, "共"+size+"章", "", contentIntent, 0, size);
		
		StringBuffer valuesg = new StringBuffer();
		StringBuffer valuesn = new StringBuffer();
		StringBuffer valuess = new StringBuffer();
		StringBuffer valuesgs = new StringBuffer();
		StringBuffer valuesname = new StringBuffer();
		StringBuffer valueSequence = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// Removing the id from downloadingIds pauses the book at the next index. The shown
			// percent is floored at 1; for example, i=3 of 400 computes 0, which is shown as 1%.
			if (!downloadingIds.contains(gid)) {
				int per = i*100/size;
				if (per == 0) {
					per = 1;
				}
				showNotification("", book.name, "己暂停", per + "%", contentIntent, i, size);
				return;
			}
			BookCatalogItem chapter = list.get(i);
			// 跳过已下载章节 (a cached chapter still lets its index send the batch)
			if (!chapter.isCached()) {
				valuesg.append(chapter.getGid()).append("!@");
				valuesn.append(chapter.getNid()).append("!@");
				valuess.append(chapter.getSort()).append("!@");
				valuesgs.append(chapter.getGSort()).append("!@");
				valuesname.append(URLEncoder.encode(chapter.getName())).append("!@");
				valueSequence.append(chapter.getSequence()).append("!@");
			}
			// Sends at indices 0, 10, 20 and so on, and at the last index. With 25 uncached
			// chapters the requests go out at i=0, 10, 20 and 24, carrying 1, 10, 10 and 4
			// chapters.
			if (i % 10 == 0 || i == list.size() - 1) {
				// If every chapter since the last send was cached, there is nothing to request,
				// and the progress update for this index is skipped too.
				if (valuesg.length() == 0) {
					continue;
				}

				String tids = "gid=";
				String tids1 = tids + valuesg.substring(0, valuesg.length() - 2);
				tids = tids1 + "&nid=";
				tids1 = tids + valuesn.substring(0, valuesn.length() - 2);
				tids = tids1 + "&sort=";
				tids1 = tids + valuess.substring(0, valuess.length() - 2);
				tids = tids1 + "&gsort=";
				tids1 = tids + valuesgs.substring(0, valuesgs.length() - 2);
				tids = tids1 + "&chapter_name=";

				tids1 = tids + valuesname.substring(0, valuesname.length() - 2);
				tids = tids1 + "&sequence=";
				tids1 = tids + valueSequence.substring(0, valueSequence.length() - 2);
				// 开始请求

				if (!QuariRelApp.getInstance().checkNetwork(false)) {
					return;
				}
				boolean b = BookCatalogHelper.fetchBatchChapters(tids1);
				int retry = 1;
				while (retry <= 5 && b == false) {
					b = BookCatalogHelper.fetchBatchChapters(tids1);
					retry++;
				}
				if (!b) {
					return;
				}
				// Cleared only after a successful send, so each request carries just the chapters
				// gathered since the previous one.
				valuesg.setLength(0);
				valuesn.setLength(0);
				valuess.setLength(0);
				valuesgs.setLength(0);
				valuesname.setLength(0);
				valueSequence.setLength(0);

				// Progress counts indices passed, whether cached or not; for example, i=10 of 400
				// gives 11*100/400 = 2%.
				int per = (i + 1)*100/size;
				if (per == 0) {
					per = 1;
				}
				showNotification("", book.name, "正在缓存第"+(i + 1)+"章，共"+size+"章", per + "%", contentIntent, i + 1, size);
				if (listener != null) {
					listener.onProgress(gid, i + 1);
				}
			}
		}
		completedTitles += "《"+book.name+"》";
		boolean notifySound = QuariRelApp.getInstance().notifySound;
		showNotificationWithSound("", completedTitles, "缓存完成", "", contentIntent, size, size, notifySound);
		if (listener != null) {
			listener.onProgress(gid, size);
		}
	}

	/**
	 * 保存当前队列到配置文件
	 */
	public synchronized void saveQueue() {
		// Each queue is stored as comma-joined ids in insertion order, e.g. {12, 7} becomes
		// "12,7", and an empty queue becomes an empty string, which is the form onStartCommand
		// parses back.
		SharedPreferences.Editor prefEditor = getPrefs().edit();
		String ids = "";
		if (downloadingIds.size() > 0) {
			for (Integer i : (LinkedHashSet<Integer>) downloadingIds)
				ids += i + ",";
			ids = ids.substring(0, ids.length() - 1);
		}
		prefEditor.putString("downloading", ids);
		ids = "";
		if (waitingIds.size() > 0) {
			for (Integer i : (LinkedHashSet<Integer>) waitingIds)
				ids += i + ",";
			ids = ids.substring(0, ids.length() - 1);
		}
		prefEditor.putString("waitting", ids);
		prefEditor.commit();
	}

	private static SharedPreferences getPrefs() {
		return QuariRelApp.getInstance()
				.getSharedPreferences("download_queue", MODE_PRIVATE);
	}

	private void showNotification(String tickText, String title,
			String contentText, String contentInfo, PendingIntent contentIntent, int value,
			int maxValue) {
		showNotificationWithSound(tickText, title, contentText, contentInfo, contentIntent, value, maxValue, false);
	}
	
	@SuppressLint("NewApi")
	private void showNotificationWithSound(String tickText, String title,
			String contentText, String contentInfo, PendingIntent contentIntent, int value,
			int maxValue, boolean soundOn) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification notify = new Notification(
					R.drawable.ic_launcher,
					tickText, System.currentTimeMillis());
			notify.setLatestEventInfo(QuariRelApp.getInstance(), title,
					contentText + ", 进度" + contentInfo, contentIntent);
			notify.flags = Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_AUTO_CANCEL;
			notify.ledARGB = Color.GREEN;
			notify.ledOnMS = 500;
			notify.ledOffMS = 1000;
			if(soundOn)
				notify.defaults = Notification.DEFAULT_SOUND; 
			// The same id is used for every progress update and by UpdateCheckTask, so each notice
			// replaces the previous one.
			notificationManager.notify(12345678, notify);
		} else {
			// An empty ticker or title keeps the builder's last value; for example, progress
			// updates pass an empty ticker and keep the one set when the download began.
			if (!FormatUtils.isEmpty(tickText))
				notificationBuilder.setTicker(tickText);
			if (!FormatUtils.isEmpty(title))
				notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(contentText);
			notificationBuilder.setContentInfo(contentInfo);
			notificationBuilder.setContentIntent(contentIntent);
			notificationBuilder.setProgress(maxValue, value, false);
			if(soundOn)
				notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			else
				notificationBuilder.setDefaults(0);
			notificationManager.notify(12345678, notificationBuilder.build());
		}
	}

	/**
	 * 尝试启动下载线程，要注意同步<br/>
	 * 必须通过该函数才能开启下载线程
	 */
	synchronized void startDownloadThread() {
		// The queue is saved even when no thread starts, so an id just queued by onStartCommand is
		// persisted.
		saveQueue();
		if (running) {
			return;
		}
		if (downloadingIds.size() == 0 && waitingIds.size() == 0) {
			return;
		}
		
		if (running) {
			return;
		}
		running = true;
		new Thread(new DownloadWorker(this)).start();
	}

}
