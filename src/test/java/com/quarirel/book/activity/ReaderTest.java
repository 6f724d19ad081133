/*
 * Drives ActivityRead with the test server: opening from details and the catalog, chapter
 * downloads into the book directory, page turns by tap, drag and volume key, the menu panels,
 * auto-read, rotation, retry and saving the place. details() caches a book and builds the read
 * intent; open() waits until the top PageView holds text. The touch helpers send events at
 * fractions of contentMgr's size, wait until it is no longer busy, then advance the main looper by
 * 500 ms. page() joins chapter status, progress and page length into one string for telling pages
 * apart.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.ReaderSettings;
import com.quarirel.book.service.BookDownloadService;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.ImageViewWithCheck;
import com.quarirel.book.view.readingpage.PageContent;
import com.quarirel.book.view.readingpage.PageRenderer;
import com.quarirel.book.view.readingpage.PageView;
import com.quarirel.book.view.readingpage.ViewProgressSet;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Caches the book as its details screen does (cover.m) and returns the intent of its read button. */
    private static Intent details(int gid, boolean shelve) throws Exception {
        // The intent carries the cached book's nid, its bookmark as the sequence and its read
        // position, as the details screen's read button would send them.
        BookInfo book = TestServer.cacheBook(gid);
        if (shelve) {
            QuariRelApp.getInstance().getBookShelf().addBook(gid);
        }
        return new Intent(RuntimeEnvironment.getApplication(), ActivityRead.class).putExtra("gid", gid)
                .putExtra("nid", book.nid).putExtra("sequence", book.bookmark).putExtra("readPosition", book.readPosition);
    }

    private static ActivityController<ActivityRead> open(Intent intent) throws Exception {
        ActivityController<ActivityRead> reader = Robolectric.buildActivity(ActivityRead.class, intent).setup();
        // Chapter loading and pagination run off the main thread, so the test waits until the
        // shown page actually holds text.
        TestServer.waitUntil(() -> shown(reader.get()).getPageContent().getTextLength() > 0);
        return reader;
    }

    private static ActivityRead read(int gid) throws Exception {
        return open(details(gid, false)).get();
    }

    /** The page on top, which the reader shows. */
    private static PageView shown(ActivityRead read) {
        // Scans contentMgr's children from the last one, which is drawn on top, down to the first
        // PageView it finds.
        for (int i = read.contentMgr.getChildCount() - 1; ; i--) {
            if (read.contentMgr.getChildAt(i) instanceof PageView) {
                return (PageView) read.contentMgr.getChildAt(i);
            }
        }
    }

    private static String text(ActivityRead read, int id) {
        return ((TextView) read.findViewById(id)).getText().toString();
    }

    /** What the reader shows: the chapter title, the progress and how much text the page holds. */
    private static String page(ActivityRead read) {
        // Pages that match on chapter, progress and length compare equal; any difference in the
        // three makes the strings differ.
        return text(read, R.id.textReadStatus) + " " + text(read, R.id.textReadProgress) + " "
                + shown(read).getPageContent().getTextLength();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running the delayed work that falls due in that time,
        // such as auto-read timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the page at fractions of its size, then lets a load and the turn finish. */
    private static void touch(ActivityRead read, float[] xs, float y) throws Exception {
        // Events use window coordinates: the content view's offset in the window plus the given
        // fraction of its width or height.
        int[] at = new int[2];
        read.contentMgr.getLocationInWindow(at);
        for (int i = 0; i < xs.length; i++) {
            // The first point is a down and the last an up, with moves between; a two-point array
            // is a tap with no move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            read.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                    at[0] + xs[i] * read.contentMgr.getWidth(), at[1] + y * read.contentMgr.getHeight(), 0));
        }
        // First waits for any load the gesture started, then gives page animations 500 ms to
        // finish.
        TestServer.waitUntil(() -> !read.contentMgr.isBusy());
        idle(500);
    }

    private static void tap(ActivityRead read, float x, float y) throws Exception {
        touch(read, new float[] {x, x}, y);
    }

    private static void key(ActivityRead read, int code) {
        // A down and an up are both dispatched, as a real key press would send them.
        read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(500);
    }

    private static void click(ActivityRead read, int id) {
        read.findViewById(id).performClick();
        idle(500);
    }

    @Test
    public void opensFromDetailsAndCatalogDownloadingThePaginatedChapter() throws Exception {
        File chapter = new File(BookCatalogHelper.getBookDir(1001), "1");
        // The chapter 1 file must not exist before opening, so its presence afterwards shows that
        // the reader downloaded it.
        assertFalse(chapter.exists());
        ActivityController<ActivityRead> reader = open(details(1001, false));
        ActivityRead read = reader.get();
        assertTrue(chapter.exists());
        assertEquals("第1/3章", text(read, R.id.textReadStatus));
        assertEquals("0.00%", text(read, R.id.textReadProgress));
        assertTrue(text(read, R.id.textPhoneTime).matches("\\d\\d:\\d\\d"));

        // A tap in the middle opens the menu.
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_book_contents);
        Intent contents = shadowOf(read).getNextStartedActivity();
        assertEquals(ActivityBookCatalog.class.getName(), contents.getComponent().getClassName());
        ActivityBookCatalog catalog = Robolectric.buildActivity(ActivityBookCatalog.class, contents).setup().get();
        ListView chapters = catalog.findViewById(R.id.listBookChapters);
        TestServer.waitUntil(() -> chapters.getAdapter().getCount() == 3);
        // Position 1 is the second chapter, which the reader then downloads.
        chapters.performItemClick(null, 1, 1);
        // ActivityRead is singleTask: the catalog's intent reaches the open reader.
        reader.newIntent(shadowOf(catalog).getNextStartedActivity());
        TestServer.waitUntil(() -> "第2/3章".equals(text(read, R.id.textReadStatus)));
        assertTrue(new File(BookCatalogHelper.getBookDir(1001), "2").exists());

        // a page narrower than its indents takes one glyph a line, so a page back still holds all three
        PageRenderer narrow = new PageRenderer();
        narrow.setTextSize(read, 20);
        narrow.setSize(0, 1000, 15, 0, 15, 0);
        // The size set above leaves no room inside the indents; paginating three characters still
        // returns a page of length 3.
        assertEquals(3, narrow.paginate("第一章".toCharArray(), 3, new PageContent(), false).getTextLength());
    }

    @Test
    public void failedLoadShowsTheRetryOverlayAndRetryLoadsAgain() throws Exception {
        Intent intent = details(1009, false);
        // The working port is saved, so the finally block can restore it even if an assertion
        // fails.
        String serverPort = System.getProperty("http.proxyPort");
        // The socket is bound to a free port and closed at once, leaving a port where nothing
        // listens, so the reader's request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ActivityRead read;
        try {
            read = Robolectric.buildActivity(ActivityRead.class, intent).setup().get();
            TestServer.waitUntil(() -> read.findViewById(R.id.bnReTry).isShown());
            assertEquals("加载失败，请检查后重试！", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", serverPort);
        }
        // With the port restored, retry hides the overlay at once and then loads and writes
        // chapter 1.
        click(read, R.id.bnReTry);
        assertFalse(read.findViewById(R.id.bnReTry).isShown());
        TestServer.waitUntil(() -> shown(read).getPageContent().getTextLength() > 0);
        assertEquals("第1/3章", text(read, R.id.textReadStatus));
        assertTrue(new File(BookCatalogHelper.getBookDir(1009), "1").exists());
    }

    @Test
    public void slideTapsAndVolumeKeysTurnThroughTheBookAndBackToTheFirstPage() throws Exception {
        // Set before opening, so the reader starts with this tap mode.
        QuariRelApp.getInstance().getReaderSettings().setTapPageMode(1);
        ActivityRead read = read(1002);
        List<String> pages = new ArrayList<String>();
        // Taps the right edge and records each page until a tap leaves the page unchanged; the
        // final page is recorded once.
        do {
            pages.add(page(read));
            tap(read, 0.9f, 0.5f);
        } while (!page(read).equals(pages.get(pages.size() - 1)));
        // past the end of the last chapter in portrait the last page is dragged aside
        assertTrue(shown(read).getLeft() < 0);
        assertEquals("第3/3章", text(read, R.id.textReadStatus));
        assertTrue(new File(BookCatalogHelper.getBookDir(1002), "3").exists());
        // Left-edge taps retrace the recorded pages in reverse across chapter ends, the first one
        // putting the dragged last page back in place.
        for (int i = pages.size() - 1; i >= 0; i--) {
            tap(read, 0.1f, 0.5f);
            assertEquals(pages.get(i), page(read));
        }
        // With volume-key paging on, down turns forward one page and up turns back one; once it is
        // off, down leaves the page as it is.
        key(read, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(pages.get(1), page(read));
        key(read, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(pages.get(0), page(read));
        read.getSettings().setVolumeControlPage(false);
        key(read, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(pages.get(0), page(read));
    }

    @Test
    public void curlSwipesTurnThroughChapterEndsAndBack() throws Exception {
        ActivityRead read = read(1003);
        List<String> pages = new ArrayList<String>();
        // Each drag from 0.8 to 0.2 across the page turns forward, and after two of them the
        // reader is already in chapter 3.
        for (int i = 0; i < 2; i++) {
            pages.add(page(read));
            touch(read, new float[] {0.8f, 0.5f, 0.2f, 0.2f}, 0.5f);
        }
        assertEquals("第3/3章", text(read, R.id.textReadStatus));
        for (int i = pages.size() - 1; i >= 0; i--) {
            // Drags the other way return to the recorded pages in reverse order.
            touch(read, new float[] {0.2f, 0.5f, 0.8f, 0.8f}, 0.5f);
            assertEquals(pages.get(i), page(read));
        }
    }

    /**
     * The qualifiers give a screen wider than it is tall, so this test runs in landscape.
     */
    @Test
    @Config(qualifiers = "w470dp-h320dp")
    public void theFirstPageAndTheEndOfTheLastChapterShowToastsInLandscape() throws Exception {
        ActivityRead read = read(1005);
        tap(read, 0.1f, 0.5f);
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        // At most 10 right-edge taps, stopping as soon as the last-page toast appears.
        for (int i = 0; i < 10 && !"已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            tap(read, 0.9f, 0.5f);
        }
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals("第3/3章", text(read, R.id.textReadStatus));
    }

    @Test
    public void menuCachesTheBookRotatesOpensTheSettingsAndGoesBack() throws Exception {
        ActivityController<ActivityRead> reader = open(details(1004, false));
        ActivityRead read = reader.get();
        // The menu key shows the menu panel and a second press hides it.
        key(read, KeyEvent.KEYCODE_MENU);
        assertTrue(read.findViewById(R.id.viewReadMenu).isShown());
        key(read, KeyEvent.KEYCODE_MENU);
        assertFalse(read.isMenuShowing());

        tap(read, 0.5f, 0.5f);
        // Cleared, so the next started service is the one started by the cache button.
        shadowOf(read).clearStartedServices();
        // Caching puts the book on the shelf, starts BookDownloadService with its gid and shows a
        // toast.
        click(read, R.id.cache_book_content);
        assertTrue(QuariRelApp.getInstance().getBookShelf().containsBook(1004));
        Intent download = shadowOf(read).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(1004, download.getIntExtra("gid", 0));
        assertEquals("已添加到下载队列", ShadowToast.getTextOfLatestToast());

        // the reader takes the rotation in place and keeps its page
        key(read, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Taken after one volume-key turn, so the place checked after rotating is not the first
        // page.
        String place = page(read);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_rotate_screen);
        // Rotate requests landscape and turns off immersive mode.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, read.getRequestedOrientation());
        assertFalse(read.getSettings().isImmersive());
        RuntimeEnvironment.setQualifiers("+land");
        // The new qualifiers and configurationChange deliver the rotation to the same activity
        // instance, which is why read stays usable after it.
        reader.configurationChange();
        idle(500);
        // Only the chapter part is compared in landscape; the full place, page length included, is
        // compared after rotating back to portrait.
        assertEquals(place.split(" ")[0], text(reader.get(), R.id.textReadStatus));
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_rotate_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, read.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        reader.configurationChange();
        idle(500);
        assertEquals(place, page(reader.get()));

        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_read_setting);
        // The settings screen is started for a result, which the settings test later feeds back.
        assertEquals(ActivityReadSetting.class.getName(),
                shadowOf(read).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap(read, 0.5f, 0.5f);
        click(read, R.id.bnBack);
        // The back button in the menu finishes the reader.
        assertTrue(read.isFinishing());
    }

    @Test
    public void menuPanelsSetBrightnessNightProgressChaptersAndBackground() throws Exception {
        ActivityRead read = read(1004);
        String first = page(read);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.day_night_switch_or_luminance_set);
        assertTrue(read.findViewById(R.id.viewLuminanceSet).isShown());
        click(read, R.id.bnAddLuminance);
        // One step up gives brightness 2 and a window brightness of about 0.118.
        assertEquals(2, read.getSettings().getBrightness());
        assertEquals(0.118f, read.getWindow().getAttributes().screenBrightness, 0.001f);
        // The state row switches to night mode, which recolors the status text; a second click
        // switches day mode back on.
        click(read, R.id.stateLL);
        assertFalse(read.getSettings().isDayMode());
        assertEquals(0xff444444, ((TextView) read.findViewById(R.id.textPhoneTime)).getCurrentTextColor());
        click(read, R.id.stateLL);
        assertTrue(read.getSettings().isDayMode());

        // A tap near the top edge closes the menu instead of turning a page.
        tap(read, 0.5f, 0.05f);
        assertFalse(read.isMenuShowing());
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_progress);
        ViewProgressSet progress = read.findViewById(R.id.viewProgressSet);
        SeekBar bar = progress.findViewById(R.id.seekBarProgress);
        // A bar value of 5000 shows as 50.00%, so the bar counts hundredths of a percent.
        progress.onProgressChanged(bar, 5000, true);
        progress.onStopTrackingTouch(bar);
        idle(500);
        assertEquals("50.00%", text(read, R.id.textReadProgress));
        assertNotEquals(first, page(read));
        // From the first chapter, previous-chapter only raises a toast. Next loads chapter 2, and
        // previous then returns to the first page of chapter 1, so the page equals first.
        click(read, R.id.frontChapterBn);
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        click(read, R.id.nextChapterBn);
        TestServer.waitUntil(() -> "第2/3章".equals(text(read, R.id.textReadStatus)));
        assertEquals("第2章", text(read, R.id.currentChapter));
        click(read, R.id.frontChapterBn);
        assertEquals(first, page(read));

        tap(read, 0.5f, 0.05f);
        // Tapping the top edge, then the middle, closes and reopens the menu.
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_read_bg);
        click(read, R.id.bnReadBg3);
        // Swatch 3 sets background index 3 and recolors the status text.
        assertEquals(3, read.getSettings().getBgColorIndex());
        assertEquals(0xffeff3f7, ((TextView) read.findViewById(R.id.textPhoneTime)).getCurrentTextColor());
        // the checked swatch stays checked while locked and unchecks once unlocked
        ImageViewWithCheck swatch = read.findViewById(R.id.bnReadBg3);
        // While the check is locked, clicking the checked swatch again leaves it checked.
        click(read, R.id.bnReadBg3);
        assertTrue(swatch.isChecked());
        swatch.lockChecked(false);
        click(read, R.id.bnReadBg3);
        assertFalse(swatch.isChecked());
    }

    @Test
    public void autoReadTurnsOnItsTimerAndATapPausesItWithItsMenu() throws Exception {
        ActivityRead read = read(1004);
        String first = page(read);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.auto_read);
        assertTrue(read.contentMgr.isAutoReading());
        // at speed 8 a page scrolls by in 30 s
        idle(25000);
        assertEquals(first, page(read));
        idle(10000);
        String second = page(read);
        assertNotEquals(first, second);

        // A tap during auto-read shows its menu and pauses it: a whole minute then passes without
        // a turn.
        tap(read, 0.5f, 0.5f);
        assertTrue(read.findViewById(R.id.viewAutoReadMenu).isShown());
        assertEquals("8", text(read, R.id.speedNumber));
        idle(60000);
        assertEquals(second, page(read));
        // Thirteen steps up and one down leave the speed at 19, both on screen and in the saved
        // settings.
        for (int i = 0; i < 13; i++) {
            click(read, R.id.btnAutoReadSpeedUp);
        }
        click(read, R.id.btnAutoReadSlowDown);
        assertEquals("19", text(read, R.id.speedNumber));
        assertEquals(19, read.getSettings().getAutoReadSpeed());
        // closing the menu goes on at the new speed
        tap(read, 0.5f, 0.1f);
        // At speed 19 the page turns within 6 seconds.
        idle(6000);
        assertNotEquals(second, page(read));

        tap(read, 0.5f, 0.5f);
        click(read, R.id.btnAutoReadStop);
        // Stopping turns auto-read off, and a minute later the page is unchanged.
        assertFalse(read.contentMgr.isAutoReading());
        String stopped = page(read);
        idle(60000);
        assertEquals(stopped, page(read));
    }

    @Test
    public void leavingSavesThePlaceTheShelfReopensAndABookOffTheShelfAsks() throws Exception {
        // Shelved in advance, so leaving saves the place without a dialog, and the reader finishes
        // right away.
        ActivityController<ActivityRead> reader = open(details(1006, true));
        for (int i = 0; i < 3; i++) {
            tap(reader.get(), 0.9f, 0.5f);
        }
        String place = page(reader.get());
        reader.get().onBackPressed();
        assertTrue(reader.get().isFinishing());
        // The worker thread is taken before destroy, so the test can check afterwards that it
        // ended.
        Thread worker = reader.get().getBgHandler().getLooper().getThread();
        reader.pause().stop().destroy();
        // the reader's worker thread ends with it
        worker.join(10000);
        assertFalse(worker.isAlive());
        // A fresh shelf lists 1006 in its first row, and opening it must show exactly the saved
        // place.
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ListView books = shelf.findViewById(R.id.listBooks);
        books.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 480, 1600);
        books.performItemClick(books.getChildAt(0), 0, 0);
        assertEquals(place, page(open(shadowOf(shelf).getNextStartedActivity()).get()));

        // 1008 is not on the shelf, so back shows a dialog; its positive button shelves the book,
        // shows a toast and finishes the reader.
        ActivityRead other = read(1008);
        other.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("己添加到书架", ShadowToast.getTextOfLatestToast());
        assertTrue(QuariRelApp.getInstance().getBookShelf().containsBook(1008));
        assertTrue(other.isFinishing());
    }

    @Test
    public void readSettingsSwitchesAreSavedAndTheFontEntryOpensTheFontPanel() throws Exception {
        ActivityRead read = read(1010);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_read_setting);
        Intent request = shadowOf(read).getNextStartedActivityForResult().intent;
        // The settings screen is built from the intent the reader sent, as the system would
        // deliver it.
        ActivityReadSetting setting = Robolectric.buildActivity(ActivityReadSetting.class, request).setup().get();
        setting.findViewById(R.id.flipTurnPageSwitch).performClick();
        setting.findViewById(R.id.fullScreenReadSwitch).performClick();
        setting.findViewById(R.id.volumeControlPageSwitch).performClick();
        // A new ReaderSettings reads the stored values, which shows that each switch click was
        // saved at once.
        ReaderSettings saved = new ReaderSettings();
        assertEquals(1, saved.getTapPageMode());
        assertFalse(saved.isFullScreen());
        assertFalse(saved.isVolumeControlPage());
        // Full screen is already off on the reader's window before the settings screen returns.
        assertEquals(0, read.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setting.findViewById(R.id.fontSettingView).performClick();
        assertTrue(setting.isFinishing());
        // The font entry finishes the settings screen with a result code; passing that result back
        // makes the reader show the font panel.
        shadowOf(read).receiveResult(request, shadowOf(setting).getResultCode(), null);
        idle(500);
        assertTrue(read.findViewById(R.id.viewFontSet).isShown());
        int laidOut = shown(read).getPageContent().getPosition();
        // One step up gives size 30 and one step down gives 28, so each step is 2, and
        // computeFontSize reads the stored value.
        click(read, R.id.bnFontAdd);
        assertEquals("30号", text(read, R.id.textFont));
        assertEquals(30, new ReaderSettings().computeFontSize(read.getWindowManager()));
        // the page is laid out again, which records it anew
        assertTrue(shown(read).getPageContent().getPosition() > laidOut);
        click(read, R.id.bnFontSub);
        assertEquals(28, new ReaderSettings().computeFontSize(read.getWindowManager()));
    }
}
