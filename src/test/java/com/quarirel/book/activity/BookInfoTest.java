/*
 * Checks the book details screen under Robolectric, with data served by the test server started
 * once for the class. open() hands the download service's binder to the screen, builds the
 * activity with a book id and returns once setup has run. Loading finishes off the main thread, so
 * the tests poll views with TestServer.waitUntil before asserting. One test covers a good load,
 * the shelf, download, read and catalog buttons, and the screen's worker thread ending on destroy.
 * The other covers a failed load for an unknown id, a failed load with no active network, and a
 * retry once a network is back.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.service.BookDownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookInfoTest {
    /**
     * Runs once before this class's tests, because each screen built here asks the server for its
     * data.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Opens the screen, the download service binding as the system would bind it. */
    static ActivityBookInfo open(int gid) {
        // The service is only created and never started: its onBind result is registered for the
        // service's component name, so the screen's bindService call is handed this binder.
        BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BookDownloadService.class), service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBookInfo.class);
        // The id goes under BookSummary.gidKey; setup drives the activity through create, start,
        // resume and visible, so the load has begun when this returns but may not have finished.
        return Robolectric.buildActivity(ActivityBookInfo.class, intent.putExtra(BookSummary.gidKey, gid)).setup().get();
    }

    /** The live threads of that name, such as the worker thread of each open screen. */
    static long threads(String name) {
        // Counts threads across the whole process by exact name, so threads left by earlier
        // screens are included; callers compare counts rather than expecting zero.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals(name)).count();
    }

    private static String text(ActivityBookInfo info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsABookOffTheShelfAndItsButtonsShelveDownloadReadAndOpenTheCatalog() throws Exception {
        ActivityBookInfo info = open(1001);
        // The author text filling in shows that the details response has been applied to the
        // views.
        TestServer.waitUntil(() -> text(info, R.id.textAuthor).contains("沈墨白"));
        assertEquals("作者：沈墨白", text(info, R.id.textAuthor));
        assertEquals("分类：武侠", text(info, R.id.textClassify));
        assertEquals("状态：完本", text(info, R.id.textBookState));
        assertTrue(text(info, R.id.textBookIntroduction).startsWith("少年萧寒背着父亲留下的断剑"));
        assertTrue(text(info, R.id.textLastUpdateTitle).startsWith("最近更新"));
        assertEquals("第三章 夜雨出镇", text(info, R.id.textLastUpdateChapter));
        NetworkImageView cover = info.findViewById(R.id.imgBookCover);
        // The cover arrives separately from the text, so it needs its own wait until the drawable
        // is set.
        TestServer.waitUntil(() -> cover.getDrawable() != null);
        assertEquals(View.VISIBLE, info.findViewById(R.id.viewBookInfo).getVisibility());

        Button shelf = info.findViewById(R.id.btnAddToBookList);
        assertEquals("加入书架", shelf.getText().toString());
        // The button toggles: the first click shelves 1001, switches the label and shows a toast
        // with the book name; the second click removes it and restores the label.
        shelf.performClick();
        assertTrue(QuariRelApp.getInstance().getBookShelf().containsBook(1001));
        assertEquals("移出书架", shelf.getText().toString());
        assertEquals("已将《青云剑歌》加入书架", ShadowToast.getTextOfLatestToast());
        shelf.performClick();
        assertFalse(QuariRelApp.getInstance().getBookShelf().containsBook(1001));
        assertEquals("加入书架", shelf.getText().toString());

        Button download = info.findViewById(R.id.btnDownloadBook);
        // Cleared so that getNextStartedService below returns the start made by this click and not
        // an earlier one.
        shadowOf(info).clearStartedServices();
        download.performClick();
        // The book was just taken off the shelf, yet download puts it back, starts
        // BookDownloadService with the gid and leaves the button disabled.
        assertTrue(QuariRelApp.getInstance().getBookShelf().containsBook(1001));
        Intent service = shadowOf(info).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(1001, service.getIntExtra("gid", 0));
        assertFalse(download.isEnabled());

        // Read starts ActivityRead with the gid, the nid the server gives for this book, and
        // sequence 0.
        info.findViewById(R.id.btnRead).performClick();
        Intent read = shadowOf(info).getNextStartedActivity();
        assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
        assertEquals(1001, read.getIntExtra("gid", 0));
        assertEquals(1001003, read.getIntExtra("nid", 0));
        assertEquals(0, read.getIntExtra("sequence", -1));
        // Both catalog links open ActivityBookCatalog: the read-catalog text sends type 0, and the
        // last-update chapter sends the gid with type 1.
        info.findViewById(R.id.textReadCatalog).performClick();
        Intent catalog = shadowOf(info).getNextStartedActivity();
        assertEquals(ActivityBookCatalog.class.getName(), catalog.getComponent().getClassName());
        assertEquals(0, catalog.getIntExtra("type", -1));
        info.findViewById(R.id.textLastUpdateChapter).performClick();
        catalog = shadowOf(info).getNextStartedActivity();
        assertEquals(1001, catalog.getIntExtra("gid", 0));
        assertEquals(1, catalog.getIntExtra("type", -1));

        // each visit's worker thread ends with its screen
        long workers = threads("activity_book_info");
        // Built without open(), because only the worker thread's lifetime is checked and the
        // service binding is not needed.
        Robolectric.buildActivity(ActivityBookInfo.class, new Intent().putExtra(BookSummary.gidKey, 1001)).setup().destroy();
        TestServer.waitUntil(() -> threads("activity_book_info") == workers);
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoadsAgain() throws Exception {
        // The server knows no book 9999, so the load fails, the retry view shows and the details
        // view stays gone.
        ActivityBookInfo unknown = open(9999);
        TestServer.waitUntil(() -> unknown.findViewById(R.id.viewLoadFail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.viewBookInfo).getVisibility());

        // With all networks cleared and no active network info, the screen finds no connection.
        // The retry view and the network-error toast are therefore asserted right after open, with
        // no wait.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).clearAllNetworks();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityBookInfo info = open(1005);
        assertEquals(View.VISIBLE, info.findViewById(R.id.viewLoadFail).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.viewBookInfo).getVisibility());
        assertEquals("网络错误，请检查后重试！", ShadowToast.getTextOfLatestToast());
        // Restores a connected Wi-Fi network so that the retry click below can reach the server.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        info.findViewById(R.id.bnReTry).performClick();
        // The retry load is asynchronous, so the test waits for the details view before checking
        // the author.
        TestServer.waitUntil(() -> info.findViewById(R.id.viewBookInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.viewLoadFail).getVisibility());
        assertEquals("作者：沈墨白", text(info, R.id.textAuthor));
    }
}
