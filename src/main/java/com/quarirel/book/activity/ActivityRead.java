/*
 * Runs the reading screen. It opens a book record in the shared reader controller, shows its
 * pages, and manages the pop-up menu pages, brightness, full-screen mode, orientation and screen
 * wake state. Menu pages are registered by integer id with the page manager, and most menu actions
 * arrive through onMenuItemClick, which first hides the current page. In onCreate the activity
 * registers itself as the controller's progress and change listener and as the settings listener;
 * onDestroy removes those listeners after saving reading progress. A background HandlerThread
 * lives for the activity's lifetime and is quit in onDestroy.
 */
package com.quarirel.book.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog.ChapterList;
import com.quarirel.book.listener.DataChangeListener;
import com.quarirel.book.listener.ProgressListener;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.ReaderController;
import com.quarirel.book.model.ReaderSettings;
import com.quarirel.book.model.SettingsListener;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.service.BookDownloadService;
import com.quarirel.book.util.FormatUtils;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.readingpage.BackgroundChangeListener;
import com.quarirel.book.view.readingpage.OnBrightnessListener;
import com.quarirel.book.view.readingpage.OnPageChangeListener;
import com.quarirel.book.view.readingpage.PageRenderer;
import com.quarirel.book.view.readingpage.Refreshable;
import com.quarirel.book.view.readingpage.ViewAutoReadMenu;
import com.quarirel.book.view.readingpage.ViewBookContentMgr;
import com.quarirel.book.view.readingpage.ViewFontSet;
import com.quarirel.book.view.readingpage.ViewLuminanceSet;
import com.quarirel.book.view.readingpage.ViewPhoneBattery;
import com.quarirel.book.view.readingpage.ViewProgressSet;
import com.quarirel.book.view.readingpage.ViewReadBackgroundSet;
import com.quarirel.book.view.readingpage.ViewReadMenu;

