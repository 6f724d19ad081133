package com.quarirel.book;

import com.quarirel.bookserver.BookServer;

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
}
