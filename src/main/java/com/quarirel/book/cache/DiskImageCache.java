/*
 * Disk level of the image cache. Each bitmap is stored as one JPEG file in a volley folder, named
 * by FileUtils.digest of the URL plus ".cover", and is decoded with BitmapFactory on read. Errors
 * are printed and never reach the caller: a failed read returns null, and a failed write leaves no
 * file or an empty one.
 */
package com.quarirel.book.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 磁盘图像缓存
 */
public final class DiskImageCache implements ImageCache {
    private static int BUFFER_SIZE = 8192;
    private static Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Quality 100 is the top of the 0 to 100 JPEG scale, but JPEG stores no alpha channel, so
     * transparency is lost between a write and a later read.
     */
    private static int QUALITY = 100;
    private String COVER_SUFFIX = ".cover";
    private String cacheDir;
    private String externalDir;

    public DiskImageCache() {
        // Files live under the app's external files directory, or its cache directory while no
        // external storage is available, and the volley subfolder is created when missing.
        File externalFilesDir = QuariRelApp.getInstance().getAppContext().getExternalFilesDir(null);
        String externalProvidedDir = (externalFilesDir != null ? externalFilesDir
                : QuariRelApp.getInstance().getAppContext().getCacheDir()).getAbsolutePath();

        this.externalDir = externalProvidedDir;
        // The trailing "/" lets getBitmap and putBitmap append the file name directly.
        this.cacheDir = externalProvidedDir + "/volley/";

        File dir = new File(this.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public final Bitmap getBitmap(String requestURL) {
        // putBitmap builds the same path, so a write and a later read with the same URL meet at
        // one file.
        String path = this.cacheDir + FileUtils.digest(requestURL) + this.COVER_SUFFIX;

        Bitmap bitmap = null;
        try {
            byte[] raw = FileUtils.readBytes(path);
            // A read that throws or returns no bytes gives null, and so does an OutOfMemoryError
            // while decoding.
            if (raw != null && raw.length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        } catch (OutOfMemoryError e4) {
            e4.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public final void putBitmap(String requestURL, Bitmap bitmap) {
        String path = this.cacheDir + FileUtils.digest(requestURL) + this.COVER_SUFFIX;
        OutputStream out = null;

        try {
            // The file is created before compressing, so a null bitmap throws inside the try and
            // leaves an empty file, which getBitmap treats as a miss.
            out = new BufferedOutputStream(new FileOutputStream(path), BUFFER_SIZE);
            bitmap.compress(COMPRESS_FORMAT, QUALITY, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Closing in finally flushes the buffered bytes, and a failure to close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
