/*
 * Drives the catalog screen, opening it as a user does, from a book's info screen. The first test
 * lists a book that is not on the shelf, taps a chapter to open the reader, and checks that a
 * visit's worker thread ends when its screen is destroyed. The second test puts a book on the
 * shelf, so its catalog is stored, then checks that a later visit reads the stored copy with
 * cached chapters and the bookmark marked, and that a failed insert leaves no transaction open.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.view.BookCatalogHelper;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookCatalogTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Opens the book's info screen, waits for its details, then opens the catalog from its "查看目录" link. */
    private static ActivityBookInfo info(int gid) throws InterruptedException {
        ActivityBookInfo info = BookInfoTest.open(gid);
        // The name stays null until the details arrive from the server on a worker thread.
        TestServer.waitUntil(() -> info.book.name != null);
        return info;
    }

    private static ActivityBookCatalog catalog(ActivityBookInfo info) {
        info.findViewById(R.id.textReadCatalog).performClick();
        // The catalog screen is built from the intent the link started, since Robolectric does not
        // start it by itself.
        return Robolectric.buildActivity(ActivityBookCatalog.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    private static TextView row(ListView list, int position, int id) {
        // Builds a fresh row for the position instead of reading one on screen, so it works before
        // the list is laid out.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void listsABookOffTheShelfFromTheServerAndATapOpensTheReaderAtThatChapter() throws Exception {
        ActivityBookCatalog catalog = catalog(info(1002));
        ListView list = catalog.findViewById(R.id.listBookChapters);
        // The server's catalog for book 1002 has three chapters.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("长街灯火", ((TextView) catalog.findViewById(R.id.textHeader)).getText().toString());
        assertTrue(row(list, 1, R.id.textChapterName).getText().toString().startsWith("第二章"));
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
        assertEquals(1002, read.getIntExtra("gid", 0));
        // Position 1 is the second chapter: its nid is 1002002 and its one-based sequence is 2.
        assertEquals(1002002, read.getIntExtra("nid", 0));
        assertEquals(2, read.getIntExtra("sequence", 0));
        // Opening the reader also finishes the catalog.
        assertTrue(catalog.isFinishing());

        // each visit's worker thread ends with its screen
        long workers = BookInfoTest.threads("bookcatalog");
        ActivityBookInfo info = info(1002);
        info.findViewById(R.id.textReadCatalog).performClick();
        Robolectric.buildActivity(ActivityBookCatalog.class, shadowOf(info).getNextStartedActivity()).setup().destroy();
        // The screen is destroyed at once, and its thread must still end; the count is polled
        // because the thread ends on its own time.
        TestServer.waitUntil(() -> BookInfoTest.threads("bookcatalog") == workers);
    }

    @Test
    public void aShelfBookLoadsFromTheNetworkOnceThenFromTheDatabaseMarkingCachedChaptersAndTheBookmark() throws Exception {
        ActivityBookInfo info = info(1003);
        // Puts book 1003 on the shelf before its catalog is first loaded, so that this first
        // network load is stored in the database.
        info.findViewById(R.id.btnAddToBookList).performClick();
        BookInfo book = QuariRelApp.getInstance().getBookShelf().findBook(1003);
        ListView list = catalog(info).findViewById(R.id.listBookChapters);
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        // The database now holds all three chapters.
        assertEquals(3, BookCatalogHelper.loadCatalog(1003).size());

        // The download service marks a chapter cached, the reader leaves a bookmark; another book's
        // catalog (an unknown one, which fails) takes the memory copy's place.
        CatalogManager.getInstance().markChapterCached(1003, 3);
        book.bookmark = 2;
        ActivityBookCatalog unknown = Robolectric.buildActivity(ActivityBookCatalog.class,
                new Intent().putExtra("gid", 9999)).setup().get();
        View fail = unknown.findViewById(R.id.activity_book_catalog_loading_fail);
        // Waiting for the failure view makes sure this load has finished before book 1003's
        // catalog is opened again.
        TestServer.waitUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.listBookChapters).getVisibility());

        ListView stored = catalog(info).findViewById(R.id.listBookChapters);
        // There is no wait here: three rows right after setup show the catalog came from the
        // database, not the network.
        assertEquals(3, stored.getAdapter().getCount());
        // Row index is the sequence minus one, so chapter 3, marked cached, shows the cache text
        // and chapter 1 does not.
        assertEquals(View.GONE, row(stored, 0, R.id.view_chapter_item_text_cache).getVisibility());
        assertEquals(View.VISIBLE, row(stored, 2, R.id.view_chapter_item_text_cache).getVisibility());
        // The bookmarked chapter 2 is drawn red, and other chapters gray.
        assertEquals(Color.RED, row(stored, 1, R.id.textChapterName).getCurrentTextColor());
        assertEquals(Color.GRAY, row(stored, 0, R.id.textChapterName).getCurrentTextColor());

        // a chapter without a title fails its insert and leaves no transaction open
        assertThrows(IllegalArgumentException.class,
                () -> BookCatalogHelper.saveCatalog(Collections.singletonList(new BookCatalogItem()), true));
        // The failed insert must have ended its transaction.
        assertFalse(QuariRelApp.getInstance().getDatabase().inTransaction());
    }
}
