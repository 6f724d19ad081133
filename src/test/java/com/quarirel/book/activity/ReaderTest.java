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
