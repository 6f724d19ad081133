package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.readingpage.PageView;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static String text(ActivityRead read, int id) {
        return ((TextView) read.findViewById(id)).getText().toString();
    }

    private static PageView shown(ActivityRead read) {
        for (int i = read.contentMgr.getChildCount() - 1; ; i--) {
            if (read.contentMgr.getChildAt(i) instanceof PageView) {
                return (PageView) read.contentMgr.getChildAt(i);
            }
        }
    }

    private static void touch(ActivityRead read, int action, float fx, float fy) {
        int[] at = new int[2];
        read.contentMgr.getLocationInWindow(at);
        android.view.MotionEvent e = android.view.MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), action,
                at[0] + fx * read.contentMgr.getWidth(), at[1] + fy * read.contentMgr.getHeight(), 0);
        read.dispatchTouchEvent(e);
    }

    private static void tap(ActivityRead read, float fx, float fy) {
        touch(read, 0, fx, fy);
        touch(read, 1, fx, fy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void swipe(ActivityRead read, float from, float to) {
        touch(read, 0, from, 0.5f);
        touch(read, 2, (from + to) / 2, 0.5f);
        touch(read, 2, to, 0.5f);
        touch(read, 1, to, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static int n;
    private static String at(ActivityRead read) {
        android.graphics.Bitmap bm = shown(read).getRenderedBitmap();
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/build-readertest/p" + (n++) + ".png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
        return read.contentMgr.getChildAt(read.contentMgr.getChildCount() - 1).getClass().getSimpleName() + shown(read).getLeft() + " " + text(read, R.id.textReadStatus) + " " + text(read, R.id.textReadProgress) + " " + shown(read).getPageContent().getTextLength();
    }

    private static ActivityRead open(int gid, int seq) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRead.class)
                .putExtra("gid", gid).putExtra("readPosition", 0).putExtra("sequence", seq);
        ActivityRead read = Robolectric.buildActivity(ActivityRead.class, intent).setup().get();
        TestServer.waitUntil(() -> shown(read).getPageContent().getTextLength() > 0);
        return read;
    }

    private static void click(ActivityRead read, int id) {
        read.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The book as the details screen has it (cover.m), and the intent its read button sends. */
    private static Intent details(int gid, boolean shelve) throws Exception {
        com.quarirel.book.model.BookInfo book = new com.quarirel.book.model.BookInfo();
        book.parseJson(new org.json.JSONObject(new String(new java.net.URL("http://api.easou.com/api/bookapp/cover.m?gid=" + gid)
                .openStream().readAllBytes(), "UTF-8")));
        QuariRelApp.getInstance().bookshelfCache.putBook(book);
        if (shelve) QuariRelApp.getInstance().getBookShelf().addBook(gid);
        return new Intent(RuntimeEnvironment.getApplication(), ActivityRead.class).putExtra("gid", gid)
                .putExtra("nid", book.nid).putExtra("bookmark", book.bookmark).putExtra("readPosition", book.readPosition);
    }

    private static org.robolectric.android.controller.ActivityController<ActivityRead> start(Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<ActivityRead> c = Robolectric.buildActivity(ActivityRead.class, intent).setup();
        TestServer.waitUntil(() -> shown(c.get()).getPageContent().getTextLength() > 0);
        return c;
    }

    @Test
    public void endPortrait() throws Exception {
        QuariRelApp.getInstance().getChapterStore().setTapPageMode(1);
        ActivityRead read = open(1007, 3);
        java.util.List<String> f = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) { f.add(at(read)); tap(read, 0.9f, 0.5f); TestServer.waitUntil(() -> !read.contentMgr.isBusy()); }
        f.add(at(read));
        System.out.println("F " + f + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) { tap(read, 0.1f, 0.5f); System.out.println("B " + at(read) + " lefts " + leftOf(read)); }
    }

    static String leftOf(ActivityRead read) {
        String r = "";
        for (int i = 0; i < read.contentMgr.getChildCount(); i++) r += read.contentMgr.getChildAt(i).getClass().getSimpleName() + "@" + read.contentMgr.getChildAt(i).getLeft() + "/" + read.contentMgr.getChildAt(i).getVisibility() + " ";
        return r;
    }

    @Test
    public void resume() throws Exception {
        QuariRelApp.getInstance().getChapterStore().setFontSize(60);
        Intent intent = details(1006, true);
        System.out.println("intent " + intent.getExtras());
        org.robolectric.android.controller.ActivityController<ActivityRead> c = start(intent);
        ActivityRead read = c.get();
        for (int i = 0; i < 7; i++) { tap(read, 0.9f, 0.5f); TestServer.waitUntil(() -> !read.contentMgr.isBusy()); }
        String was = at(read);
        read.onBackPressed();
        System.out.println("fin " + read.isFinishing() + was);
        c.pause().stop().destroy();
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        android.widget.ListView list = shelf.findViewById(R.id.listBooks);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent again = shadowOf(shelf).getNextStartedActivity();
        System.out.println("again " + again.getExtras());
        ActivityRead read2 = start(again).get();
        System.out.println("now " + at(read2));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void ends() throws Exception {
        ActivityRead read = open(1005, 1);
        System.out.println("A " + read.contentMgr.getWidth() + "x" + read.contentMgr.getHeight() + at(read));
        tap(read, 0.1f, 0.5f);
        System.out.println("first " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + at(read));
        for (int i = 0; i < 6; i++) { tap(read, 0.9f, 0.5f); TestServer.waitUntil(() -> !read.contentMgr.isBusy()); System.out.println(at(read) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); }
        read.onKeyDown(24, new android.view.KeyEvent(0, 24));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("vol up " + at(read));
        read.getSettings().setVolumeControlPage(false);
        read.onKeyDown(24, new android.view.KeyEvent(0, 24));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("vol up off " + at(read));
    }

    @Test
    public void fails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRead.class)
                .putExtra("gid", 4242).putExtra("readPosition", 0).putExtra("sequence", 1);
        ActivityRead read = Robolectric.buildActivity(ActivityRead.class, intent).setup().get();
        System.out.println("busy " + read.contentMgr.isBusy());
        TestServer.waitUntil(() -> "加载失败，请检查后重试！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("fail " + read.findViewById(R.id.bnReTry).isShown() + read.contentMgr.isBusy());
        org.robolectric.shadows.ShadowToast.reset();
        click(read, R.id.bnReTry);
        System.out.println("retry " + read.findViewById(R.id.bnReTry).isShown() + read.contentMgr.isBusy());
        TestServer.waitUntil(() -> "加载失败，请检查后重试！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("fail " + read.findViewById(R.id.bnReTry).isShown() + read.contentMgr.isBusy());
    }

    @Test
    public void auto() throws Exception {
        ActivityRead read = open(1004, 1);
        QuariRelApp.getInstance().getChapterStore().setFontSize(60);
        System.out.println("A " + at(read));
        tap(read, 0.5f, 0.5f);
        click(read, R.id.auto_read);
        System.out.println("auto " + read.contentMgr.isAutoReading() + " " + read.isMenuShowing() + at(read));
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            System.out.println("t " + at(read));
        }
        tap(read, 0.5f, 0.5f);
        System.out.println("paused " + read.isMenuShowing() + " " + read.findViewById(R.id.viewAutoReadMenu).getVisibility() + text(read, R.id.speedNumber));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        System.out.println("t " + at(read));
        for (int i = 0; i < 12; i++) click(read, R.id.btnAutoReadSpeedUp);
        System.out.println("speed " + text(read, R.id.speedNumber) + read.getSettings().getAutoReadSpeed());
        tap(read, 0.5f, 0.2f);
        System.out.println("resumed? " + read.isMenuShowing() + at(read));
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("t " + at(read));
        }
        tap(read, 0.5f, 0.5f);
        click(read, R.id.btnAutoReadStop);
        System.out.println("stopped " + read.contentMgr.isAutoReading() + read.isMenuShowing() + at(read));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("t " + at(read));
    }

    @Test
    public void menu() throws Exception {
        ActivityRead read = open(1002, 1);
        System.out.println("A " + at(read));
        tap(read, 0.5f, 0.5f);
        System.out.println("menu " + read.findViewById(R.id.viewReadMenu).getVisibility() + " " + read.isMenuShowing());
        click(read, R.id.menu_book_contents);
        System.out.println("cat " + shadowOf(read).getNextStartedActivity() + " " + read.isMenuShowing());
        tap(read, 0.5f, 0.5f);
        click(read, R.id.cache_book_content);
        System.out.println("cache " + shadowOf(read).getNextStartedService() + " " + QuariRelApp.getInstance().getBookShelf().containsBook(1002) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tap(read, 0.5f, 0.5f);
        click(read, R.id.day_night_switch_or_luminance_set);
        System.out.println("lum " + read.findViewById(R.id.viewLuminanceSet).getVisibility() + " " + read.getWindow().getAttributes().screenBrightness);
        click(read, R.id.bnAddLuminance);
        System.out.println("lum+ " + read.getWindow().getAttributes().screenBrightness + " " + read.getSettings().getBrightness());
        click(read, R.id.stateLL);
        System.out.println("night " + read.getSettings().isIdleLock() + " " + read.getSettings().getTextColor() + " " + at(read));
        tap(read, 0.5f, 0.5f);
        System.out.println("closed " + read.isMenuShowing());
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_progress);
        System.out.println("prog " + read.findViewById(R.id.viewProgressSet).getVisibility() + " " + text(read, R.id.currentChapter));
        for (int i = 0; i < 3; i++) click(read, R.id.bnAddProgress);
        System.out.println("prog+ " + at(read));
        click(read, R.id.nextChapterBn);
        System.out.println("next " + at(read) + text(read, R.id.currentChapter));
        click(read, R.id.frontChapterBn);
        System.out.println("prev " + at(read) + text(read, R.id.currentChapter));
        tap(read, 0.1f, 0.5f);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_read_bg);
        click(read, R.id.bnReadBg3);
        System.out.println("bg " + read.getSettings().getBgColorIndex() + " " + read.getSettings().isIdleLock());
        click(read, R.id.bnReadBg4);
        System.out.println("bg " + read.getSettings().getBgColorIndex() + " " + read.getSettings().isIdleLock());
        tap(read, 0.5f, 0.5f);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_rotate_screen);
        System.out.println("rot " + read.getRequestedOrientation() + " " + text(read, R.id.menu_screen_text) + read.getSettings().isImmersive());
        tap(read, 0.5f, 0.5f);
        click(read, R.id.menu_read_setting);
        System.out.println("set " + shadowOf(read).getNextStartedActivityForResult().intent);
        tap(read, 0.5f, 0.5f);
        click(read, R.id.bnBack);
        System.out.println("back " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + read.isFinishing());
    }

    @Test
    public void turns() throws Exception {
        QuariRelApp.getInstance().getChapterStore().setFontSize(60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRead.class)
                .putExtra("gid", 1001).putExtra("nid", 1001001).putExtra("readPosition", 0).putExtra("sequence", 1);
        ActivityRead read = Robolectric.buildActivity(ActivityRead.class, intent).setup().get();
        TestServer.waitUntil(() -> shown(read).getPageContent().getTextLength() > 0);
        java.util.List<String> f = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) { f.add(at(read)); swipe(read, 0.8f, 0.2f); TestServer.waitUntil(() -> !read.contentMgr.isBusy()); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        f.add(at(read));
        System.out.println("F " + f);
        java.util.List<String> b = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) { swipe(read, 0.2f, 0.8f); b.add(0, at(read)); }
        System.out.println("B " + b);
    }

    @Test
    public void explore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRead.class)
                .putExtra("gid", 1001).putExtra("nid", 1001001).putExtra("readPosition", 0).putExtra("sequence", 1);
        ActivityRead read = Robolectric.buildActivity(ActivityRead.class, intent).setup().get();
        System.out.println("size " + read.contentMgr.getWidth() + "x" + read.contentMgr.getHeight());
        TestServer.waitUntil(() -> new File(BookCatalogHelper.getBookDir(1001) + "/1").exists() && shown(read).getPageContent().getTextLength() > 0);
        System.out.println("title " + text(read, R.id.textReadStatus) + " progress " + text(read, R.id.textReadProgress) + " time " + text(read, R.id.textPhoneTime) + " len " + shown(read).getPageContent().getTextLength());
    }
}
