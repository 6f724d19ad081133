package com.quarirel.book.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quarirel.book.cache.CompositeImageCache;
import com.quarirel.book.util.LogUtils;

import java.util.Map;

/**
 * Holds one Volley request queue and an ImageLoader that shares it and caches through
 * CompositeImageCache. init builds a new instance, and each later init call replaces it.
 * addRequest wraps a URL in a JsonRequest and queues it, so responses arrive at the listener as a
 * JSONObject.
 */
public final class RequestManager {
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private static RequestManager instance;
	private Context context;
	
	private RequestManager(Context context){
		// QuariRelApp passes its application context, which the queue keeps for its lifetime.
		this.context = context;
		requestQueue = Volley.newRequestQueue(this.context);
		imageLoader = new ImageLoader(requestQueue,CompositeImageCache.getInstance());
	}
	
	public static synchronized RequestManager getInstance(){
		return instance;
	}
	
	public final ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	public static void  init(Context context){
		// QuariRelApp.onCreate calls this first, and addRequest fails with a null pointer until it
		// has run.
		instance = new RequestManager(context);
	}
	
	public static void addRequest(String url, final Map params, Response.Listener listener, Response.ErrorListener errorListener){
		JsonRequest request = new JsonRequest(url, null, listener,
				errorListener);
		LogUtils.log();
		// The queue sends the request on its own threads; this call returns at once.
		instance.requestQueue.add(request);
		
	}
	
}
