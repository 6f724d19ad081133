package com.quarirel.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarirel.bookserver.BookServer;

import java.util.function.BooleanSupplier;

/**
 * The tests' one book server: started once, with the JVM's HTTP proxy pointed at it so that the
 * app's requests to any host reach it.
 */
public final class TestServer {
    private static BookServer server;

    public static synchronized BookServer start() throws Exception {
        if (server == null) {
            server = BookServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.clearProperty("http.nonProxyHosts");
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's worker threads post back to it); fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
