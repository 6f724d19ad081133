/*
 * LRU map from URL to bitmap that weighs each entry by its pixel bytes against a fixed total of
 * 8388608 bytes.
 */
package com.quarirel.book.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

final class LruBitmapCache extends LruCache<String, Bitmap> {
    LruBitmapCache(MemoryImageCache owner, int maxSize) {
        super(8388608);
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
