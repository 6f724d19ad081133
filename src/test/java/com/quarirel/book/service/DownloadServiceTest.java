package com.quarirel.book.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.view.BookCatalogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Puts a book of the server (three chapters) on the shelf, as the book details screen does. */
    public static BookInfo shelve(int gid, String name) {
        BookInfo book = QuariRelApp.getInstance().bookshelfCache.getBook(gid);
        book.name = name;
        book.nid = gid * 1000 + 3;
        book.chapterCount = book.lastSort = book.lastGSort = 3;
        book.lastChapterName = "第三章";
        QuariRelApp.getInstance().getBookShelf().addBook(gid);
        return book;
    }

    public static int count(String sql, Object gid) {
        Cursor c = QuariRelApp.getInstance().getDatabase().rawQuery(sql, new String[] {String.valueOf(gid)});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static void assertDownloaded(int gid) {
        assertEquals(3, count("select count(1) from book_catalog where cached = 1 and gid = ?", gid));
        assertEquals(3, count("select flag from user_bookshelf where _id = ?", gid));
        assertEquals(3, QuariRelApp.getInstance().getBookShelf().findBook(gid).flag);
        assertTrue(new File(BookCatalogHelper.getBookDir(gid) + "3").exists());
    }

    static SharedPreferences queue() {
        return QuariRelApp.getInstance().getSharedPreferences("download_queue", Context.MODE_PRIVATE);
    }

    static Intent book(int gid) {
        return new Intent(QuariRelApp.getInstance(), BookDownloadService.class).putExtra("gid", gid);
    }

    @Test
    public void downloadsTheQueuedBooksOneAfterTheOther() throws Exception {
        shelve(1001, "青云剑歌");
        shelve(1002, "长街灯火");
        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        final List<Integer> progress = new ArrayList<>();
        service.setListener(new DownloadListener() {
            public void onProgress(int bookId, int completedIdx) {
                progress.add(bookId);
            }

            public void onQueueChanged() {
            }
        });
        // While the test holds the server's lock, its answers wait, and so does the first book.
        synchronized (TestServer.start()) {
            service.onStartCommand(book(1001), 0, 1);
            TestServer.waitUntil(() -> "1001".equals(queue().getString("downloading", "")));
            service.onStartCommand(book(1002), 0, 2);
            assertEquals("1002", queue().getString("waitting", ""));
        }
        TestServer.waitUntil(() -> !service.running);

        assertEquals("[1001, 1001, 1001, 1002, 1002, 1002]", progress.toString());
        assertDownloaded(1001);
        assertDownloaded(1002);
        Notification notice = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(12345678);
        assertEquals("《青云剑歌》《长街灯火》", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("缓存完成", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aStartWithoutABookRestoresTheSavedQueue() throws Exception {
        assertEquals(Service.START_NOT_STICKY,
                Robolectric.buildService(BookDownloadService.class).create().get().onStartCommand(null, 0, 1));
        shelve(1003, "星海归途");
        shelve(1004, "荒原十二城");
        BookDownloadService killed = Robolectric.buildService(BookDownloadService.class).create().get();
        killed.downloadingIds.add(1003);
        killed.waitingIds.add(1004);
        killed.saveQueue();

        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        TestServer.waitUntil(() -> !service.running);
        assertDownloaded(1003);
        assertDownloaded(1004);
    }
}
