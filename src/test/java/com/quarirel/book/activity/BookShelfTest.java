/*
 * Checks the bookshelf screen: the order of its rows by last read time, the update line and unread
 * count of each row, and opening the reader at the bookmark. It also covers the navigation
 * buttons, the first back press, and the long-press menu that opens details, starts caching or
 * removes a book with its files and catalog rows. shelve() caches a book's details through
 * TestServer before addBook. Rows are read only after row() forces a measure and layout, because a
 * list that was never laid out has no child views.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.DownloadService;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Shelves a book as ActivityBookInfo does: its cover.m details into the cache, then addBook. */
    private static BookInfo shelve(int gid, long lastReadTime) throws Exception {
        // lastReadTime is set on the object the cache returns, before the book is added to the
        // shelf.
        BookInfo book = TestServer.cacheBook(gid);
        book.lastReadTime = lastReadTime;
        QuariRelApp.getInstance().getBookShelf().addBook(gid);
        return book;
    }

    private static View row(ListView list, int position) {
        // A fixed 480 by 1600 measure and layout give the list room to create its rows. getChildAt
        // then counts visible rows, which match adapter positions only while the list is scrolled
        // to the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheShelfLastReadFirstAndOpensTheReaderAtTheBookmark() throws Exception {
        long now = System.currentTimeMillis();
        // Shelved 30 seconds apart, so 1002 is the more recent and is listed first.
        BookInfo older = shelve(1001, now - 60000);
        shelve(1002, now - 30000);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ListView list = shelf.findViewById(R.id.listBooks);
        assertEquals(View.GONE, shelf.findViewById(R.id.textEmptyListTip).getVisibility());
        assertEquals("长街灯火", text(row(list, 0), R.id.itemName));

        older.bookmark = 1;
        // Saving progress with bookmark 1 brings the older book to the top; the wait covers the
        // list refreshing asynchronously.
        shelf.bookShelf.saveProgress(older);
        TestServer.waitUntil(() -> "青云剑歌".equals(text(row(list, 0), R.id.itemName)));
        View first = row(list, 0);
        assertEquals("更新至：第三章 夜雨出镇", text(first, R.id.itemInfo));
        // With the bookmark at 1, this three-chapter book shows 2 unread; the second row's book
        // keeps its default bookmark and shows 3.
        assertEquals("2章未读", text(first, R.id.itemExtra));
        assertEquals("3章未读", text(row(list, 1), R.id.itemExtra));

        // Opening a row starts ActivityRead with the saved bookmark as the sequence.
        list.performItemClick(first, 0, 0);
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
        assertEquals(1001, read.getIntExtra("gid", 0));
        assertEquals(1, read.getIntExtra("sequence", 0));

        // Parallel arrays: the button at each index must start the screen at the same index.
        int[] buttons = {R.id.setting_view, R.id.search_view, R.id.btnDownloadManger};
        Class<?>[] screens = {ActivitySettings.class, ActivityBookSearcher.class, ActivityDownload.class};
        for (int i = 0; i < buttons.length; i++) {
            shelf.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        }
        // The first back only warns (the second ends the process with System.exit, which a test cannot take).
        assertTrue(shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(shelf.isFinishing());
    }

    @Test
    public void shelvesABookTheReaderOpenedBeforeItsCatalogWasStored() throws Exception {
        BookInfo book = TestServer.cacheBook(1005);
        CatalogManager.getInstance().deleteCatalog(book); // no stored catalog, whatever ran before
        // Loading the catalog through the manager gives the situation the test name describes;
        // addBook must still put the book on the shelf afterwards.
        CatalogManager.getInstance().getCatalog(book);
        QuariRelApp.getInstance().getBookShelf().addBook(1005);
        assertTrue(QuariRelApp.getInstance().getBookShelf().containsBook(1005));
    }

    /** Long-presses the row and picks the context menu's item at the index. */
    private static void menu(ListView list, int position, int item) {
        // A long press shows an alert dialog. In this screen's menu, index 0 opens details, 1
        // starts caching and 2 removes the book.
        row(list, position).performLongClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(item);
    }

    @Test
    public void contextMenuShowsCachesAndRemovesTheBook() throws Exception {
        shelve(1003, 0);
        File dir = new File(BookCatalogHelper.getBookDir(1003));
        // A chapter file and a catalog row for 1003 are planted, so the test can check that
        // removal clears both.
        assertTrue(dir.mkdirs() && new File(dir, "1.txt").createNewFile());
        QuariRelApp.getInstance().getDatabase().execSQL("insert or replace into book_catalog(gid,seq) values(1003,1)");
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ListView list = shelf.findViewById(R.id.listBooks);

        menu(list, 0, 0);
        Intent info = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityBookInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(1003, info.getIntExtra("gid", 0));
        // Cleared, so the next started service is the one started by the cache item.
        shadowOf(shelf).clearStartedServices();
        menu(list, 0, 1);
        Intent cache = shadowOf(shelf).getNextStartedService();
        assertEquals(DownloadService.class.getName(), cache.getComponent().getClassName());
        assertEquals(1003, cache.getIntExtra("gid", 0));
        menu(list, 0, 2);
        // The removal toast shows at once, but the files are deleted later; the wait ends only
        // when the directory is gone and the empty-shelf tip shows.
        assertEquals("已将《星海归途》移出书架", ShadowToast.getTextOfLatestToast());
        TestServer.waitUntil(() -> !dir.exists()
                && shelf.findViewById(R.id.textEmptyListTip).getVisibility() == View.VISIBLE);
        // No catalog rows for the gid and no shelf rows at all remain.
        assertEquals(0, QuariRelApp.getInstance().getDatabase().rawQuery(
                "select * from book_catalog where gid=1003", null).getCount());
        assertEquals(0, QuariRelApp.getInstance().getDatabase().rawQuery(
                "select * from user_bookshelf", null).getCount());
    }
}
