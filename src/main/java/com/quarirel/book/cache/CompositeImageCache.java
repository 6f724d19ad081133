/*
 * Two-level bitmap cache for Volley's ImageLoader. A read tries the memory level first, then the
 * disk level, and copies any disk hit into memory. A write goes to both levels. Both levels use
 * the request URL as the key, with its first "#W0#H0" removed.
 */
package com.quarirel.book.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 内存与磁盘两级图像缓存
 */
public final class CompositeImageCache implements ImageCache {
    private ImageCache memoryCache;
    private ImageCache diskCache;

    /**
     * Creates the memory level and the disk level; the disk level is backed by external files
     * storage, or by the cache directory without it.
     */
    CompositeImageCache() {
        this.memoryCache = new MemoryImageCache();
        this.diskCache = new DiskImageCache();
    }

    /**
     * The instance is built in InstanceHolder's static initializer, so it already exists on the
     * first call.
     */
    public static CompositeImageCache getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final Bitmap getBitmap(String requestURL) {
        Bitmap bitmap = null;

        // A null or empty URL is a miss here and is ignored by putBitmap.
        if (!TextUtils.isEmpty(requestURL)) {
            // Only the first occurrence is removed, so "u#W0#H0" and "u" share one entry.
            String url = requestURL.replaceFirst("#W0#H0", "");

            if (this.memoryCache != null) {
                bitmap = this.memoryCache.getBitmap(url);
            }

            if (bitmap == null && this.diskCache != null) {
                bitmap = this.diskCache.getBitmap(url);

                // Copying the disk hit into memory lets the next read skip the file.
                if (bitmap != null && this.memoryCache != null) {
                    this.memoryCache.putBitmap(url, bitmap);
                }
            }
        }

        return bitmap;
    }

    @Override
    public final void putBitmap(String requestURL, Bitmap bitmap) {
        if (!TextUtils.isEmpty(requestURL)) {
            String url = requestURL.replaceFirst("#W0#H0", "");
            if (this.memoryCache != null) {
                this.memoryCache.putBitmap(url, bitmap);
            }
            if (this.diskCache != null) {
                this.diskCache.putBitmap(url, bitmap);
            }
        }
    }

}
