package com.quarirel.book.network;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HttpClient that HttpTask's worker threads share. It follows the JVM's proxy settings;
 * release closes it, and the next call builds a new one.
 */
public final class HttpClientProvider {
	private static CloseableHttpClient client;

	/**
	 * Synchronized, so concurrent first calls still build only one client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			// Only the http scheme is registered with the connection pool.
			Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			// useSystemProperties makes requests follow http.proxyHost and http.proxyPort, which
			// TestServer points at its server.
			client = HttpClients.custom().useSystemProperties()
					.setConnectionManager(new PoolingHttpClientConnectionManager(sockets)).build();
		}
		return client;
	}

	public static synchronized void release() {
		if (client != null) {
			try {
				client.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			// Cleared even when close fails, so the next getHttpClient builds a fresh client.
			client = null;
		}
	}
}
