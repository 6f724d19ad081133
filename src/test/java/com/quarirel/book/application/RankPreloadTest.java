/*
 * Checks that the app, once created, loads a 20-book ranking from the test server into the static
 * QuariRelApp.rankBooks, with the first entry's name and author as served.
 */
package com.quarirel.book.application;

import static org.junit.Assert.assertEquals;

import com.quarirel.book.TestServer;
import com.quarirel.book.model.BookSummary;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankPreloadTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void theAppPreloadsTheHotRankingFromTheServer() throws Exception {
        QuariRelApp app = QuariRelApp.getInstance();
        // The load runs in the background, so the test polls rankLoaded before it reads the list.
        TestServer.waitUntil(() -> app.rankLoaded);
        assertEquals(20, QuariRelApp.rankBooks.size());
        BookSummary first = QuariRelApp.rankBooks.get(0);
        assertEquals("荒原十二城", first.getName());
        assertEquals("陆沉", first.getAuthor());
    }
}
