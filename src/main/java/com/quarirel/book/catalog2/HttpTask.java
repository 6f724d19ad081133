/*
 * Performs a blocking HTTP GET through the client from HttpClientProvider, reads the body into a
 * string and hands it to the parser from BaseLoader. Any Exception, including one thrown inside
 * parse, yields the parser's defaultValue. RankBookLoader runs it on its own thread.
 */
package com.quarirel.book.catalog2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import com.quarirel.book.network.HttpClientProvider;

public final class HttpTask extends BaseLoader {

	public HttpTask(ResponseParser parser) {
		super(parser);
	}

	public final Object fetch(String url) {
		Object obj;
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpResponse = HttpClientProvider.getHttpClient().execute(
					httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream in = httpEntity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = "";
			StringBuffer contentStrBuf = new StringBuffer();
			try {
				// readLine drops line breaks, so a two-line body of {"a":1, and "b":2} arrives as
				// {"a":1,"b":2}, still valid JSON.
				while ((strLine = br.readLine()) != null) {
					contentStrBuf.append(strLine);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A body cut short is not parsed; the parser's default value is returned.
				throw e;
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError is swallowed here, so whatever was buffered before it is
				// still parsed.
				e.printStackTrace();
			} finally {
				br.close();
			}
			String resultString = contentStrBuf.toString();
			obj = parser.parse(resultString);
		} catch (Exception e) {
			obj = parser.defaultValue();
		}
		return obj;
	}
}
