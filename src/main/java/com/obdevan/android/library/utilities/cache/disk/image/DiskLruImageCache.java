/*
 * Stores bitmaps as compressed files, one per key, in a folder under the app's cache directory and
 * reads them back. When the folder exceeds its byte limit, the least recently used files are
 * deleted. put writes through a temporary file and then trims, while getBitmap decodes a file and
 * touches its modification time, which is the recency that trimming sorts on. Both are
 * synchronized on the instance, so writes, reads and trims never overlap within one cache object.
 */
package com.obdevan.android.library.utilities.cache.disk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disk cache of bitmaps: one compressed file per key in a folder of the app's cache directory.
 * When the folder grows past its size, the least recently used files are deleted. Keys must be
 * usable as file names (CacheHelper cleans them).
 */
public class DiskLruImageCache {

    private static final String TAG = "DiskLruImageCache";

    private final File directory;
    /**
     * Byte limit on the sum of all file lengths in the folder, checked after each successful
     * write.
     */
    private final long maxSize;
    private final Bitmap.CompressFormat compressFormat;
    private final int compressQuality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        this.directory = new File(context.getCacheDir(), uniqueName);
        this.maxSize = diskCacheSize;
        this.compressFormat = compressFormat;
        this.compressQuality = quality;
        // A failed mkdirs is only logged; later writes then fail inside put, where the IOException
        // is caught and logged.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e(TAG, "Could not create " + directory);
        }
    }

    public synchronized void put(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = getFile(key);
        // Writing to a temporary file and renaming it afterwards means a file under the key only
        // ever holds a complete image.
        File temp = new File(directory, key + ".tmp");
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(temp));
            boolean written = bitmap.compress(compressFormat, compressQuality, out);
            out.close();
            // Nulling the stream marks it closed, so the finally block closes it only when
            // compress or close threw.
            out = null;
            // A failed compress or rename discards the temporary file and leaves any older entry
            // under the key as it was.
            if (written && temp.renameTo(file)) {
                trimToSize();
            } else {
                temp.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + key + ": " + e);
            temp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized Bitmap getBitmap(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // A file that cannot be decoded is deleted so it is not tried again.
        if (bitmap == null) {
            file.delete();
            return null;
        }
        // Marks the entry as recently used.
        file.setLastModified(System.currentTimeMillis());
        return bitmap;
    }

    private File getFile(String key) {
        return new File(directory, key);
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        // Oldest modification time first, so entries not read or written for longest go first.
        // Example: limit 1000 with files of 600 (older) and 500 bytes gives a total of 1100; the
        // 600-byte file is deleted and 500 remain.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (size <= maxSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                // Only a successful delete lowers the running total, so an undeletable file makes
                // the loop go on to newer ones.
                size -= length;
            }
        }
    }
}
