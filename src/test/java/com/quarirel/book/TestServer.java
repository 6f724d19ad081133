package com.quarirel.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.quarirel.bookserver.BookServer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * The tests' one book server: started once, with the JVM's HTTP proxy pointed at it so that the
 * app's requests to any host reach it.
 */
public final class TestServer {
    private static BookServer server;

    public static synchronized BookServer start() throws Exception {
        if (server == null) {
            server = BookServer.start();
        }
        // Each Robolectric sandbox loads its own copy of this class, and so has its own server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.clearProperty("http.nonProxyHosts");
        return server;
    }

    /**
     * Runs the main looper until the condition holds (the app's worker threads post back to it) and
     * no loading dialog is left to close from another thread; fails after 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        BooleanSupplier settled = () -> condition.getAsBoolean() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
        long deadline = System.currentTimeMillis() + 10000;
        while (!settled.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", settled.getAsBoolean());
    }
}
