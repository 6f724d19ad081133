package com.quarirel.book.activity;

import static com.quarirel.book.service.DownloadServiceTest.count;
import static com.quarirel.book.service.DownloadServiceTest.shelve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.service.BookDownloadService;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private ListView list;
    private BookDownloadService service;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** The row's status and percent, as the list shows them. */
    private String row(int gid) {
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
        for (int i = 0; i < list.getCount(); i++) {
            if (((BookInfo) list.getItemAtPosition(i)).gid == gid) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
            }
        }
        Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start != null) {
            service.onStartCommand(start, 0, 1);
        }
    }

    @Test
    public void aTapPausesOrStartsABookAndTheListFollowsItsProgress() throws Exception {
        shelve(1005, "雪落关山");
        shelve(1006, "写字楼里的猫");
        service = Robolectric.buildService(BookDownloadService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookDownloadService.class),
                service.onBind(null));
        list = Robolectric.buildActivity(ActivityDownload.class).setup().get().findViewById(R.id.listBooks);
        shadowOf(app).clearStartedServices();
        assertEquals("己暂停 进度:0%", row(1005));

        // While the test holds the server's lock, its answers wait, and so does the download.
        synchronized (TestServer.start()) {
            tap(1005);
            TestServer.waitUntil(() -> service.downloadingIds.contains(1005));
            tap(1006);
            assertEquals("下载中 进度:0%", row(1005));
            assertEquals("等待中 进度:0%", row(1006));
            tap(1006);
            assertEquals("己暂停 进度:0%", row(1006));
            tap(1005);
            assertEquals("己暂停 进度:0%", row(1005));
        }
        TestServer.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(0, count("select count(1) from book_catalog where cached = 1 and gid = ?", 1005));

        tap(1005);
        TestServer.waitUntil(() -> "己完成 进度:100%".equals(row(1005)));
        assertEquals("己暂停 进度:0%", row(1006));
    }
}
