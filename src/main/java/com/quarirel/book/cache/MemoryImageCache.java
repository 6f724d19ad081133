/*
 * Memory level of the image cache: an ImageCache adapter over an LruBitmapCache, which evicts the
 * least recently used bitmaps once their pixel bytes pass its limit.
 */
package com.quarirel.book.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 内存图像缓存
 */
@SuppressLint("NewApi")
public final class MemoryImageCache implements ImageCache {
    private LruCache<String, Bitmap> cache = new LruBitmapCache(this, 8388608);

    @Override
    public final Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        // android.util.LruCache throws NullPointerException on a null key or value.
        cache.put(url, bitmap);
    }
}
