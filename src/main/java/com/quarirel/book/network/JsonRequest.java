/*
 * Volley GET request that decodes the body with the charset named in the response headers and
 * parses it into a JSONObject. Parsing runs on Volley's worker thread; a bad charset or invalid
 * JSON becomes a ParseError sent to the error listener. On success the cache entry is built from
 * the response headers, and the JSONObject is handed to the listener.
 */
package com.quarirel.book.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequest extends Request{

	
	private Response.Listener listener;
	private Map params;
	
	public JsonRequest( String url, Map params,Response.Listener listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.params = params;
	}
	
	
	@Override
	protected final void deliverResponse(Object object) {
		// The cast holds because parseNetworkResponse only builds successful responses from a
		// JSONObject.
		JSONObject response = (JSONObject) object;
		listener.onResponse(response);
	}

	@Override
	protected final Map getParams() {
		return params;
	};
	
	@Override
	protected final Response parseNetworkResponse(NetworkResponse response) {
		Response rp;
        try {
        	// parseCharset uses the Content-Type charset, falling back to Volley's default when
        	// none is given.
        	String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
        	JSONObject json = new JSONObject(jsonString);
			rp = Response.success(json,
    				HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			rp = Response.error(new ParseError(e));
		} catch (JSONException e) {
			rp = Response.error(new ParseError(e));
		}
		return rp;
	};
}
