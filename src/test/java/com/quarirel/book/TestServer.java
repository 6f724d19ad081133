package com.quarirel.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;
import com.quarirel.bookserver.BookServer;

import java.net.URL;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests' one book server: started once, with the JVM's HTTP proxy pointed at it so that the
 * app's requests to any host reach it.
 */
public final class TestServer {
    private static BookServer server;

    public static synchronized BookServer start() throws Exception {
        if (server == null) {
            // Started once per copy of this class; later calls reuse it.
            server = BookServer.start();
        }
        // Each Robolectric sandbox loads its own copy of this class, and so has its own server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Set on every call, so start restores the port after a test changes it, as BookCityTest
        // does.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Cleared so that a value left behind cannot exempt any host from the proxy.
        System.clearProperty("http.nonProxyHosts");
        return server;
    }

    /** Caches a book's cover.m details as its details screen does, for addBook or the reader to find. */
    public static BookInfo cacheBook(int gid) throws Exception {
        BookInfo book = new BookInfo();
        // A .invalid host never resolves, so this request reaches the server only through the
        // proxy.
        book.parseJson(new JSONObject(new String(new URL("http://books.invalid/api/bookapp/cover.m?gid=" + gid)
                .openStream().readAllBytes(), "UTF-8")));
        QuariRelApp.getInstance().bookshelfCache.putBook(book);
        return book;
    }

    /**
     * Runs the main looper until the condition holds (the app's worker threads post back to it) and
     * no loading dialog is left to close from another thread; fails after 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        BooleanSupplier settled = () -> condition.getAsBoolean() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
        // The deadline is 10 s from now; each pass runs the looper and then sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!settled.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes.
        assertTrue("timed out", settled.getAsBoolean());
    }
}