public class ActivityRead extends BaseActivity implements OnClickListener,
		DataChangeListener, ProgressListener, SettingsListener, BackgroundChangeListener, OnPageChangeListener, Refreshable, OnBrightnessListener {

	static int autoReadDelay = 60000;

	private ViewFontSet fontSet;
	private ViewLuminanceSet luminanceSet;
	private ViewProgressSet progressSet;
	private ViewReadBackgroundSet bgSet;
	private ViewAutoReadMenu autoReadMenu;
	private ViewReadMenu readMenu;
	private TextView statusText;
	private TextView progressText;
	TextView timeText;
	private ViewPhoneBattery batteryView;
	private View emptyView;
	ViewBookContentMgr contentMgr;
	private ReaderSettings settings;
	int bookId;
	private int orientation;
	private boolean keepScreenOn;
	private Handler bgHandler;
	private ChapterList chapterList;
	private BookInfo bookRecord;
	private ReadingPageManager menuController;
	public Handler uiHandler;
	/**
	 * This is the time of the last touch or key-up, refreshed by keepScreenAwake.
	 */
	long lastTouchTime;

	/**
	 * A positive level maps linearly as (10 + 0.9 × level) / 100: level 1 gives 0.109, level 50
	 * gives 0.55 and level 100 gives 1.0. A level of zero or below hands brightness back to the
	 * system setting.
	 */
	private void setBrightness(int brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (brightness > 0) {
			float f = brightness * 0.9f;
			lp.screenBrightness = (10 + f) / 100.0f;
		} else {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
		getWindow().setAttributes(lp);
	}

	public static void doNothing() {
		return;
	}

	private void applyTextColors() {
		timeText.setTextColor(settings.getTextColor());
		statusText.setTextColor(settings.getTextColor());
		batteryView.setBarColor(settings.getTextColor());
	}

	/**
	 * In full-screen mode the top menu is pushed down 25 dp. Otherwise its margin is 0, and the
	 * container's height is then just the menu's own height.
	 */
	private void applyTopMenuMargin() {
		int hPx = 0;
		if (settings.isFullScreen())
			hPx = BookCatalogHelper.dpToPx(this, 25);

		View menu = findViewById(R.id.viewTopMenu);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menu.getLayoutParams();
		lp.topMargin = hPx;
		menu.setLayoutParams(lp);

		// the container grows by the top menu's margin plus its height
		View container = findViewById(R.id.viewTopMenuContainer);
		LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) container.getLayoutParams();
		containerLp.height = lp.topMargin + lp.height;
		container.setLayoutParams(containerLp);
	}

	private void applyOrientation() {
		readMenu.setLandscape(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation);
	}

	private void applyFullScreen() {
		if (settings.isFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Every call records the touch time, but the keep-screen-on flag is added only once. The
	 * boolean avoids rewriting window flags on each event, and allowScreenSleep undoes it.
	 */
	private void keepScreenAwake() {
		lastTouchTime = System.currentTimeMillis();
		if (!keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			keepScreenOn = true;
		}
	}

	final void allowScreenSleep() {
		if (keepScreenOn) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			keepScreenOn = false;
		}
	}

	public final Handler getBgHandler() {
		return bgHandler;
	}

	@Override
	public final void onProgress(int progress) {
		progressSet.setProgress(progress);
		progressText.setText(FormatUtils.formatPercent(progress, 10000, 2));
	}

	public final ReaderSettings getSettings() {
		return settings;
	}

	@Override
	public final void onMenuItemClick(int menuItemId) {
		// Any open menu page is closed before the chosen action runs, so each branch starts with
		// no page showing.
		menuController.hideCurrentPage();
		switch (menuItemId) {
		case R.id.menu_book_contents:
			ActivityBookCatalog.start(this, bookId, 0);
			StatService.onEvent(this, "event_read_show_catalog", "");
			break;
		case R.id.cache_book_content:
			// A book that is not yet on the shelf is added there first, and then the download
			// service is asked to queue it by gid.
			if (!QuariRelApp.getInstance().getBookShelf()
					.containsBook(bookId))
				QuariRelApp.getInstance().getBookShelf()
						.addBook(bookId);
			Intent intent = new Intent(this, BookDownloadService.class);
			intent.putExtra("gid", bookId);
			startService(intent);
			Toast.makeText(this, "已添加到下载队列", Toast.LENGTH_SHORT).show();
			StatService.onEvent(this, "event_read_cache_book", "");
			break;
		case R.id.auto_read:
			contentMgr.startAutoRead();
			StatService.onEvent(this, "event_read_autoread_start", "");
			StatService.onEventStart(this, "event_read_autoread_start", "");
			break;
		case R.id.btnAutoReadStop:
			contentMgr.stopAutoRead();
			StatService.onEvent(this, "event_read_autoread_stop", "");
			StatService.onEventStart(this, "event_read_autoread_stop", "");
			break;
		case R.id.bnInfoTranscoding:
			menuController.showPage(18);
			break;
		case R.id.menu_read_bg:
			menuController.showPage(17);
			break;
		case R.id.day_night_switch_or_luminance_set:
			luminanceSet.updateStateIcons();
			menuController.showPage(15);
			break;
		case R.id.menu_read_setting:
			ActivityReadSetting.start(this);
			break;
		case R.id.menu_progress:
			progressSet.setChapterInfo(bookRecord);
			menuController.showPage(16);
			break;
		case R.id.menu_rotate_screen:
			// This flips between portrait and landscape, toggles the immersive setting that
			// onCreate uses to pick the starting orientation, and applies the new orientation.
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			settings.toggleImmersive();
			applyOrientation();
			break;
		case R.id.bnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onBrightnessChanged(int progress) {
		setBrightness(progress);
		settings.setBrightness(progress);
	}

	public final boolean isMenuShowing() {
		return menuController.hasCurrentPage();
	}

	public final void showMenu() {
		menuController.showPage(13);
	}

	@Override
	public final void onBackgroundChanged(int index) {
		settings.setBgColorIndex(index);
		// Picking a background in night mode switches to day mode instead of applying the
		// index directly.
		if (!settings.isDayMode()) {
			settings.toggleDayMode();
			setBrightness(settings.getBrightness());
			luminanceSet.setLuminance(settings.getBrightness());
			contentMgr.setDayMode(true);
		} else {
			contentMgr.onBackgroundChanged(index);
		}
		applyTextColors();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event, whatever its type, refreshes the wake timestamp.
		keepScreenAwake();
		// Only ACTION_DOWN is checked, so the rest of a gesture that began inside a page passes
		// through. Returning true keeps the closing tap from also reaching the content below.
		if (menuController.hasCurrentPage()
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getRawX();
			int y = (int) ev.getRawY();
			// a touch outside the open menu page closes it
			if (!menuController.getCurrentPage().containsPoint(
					x, y)) {
				menuController.hideCurrentPage();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void showAutoReadMenu() {
		contentMgr.pauseAutoRead();
		menuController.showPage(19);
	}

	public final Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public final void refresh() {
		// The target mode is read before the toggle so that contentMgr receives the new state.
		// Brightness and text colours are then reapplied from the settings.
		boolean toDayMode = !settings.isDayMode();
		settings.toggleDayMode();
		contentMgr.setDayMode(toDayMode);
		setBrightness(settings.getBrightness());
		luminanceSet.setLuminance(settings.getBrightness());
		applyTextColors();
	}

	@Override
	public final void onSettingsChanged() {
		applyFullScreen();
		applyTopMenuMargin();
	}

	@Override
	public final void onDataChanged() {
		statusText.setText(ReaderController.getChapterTitle());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 1 is what the reading settings screen returns when its font entry is tapped,
		// and here it opens font page 14.
		switch (resultCode) {
		case 1:
			menuController.showPage(14);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// If the book is not on the shelf, a prompt appears whose two listeners decide whether to
		// add it before leaving; otherwise the normal back handling runs.
		if (!QuariRelApp.getInstance().getBookShelf().containsBook(bookId)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否将本书加入书架?")
					.setPositiveButton("添加", new ReadAddToShelfClickListener(this))
					.setNegativeButton("不添加", new ReadExitClickListener(this))
					.show();
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bnTopBack:
			finish();
			break;
		case R.id.rootView:
			if (!menuController.hasCurrentPage())
				showMenu();
			break;
		case R.id.textView:
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			} else
				emptyView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = QuariRelApp.getInstance().getReaderSettings();
		super.onCreate(savedInstanceState);
		PageRenderer.updateScale(getWindowManager());
		// The background thread's looper backs bgHandler until onDestroy quits it.
		HandlerThread bgThread = new HandlerThread("_activityRead");
		bgThread.start();
		bgHandler = new Handler(bgThread.getLooper());
		Intent intent = getIntent();
		// The sequence extra defaults to 1 and becomes the record's bookmark before the record is
		// handed to the catalog manager and the reader controller.
		bookId = intent.getIntExtra("gid", -1);
		int sequence = intent.getIntExtra("sequence", 1);
		bookRecord = QuariRelApp.getInstance().bookshelfCache.getBook(bookId);
		bookRecord.bookmark = sequence;
		chapterList = CatalogManager.getInstance().getCatalog(bookRecord);
		ReaderController.openBook(bookRecord, chapterList);
		ReaderController.setActivity(this);
		menuController = new ReadingPageManager(this);
		// Full-screen flags are set before setContentView so that the first layout already uses
		// the chosen window mode.
		applyFullScreen();
		setContentView(R.layout.activity_read);
		// The saved immersive flag chooses the starting orientation: when it is set the screen
		// starts in portrait, and when it is unset it starts in landscape.
		if (settings.isImmersive())
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		fontSet = (ViewFontSet) findViewById(R.id.viewFontSet);
		luminanceSet = (ViewLuminanceSet) findViewById(R.id.viewLuminanceSet);
		progressSet = (ViewProgressSet) findViewById(R.id.viewProgressSet);
		bgSet = (ViewReadBackgroundSet) findViewById(R.id.viewBgSet);
		readMenu = (ViewReadMenu) findViewById(R.id.viewReadMenu);
		autoReadMenu = (ViewAutoReadMenu) findViewById(R.id.viewAutoReadMenu);
		statusText = (TextView) findViewById(R.id.textReadStatus);
		progressText = (TextView) findViewById(R.id.textReadProgress);
		timeText = (TextView) findViewById(R.id.textPhoneTime);
		batteryView = (ViewPhoneBattery) findViewById(R.id.viewPhoneBattery);
		contentMgr = (ViewBookContentMgr) findViewById(R.id.viewReadContentContainer);
		emptyView = findViewById(R.id.textEmptyView);
		findViewById(R.id.textView).setOnClickListener(this);
		applyOrientation();
		// Each menu page is registered under the id later passed to showPage: 19 is auto-read, 13
		// the main menu, 15 brightness, 16 progress, 17 background and 14 font.
		menuController.addPage(19, autoReadMenu);
		menuController.addPage(13, readMenu);
		menuController.addPage(15, luminanceSet);
		menuController.addPage(16, progressSet);
		menuController.addPage(17, bgSet);
		menuController.addPage(14, fontSet);
		contentMgr.setActivity(this);
		bgSet.setActivity(this);
		bgSet.checkBackground(settings.getBgColorIndex());
		setBrightness(settings.getBrightness());
		luminanceSet.setLuminance(settings.getBrightness());
		statusText.setText(ReaderController.getChapterTitle());
		applyTextColors();
		contentMgr.setDayMode(settings.isDayMode());
		onProgress(ReaderController.getProgress());
		fontSet.setFontSize(settings.computeFontSize(getWindowManager()));
		applyTopMenuMargin();
		autoReadMenu.setListener(this);
		readMenu.setListener(this);
		luminanceSet.setLuminanceListener(this);
		luminanceSet.setStateListener(this);
		fontSet.setListener(contentMgr);
		progressSet.setListener(contentMgr);
		bgSet.setListener(this);
		findViewById(R.id.bnTopBack).setOnClickListener(this);
		findViewById(R.id.rootView).setOnClickListener(this);
		ReaderController.setScrollListener(contentMgr);
		settings.setListener(this);
		ReaderController.setProgressListener(this);
		ReaderController.setChangeListener(this);

		// The handler is created last, after every view and listener is wired, and message 13 is
		// posted 10 ms later for ReadHandler to process.
		uiHandler = new ReadHandler(this);
		uiHandler.sendEmptyMessageDelayed(13, 10L);
	}

	@Override
	public void onDestroy() {
		// Progress is saved first, while bookRecord still holds the last position. The listeners
		// are then detached so the shared controller and settings stop calling back into this
		// screen.
		QuariRelApp.getInstance().getBookShelf()
				.saveProgress(bookRecord);
		settings.setListener(null);
		if (contentMgr != null) {
			contentMgr.release();
		}
		// Quitting the looper ends the HandlerThread started in onCreate.
		bgHandler.getLooper().quit();
		uiHandler = null;
		ReaderController.setChangeListener(null);
		ReaderController.setProgressListener(null);
		allowScreenSleep();
		super.onDestroy();
		StatService.onEventEnd(this, "event_read", "destroy");
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first press of back or menu is intercepted, and held-key repeats fall through
		// to the checks below.
		if (event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (menuController.hasCurrentPage()) {
					menuController.hideCurrentPage();
					return ret;
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (menuController.hasCurrentPage()) {
					menuController.hideCurrentPage();
					return ret;
				}
				if (contentMgr.isAutoReading())
					showAutoReadMenu();
				else
					menuController.showPage(13);
				return ret;
			}
		}

		// With no menu page open and the volume-page setting on, volume up turns back a page,
		// volume down turns forward, and the key is consumed.
		if (menuController.hasCurrentPage())
			ret = super.onKeyDown(keyCode, event);
		else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && settings.isVolumeControlPage())
			contentMgr.tryTurnBackward();
		else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && settings.isVolumeControlPage())
			contentMgr.tryTurnForward();
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keepScreenAwake();
		boolean ret = true;
		// Volume key-ups are consumed whenever no menu page is open, whatever the volume-page
		// setting.
		if (menuController.hasCurrentPage()) {
			ret = super.onKeyUp(keyCode, event);
		} else {
			if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
				ret = true;
			else
				ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// Both extras default to 0 here, unlike the default sequence of 1 in onCreate. The record,
		// the controller position and the shown page are all updated together.
		int sequence = newIntent.getIntExtra("sequence", 0);
		int readPosition = newIntent.getIntExtra("readPosition", 0);
		bookRecord.readPosition = readPosition;
		bookRecord.bookmark = sequence;
		ReaderController.setPosition(sequence, readPosition);
		if (contentMgr != null)
			contentMgr.refreshPage();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Auto-read is paused here, and if it is still running on return, onResume stops it with a
		// notice. The battery view is registered only between onResume and onPause.
		contentMgr.pauseAutoRead();
		batteryView.unregister();
		StatService.onEventEnd(this, "event_read", "pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		keepScreenAwake();
		batteryView.register();
		if (contentMgr.isAutoReading()) {
			Toast.makeText(this, "已退出自动阅读", Toast.LENGTH_SHORT).show();
			contentMgr.stopAutoRead();
		}
		StatService.onEventStart(this, "event_read", "reading");
	}

}
