// Stand-in for the online-parameters SDK (the SDK and its server can't be had here): the parameters
// come from search_config.properties beside this file.
package com.online.config;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public final class SearchConfig {
	private static final Properties params = new Properties();

	public static void init() {
		try (InputStream in = SearchConfig.class.getResourceAsStream("search_config.properties")) {
			params.load(new java.io.InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A key that the parameters lack gives "". */
	public static String getString(Context context, String key) {
		return params.getProperty(key, "");
	}
}
