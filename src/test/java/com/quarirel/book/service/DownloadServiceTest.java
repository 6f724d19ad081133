/*
 * Robolectric tests of the book download service, the new-chapter update service, the download
 * list screen, the network-change receiver and the bomb service, all run against the shared test
 * server. Helpers put three-chapter server books on the shelf, query the app database, and read
 * the saved download queue and the one notification both services reuse. Several tests hold the
 * server object's monitor so its answers stall. This freezes work part way while the test queues,
 * pauses or removes books. The test then releases the monitor and polls with TestServer.waitUntil
 * until the background work ends.
 */
package com.quarirel.book.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.activity.ActivityDownload;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.view.BombService;
import com.quarirel.book.view.BookCatalogHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download and update services, the download manager screen, the network receiver and the bomb. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The download screen's list, set by the tap test before row() and tap() use it.
     */
    private ListView list;
    /**
     * The service that tap() hands start intents to, because Robolectric only records those
     * intents.
     */
    private BookDownloadService downloads;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Puts a book of the server (three chapters) on the shelf, as the book details screen does. */
    private static BookInfo shelve(int gid, String name) {
        // getBook returns the record for the gid, and these fields are filled in on it before the
        // book is added to the shelf.
        BookInfo book = QuariRelApp.getInstance().bookshelfCache.getBook(gid);
        book.name = name;
        // The last chapter's id is gid times 1000 plus 3, so book 1010 gets 1010003. That is the
        // id the partial-cache test passes for chapter 3.
        book.nid = gid * 1000 + 3;
        // The chained assignment sets all three counters to 3, the chapter count these server
        // books have.
        book.chapterCount = book.lastSort = book.lastGSort = 3;
        book.lastChapterName = "第三章";
        QuariRelApp.getInstance().getBookShelf().addBook(gid);
        return book;
    }

    private static int count(String sql, Object gid) {
        // The gid is the query's only bound argument. The first column of the first row is read
        // without checking that a row came back, so the SQL must always return one.
        Cursor c = QuariRelApp.getInstance().getDatabase().rawQuery(sql, new String[] {String.valueOf(gid)});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static void assertDownloaded(int gid) {
        // A fully downloaded book has all three catalog rows marked cached and shelf flag 3, both
        // in the database and in the in-memory shelf. Its folder also has a file named 3 for the
        // last chapter.
        assertEquals(3, count("select count(1) from book_catalog where cached = 1 and gid = ?", gid));
        assertEquals(3, count("select flag from user_bookshelf where _id = ?", gid));
        assertEquals(3, QuariRelApp.getInstance().getBookShelf().findBook(gid).flag);
        assertTrue(new File(BookCatalogHelper.getBookDir(gid) + "3").exists());
    }

    private static SharedPreferences queue() {
        // The service saves its queue here under the keys downloading and waitting. The tests poll
        // these keys to see how far the worker has got.
        return QuariRelApp.getInstance().getSharedPreferences("download_queue", Context.MODE_PRIVATE);
    }

    /** The one notice that the download and update services replace each time. */
    private static Notification notice(Context context) {
        // Reads the posted notification with id 12345678 through the notification manager's
        // shadow.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12345678);
    }

    private static Intent book(int gid) {
        // A start intent for the download service that names one book in its gid extra.
        return new Intent(QuariRelApp.getInstance(), BookDownloadService.class).putExtra("gid", gid);
    }

    @Test
    public void downloadsTheQueuedBooksOneAfterTheOther() throws Exception {
        shelve(1007, "最后的灯塔");
        shelve(1001, "青云剑歌");
        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        final List<Integer> progress = new ArrayList<>();
        final List<String> notices = new ArrayList<>();
        service.setListener(new DownloadListener() {
            public void onProgress(int bookId, int completedIdx) {
                progress.add(bookId);
                Notification notice = notice(service);
                notices.add(notice.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + notice.extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
            }

            public void onQueueChanged() {
            }
        });
        // While the test holds the server's lock, its answers wait, and so does the first book.
        synchronized (TestServer.start()) {
            service.onStartCommand(book(1007), 0, 1);
            // Waiting until 1007 is saved as downloading means the worker has taken it, so the
            // second start puts 1001 on the waiting list.
            TestServer.waitUntil(() -> "1007".equals(queue().getString("downloading", "")));
            service.onStartCommand(book(1001), 0, 2);
            assertEquals("1001", queue().getString("waitting", ""));
        }
        // The test polls the service's running flag until the work ends.
        TestServer.waitUntil(() -> !service.running);

        // Three progress calls per book, in queue order, show that the books ran one after the
        // other. The first book's notices give chapter 1 of 3 as 33% and chapter 3 of 3 as 100%.
        assertEquals("[1007, 1007, 1007, 1001, 1001, 1001]", progress.toString());
        // each batch's notice counts the chapters done
        assertEquals("[正在缓存第1章，共3章 33%, 正在缓存第3章，共3章 100%, 缓存完成 ]", notices.subList(0, 3).toString());
        assertDownloaded(1007);
        assertDownloaded(1001);
        Notification notice = notice(service);
        // The final notice lists both finished books by name, in download order.
        assertEquals("《最后的灯塔》《青云剑歌》", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("缓存完成", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aBookQueuedAsTheWorkerFindsTheQueueEmptyIsDownloadedToo() throws Exception {
        shelve(1004, "荒原十二城");
        shelve(1005, "雪落关山");
        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        // The replacement set hooks size(). Frame 1 of a fresh stack trace is the caller of size,
        // so the second book is started only when the DownloadWorker class reads an empty queue.
        // The queued flag keeps this to one time. The late book must still be downloaded, which
        // covers a start that arrives between the worker's last look and its exit.
        service.waitingIds = new LinkedHashSet() {
            boolean queued;

            @Override
            public int size() {
                int size = super.size();
                // The worker's last look finds the queue empty, and the second book comes right then.
                if (size == 0 && !queued && new Throwable().getStackTrace()[1].getClassName().endsWith("DownloadWorker")) {
                    queued = true;
                    service.onStartCommand(book(1005), 0, 2);
                }
                return size;
            }
        };
        service.onStartCommand(book(1004), 0, 1);
        // The test waits until the service has stopped itself, then expects the late book to be
        // complete.
        TestServer.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertDownloaded(1005);
    }

    @Test
    public void aStartWithoutABookRestoresTheSavedQueue() throws Exception {
        // Before any queue is saved, a start without an intent returns START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY,
                Robolectric.buildService(BookDownloadService.class).create().get().onStartCommand(null, 0, 1));
        shelve(1008, "九州异闻录");
        shelve(1002, "长街灯火");
        // This service is given one downloading and one waiting book and saves them to
        // preferences, leaving the queue a killed service would leave.
        BookDownloadService killed = Robolectric.buildService(BookDownloadService.class).create().get();
        killed.downloadingIds.add(1008);
        killed.waitingIds.add(1002);
        killed.saveQueue();

        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        // When a saved queue is found, a start with a null intent returns START_STICKY and
        // downloads both saved books.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        TestServer.waitUntil(() -> !service.running);
        assertDownloaded(1008);
        assertDownloaded(1002);
    }

    @Test
    public void theChaptersBeforeACachedLastChapterAreDownloadedToo() throws Exception {
        BookInfo book = shelve(1010, "昨日重来");
        // The reader has cached the last chapter only.
        CatalogManager.getInstance().getChapters(book);
        BookCatalogHelper.downloadChapter(1010, 1010003, 3, 3, 3, "第三章");
        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        service.onStartCommand(book(1010), 0, 1);
        TestServer.waitUntil(() -> !service.running);
        // Chapters 1 and 2 must still be fetched even though the last chapter was cached already.
        // The file named 2 shows that chapter 2 was written.
        assertEquals(3, count("select count(1) from book_catalog where cached = 1 and gid = ?", 1010));
        assertTrue(new File(BookCatalogHelper.getBookDir(1010) + "2").exists());
    }

    @Test
    public void theBombRemovesEveryShelfRowAndCachedFile() throws Exception {
        shelve(1001, "青云剑歌");
        shelve(1002, "长街灯火");
        BookCatalogHelper.downloadFile(1001, 1, "第一章");
        BookCatalogHelper.downloadFile(1002, 1, "第一章");
        // The bomb service is built with its own intent and started once. The condition _id > 0
        // then counts every shelf row with a positive id.
        Robolectric.buildService(BombService.class, new Intent(QuariRelApp.getInstance(), BombService.class))
                .create().startCommand(0, 1);
        // the last folder may still be going when the rows are gone
        TestServer.waitUntil(() -> count("select count(1) from user_bookshelf where _id > ?", 0) == 0
                && !new File(BookCatalogHelper.getBookDir(1001)).exists()
                && !new File(BookCatalogHelper.getBookDir(1002)).exists());
    }

    @Test
    public void sendsTheReadBooksAndStoresAndNotifiesTheirNewChapters() throws Exception {
        BookInfo read = shelve(1012, "铁甲王朝");
        shelve(1011, "山门外的少年");
        BookshelfManager shelf = QuariRelApp.getInstance().getBookShelf();
        // A bookmark of 1 marks this book as read. Book 1011 is left as shelve made it.
        read.bookmark = 1;
        shelf.saveProgress(read);
        final boolean[] refreshed = {false};
        // The listener records that the shelf asked for a refresh.
        shelf.setListener(() -> refreshed[0] = true);
        // Both books get a fourth chapter on the server, so only the read one should take it in.
        TestServer.start().publishChapter(1012, "第四章 铁甲出城", "城门开了。");
        TestServer.start().publishChapter(1011, "第四章 下山", "少年下山了。");

        NovelUpdateService service = Robolectric.buildService(NovelUpdateService.class).create().get();
        // While offline, the receiver starts no service.
        assertNull(connect(false));
        service.onStartCommand(null, 0, 1);
        // The network comes back: the receiver starts the service, which checks the shelf this time.
        service.onStartCommand(connect(true), 0, 2);
        // The test polls the service's updating flag until the check has finished.
        TestServer.waitUntil(() -> !service.updating.get());

        // Book 1012 gains the fourth chapter in its catalog and a count of 4, while 1011 stays at
        // 3.
        assertEquals(1, count("select count(1) from book_catalog where title = '第四章 铁甲出城' and gid = ?", 1012));
        assertEquals(4, count("select chapterCount from user_bookshelf where _id = ?", 1012));
        assertEquals(3, count("select chapterCount from user_bookshelf where _id = ?", 1011));
        assertTrue(refreshed[0]);
        Notification notice = notice(service);
        // The ticker names the updated book and its one new chapter.
        assertEquals("《铁甲王朝》更新了1章！", notice.tickerText.toString());
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The next check is set 300000 ms, five minutes, after now, and the alarm's pending intent
        // starts the update service again.
        assertEquals(SystemClock.elapsedRealtime() + 300000, next.triggerAtTime);
        assertEquals(NovelUpdateService.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

        // The next check leaves out a book taken off the shelf while its answer is on the way.
        shelf.findBook(1011).bookmark = 1;
        synchronized (TestServer.start()) {
            // The lock stalls the check's request. The test waits until some thread is inside
            // HttpTask.fetch called from UpdateCheckTask.run, then removes 1011 while the answer
            // is held back. Afterwards it only requires the check to finish.
            service.onStartCommand(null, 0, 3);
            TestServer.waitUntil(() -> Thread.getAllStackTraces().values().stream().map(Arrays::toString)
                    .anyMatch(stack -> stack.contains("HttpTask.fetch") && stack.contains("UpdateCheckTask.run")));
            shelf.removeBook(1011);
        }
        TestServer.waitUntil(() -> !service.updating.get());
    }

    private static Intent connect(boolean online) {
        // Sets the active network to a connected Wi-Fi one or to none, clears the recorded service
        // starts, broadcasts CONNECTIVITY_ACTION and idles the main looper so the receiver runs.
        // It returns the service start the receiver made, or null.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).clearAllNetworks();
        shadowOf(network).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startsWithTheAppButNotWhenTheNetworkComesBackToAnEmptyShelfOrIsStillThere() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the app has already started the update service.
        assertEquals(NovelUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(connect(false));
        // The network coming back to an empty shelf starts nothing.
        assertNull(connect(true));
        shelve(1011, "山门外的少年");
        // With a book shelved but the network already connected, the repeated broadcast starts
        // nothing either.
        assertNull(connect(true));
    }

    /** The row's status and percent, as the list shows them. */
    private String row(int gid) {
        // Idling 100 ms lets the list's posted updates run before its rows are read. Only visible
        // children are searched, with position = first visible + child index, so null means the
        // book's row is not on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((BookInfo) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).gid == gid) {
                return ((TextView) row.findViewById(R.id.textDownloadStatus)).getText() + " "
                        + ((TextView) row.findViewById(R.id.bookmark)).getText();
            }
        }
        return null;
    }

    /** Taps the book's row; a start request goes on to the service, as the system would. */
    private void tap(int gid) {
        // performItemClick needs the child at the on-screen index, which is the position minus the
        // first visible position. The start intent the click records is then handed to the
        // downloads service.
        for (int i = 0; i < list.getCount(); i++) {
            if (((BookInfo) list.getItemAtPosition(i)).gid == gid) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
            }
        }
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start != null) {
            downloads.onStartCommand(start, 0, 1);
        }
    }

    @Test
    public void aTapPausesOrStartsABookAndTheListFollowsItsProgress() throws Exception {
        shelve(1009, "槐树下的夏天");
        shelve(1003, "星海归途");
        downloads = Robolectric.buildService(BookDownloadService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the download service returns this instance's binder, so the screen drives the
        // same service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookDownloadService.class),
                downloads.onBind(null));
        // a tap before the service has bound asks it to start the book
        ListView early = Robolectric.buildActivity(ActivityDownload.class).create().get().findViewById(R.id.listBooks);
        // This activity is only created, not set up, so the tap comes before binding. A null view
        // at position 0 starts the service for the first row's book.
        early.performItemClick(null, 0, 0);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(((BookInfo) early.getItemAtPosition(0)).gid, started.get(started.size() - 1).getIntExtra("gid", 0));
        list = Robolectric.buildActivity(ActivityDownload.class).setup().get().findViewById(R.id.listBooks);
        // Clearing the starts keeps later taps from picking up the earlier intent.
        shadowOf(app).clearStartedServices();
        // A shelved book that is not downloaded shows as paused at 0%.
        assertEquals("己暂停 进度:0%", row(1009));

        // While the test holds the server's lock, its answers wait, and so does the download.
        synchronized (TestServer.start()) {
            // Tapping 1009 starts it and tapping 1003 queues it. Tapping a waiting or downloading
            // book again pauses it, and the rows show each state while the server holds back the
            // first answer.
            tap(1009);
            TestServer.waitUntil(() -> "1009".equals(queue().getString("downloading", "")));
            tap(1003);
            assertEquals("下载中 进度:0%", row(1009));
            assertEquals("等待中 进度:0%", row(1003));
            tap(1003);
            assertEquals("己暂停 进度:0%", row(1003));
            tap(1009);
            assertEquals("己暂停 进度:0%", row(1009));
        }
        // With both books paused, the service stops itself without caching any chapter of 1009,
        // and the shared notice shows the paused text.
        TestServer.waitUntil(() -> shadowOf(downloads).isStoppedBySelf());
        assertEquals(0, count("select count(1) from book_catalog where cached = 1 and gid = ?", 1009));
        assertEquals("己暂停", notice(app).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A new tap downloads 1009 through to 100% while 1003 stays paused.
        tap(1009);
        TestServer.waitUntil(() -> "己完成 进度:100%".equals(row(1009)));
        assertEquals("己暂停 进度:0%", row(1003));
    }
}
