/*
 * Checks the app at start: the application class, the shelf and book city tabs with the screens
 * they open, that the book city tab is current, and that the disk cover cache stores and returns a
 * bitmap when external storage is unavailable.
 */
package com.quarirel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TabHost;

import com.quarirel.book.activity.ActivityBookCity;
import com.quarirel.book.activity.ActivityBookShelf;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.cache.DiskImageCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs before any screen is built, so that the screens' requests reach the server through
        // the proxy settings.
        TestServer.start();
    }

    @Test
    public void startsOnTheBookCityTabWhenTheShelfIsEmpty() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuariRelApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        // Each tab, looked up by its tag, is checked by the class that its content intent starts.
        assertEquals(ActivityBookShelf.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("book_shelf"))
                .getContentAsIntent().getComponent().getClassName());
        assertNotNull(shadowOf(tabs).getSpecByTag("book_ranks"));
        assertEquals(ActivityBookCity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("book_ranks"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals("book_ranks", tabs.getCurrentTabTag());
    }

    @Test
    public void coversAreCachedWithoutExternalStorage() {
        // An unknown storage state leaves the cache without external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        DiskImageCache covers = new DiskImageCache();
        covers.putBitmap("http://books.invalid/api/bookapp/img/1001.png", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        // Getting the bitmap back shows that the put stored it.
        assertNotNull(covers.getBitmap("http://books.invalid/api/bookapp/img/1001.png"));
    }
}
