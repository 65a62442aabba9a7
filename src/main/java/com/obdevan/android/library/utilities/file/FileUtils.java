/*
 * Works out the name, size and MIME type of a Uri and turns it into a File that can be read
 * directly. Each method checks the scheme first. Content Uris are asked of the ContentResolver
 * through OpenableColumns queries, and file Uris go straight to their path. When neither gives an
 * answer, the code falls back to the Uri's last path segment or to reading the whole stream.
 * getMimeType and getFile both rely on getFileName. Lookup failures are logged and become null or
 * 0, while getFile throws IOException instead.
 */
package com.obdevan.android.library.utilities.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Name, size, type and a readable file for a picked Uri, whether it is a content Uri from a
 * document provider or a plain file Uri.
 */
public class FileUtils {

    /**
     * Subfolder of the cache directory that holds the copies made by getFile; a later copy with
     * the same file name replaces an earlier one.
     */
    private static final String UPLOADS_DIRECTORY = "uploads";

    /**
     * The provider's type for content Uris, else the type of the file name's extension; null when
     * neither is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // Only content Uris carry a provider-declared type; every other scheme goes straight to
        // the extension lookup.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            // getFileExtensionFromUrl returns an empty string for names it will not parse, so the
            // manual split below is the second attempt.
            String extension = MimeTypeMap.getFileExtensionFromUrl(getFileName(context, uri));
            if (TextUtils.isEmpty(extension)) {
                String name = getFileName(context, uri);
                // Takes the text after the last dot, so "My Report.PDF" gives "PDF". A null name
                // or one without a dot gives null, and "archive." gives "", which skips the
                // lookup.
                int dot = name != null ? name.lastIndexOf('.') : -1;
                extension = dot >= 0 ? name.substring(dot + 1) : null;
            }
            if (!TextUtils.isEmpty(extension)) {
                // Lowercasing with Locale.ROOT makes "PDF" become "pdf" whatever the device
                // language is.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
            }
        }
        return mimeType;
    }

    /**
     * The display name the provider gives, else the last path segment of the Uri.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // The projection asks only for the display name column.
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex gives -1 when the provider lacks the column, so the name
                    // stays null and the path segment is used instead.
                    if (index >= 0) {
                        fileName = cursor.getString(index);
                    }
                }
            } catch (Exception ex) {
                // A failed query is only logged, and the method falls through to the path-segment
                // fallback below.
                Log.e("FileUtils.getFileName", ex.toString());
            } finally {
                if (cursor != null) {
                    // The cursor is closed on every path, including after an exception.
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

    /**
     * Size in bytes: the provider's size, the file's length, or failing both the bytes read from
     * the stream; 0 when the Uri cannot be read.
     */
    public static long getFileSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // A null SIZE means the provider does not know the size, so the method falls
                    // through to counting bytes from the stream.
                    if (index >= 0 && !cursor.isNull(index)) {
                        return cursor.getLong(index);
                    }
                }
            } catch (Exception ex) {
                Log.e("FileUtils.getFileSize", ex.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            // File.length() gives 0 for a path that does not exist.
            return new File(uri.getPath()).length();
        }

        // Reached for content Uris without a usable size and for schemes other than file; the
        // whole stream is read, so the cost grows with the size.
        long size = 0;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                byte[] buffer = new byte[8192];
                int read;
                // Adds each chunk as it is read; a 20000-byte stream gives 8192 + 8192 + 3616.
                while ((read = inputStream.read(buffer)) != -1) {
                    size += read;
                }
            }
        } catch (IOException ex) {
            // On a read error the bytes counted so far are returned; if the stream cannot even be
            // opened, the result is 0.
            Log.e("FileUtils.getFileSize", ex.toString());
        } finally {
            closeQuietly(inputStream);
        }
        return size;
    }

    /**
     * A file Uri gives its own file; any other Uri is copied into the cache directory under its
     * file name, so the upload can read it as a File.
     */
    public static File getFile(Context context, Uri uri) throws IOException {
        // A file Uri is returned as it is, with no copy; the file may not exist.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }

        File directory = new File(context.getCacheDir(), UPLOADS_DIRECTORY);
        if (!directory.exists() && !directory.mkdirs()) {
            // Thrown only when the folder is missing and mkdirs fails.
            throw new IOException("Could not create " + directory);
        }
        String fileName = getFileName(context, uri);
        if (TextUtils.isEmpty(fileName)) {
            // Fallback name used when neither the provider nor the path gives one.
            fileName = "upload";
        }
        // getName keeps only the last part of the name, so "a/b.jpg" and "../b.jpg" both become
        // "b.jpg" inside the uploads folder.
        File file = new File(directory, new File(fileName).getName());

        // The input is opened before the output file is created, so a Uri that cannot be opened
        // leaves no empty file behind.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("Could not open " + uri);
        }
        OutputStream outputStream = null;
        try {
            // FileOutputStream truncates any earlier copy with the same name.
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when copying fails, but a partly written file is left
            // in place.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return file;
    }

    /**
     * Close failures are logged, not thrown, so a close inside a finally block cannot hide an
     * exception from the copy; a null argument is ignored.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                Log.e("FileUtils.closeQuietly", ex.toString());
            }
        }
    }
}
