package com.quarirel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.quarirel.book.activity.ActivityBookCity;
import com.quarirel.book.activity.ActivityBookShelf;
import com.quarirel.book.application.QuariRelApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void startsOnTheBookCityTabWhenTheShelfIsEmpty() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuariRelApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        assertEquals(ActivityBookShelf.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("book_shelf"))
                .getContentAsIntent().getComponent().getClassName());
        assertNotNull(shadowOf(tabs).getSpecByTag("book_ranks"));
        assertEquals(ActivityBookCity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("book_ranks"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals("book_ranks", tabs.getCurrentTabTag());
    }
}
