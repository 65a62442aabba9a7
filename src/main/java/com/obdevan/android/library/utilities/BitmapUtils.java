/*
 * Loads, caches, measures and serializes Android bitmaps. getBitmap first asks an optional
 * ImageCacher's disk and memory caches. If that misses, it decodes the content URI through the
 * ContentResolver and shrinks the image so its longer side is at most DESIRED_SCALE_SIZE pixels.
 * createMemoryCache builds a kilobyte-weighted LruCache, which addBitmapToMemoryCache and
 * getBitmapFromMemoryCache fill and read. compressToByteArray lowers JPEG quality until the output
 * is under 1,000,000 bytes, getBase64Image wraps that output as a data URI, and getBytes and
 * getImage convert to and from PNG bytes.
 */
package com.obdevan.android.library.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.applidium.shutterbug.cache.LruCache;
import com.crashlytics.android.Crashlytics;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.cache.CacheHelper;
import com.obdevan.android.library.utilities.cache.ImageCacher;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Upper bound in pixels for the longer side of a bitmap decoded by getBitmap.
     */
    private final static int DESIRED_SCALE_SIZE = 1000;

    public static LruCache createMemoryCache() {

        // The heap limit is taken in kilobytes so the cache capacity and sizeOf use the same unit;
        // for example, a 256 MB heap gives 262144 KB and a cache of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {

                // Each entry is weighed by its pixel bytes in KB, so eviction follows memory use
                // rather than entry count.
                return bitmap.getByteCount() / 1024;

            }

        };

        return imageCache;

    }

    /**
     * A bitmap is stored only when the key is absent, so an existing entry for the key is kept
     * rather than replaced.
     */
    public static void addBitmapToMemoryCache(LruCache imageCache, String key, Bitmap bitmap) {

        final Bitmap cachedBitmap = getBitmapFromMemoryCache(imageCache, key);

        if (cachedBitmap == null) {

            imageCache.put(key, bitmap);

        }
    }

    public static Bitmap getBitmapFromMemoryCache(LruCache imageCache, String key) {

        return (Bitmap) imageCache.get(key);

    }

    public static Bitmap getBitmap(Context context, ImageCacher imageCacher, String imageUri) {

        Bitmap image = null;

        // With no ImageCacher, the caches are skipped and the image is always decoded from the
        // URI.
        if (imageCacher != null) {

            // check the disk and memory caches for the bitmap
            image = CacheHelper.getBitmapFromCache(imageCacher.getDiskCache(), imageCacher.getDiskCacheLock(), imageCacher.isStarting(), imageCacher.getMemoryCache(), imageUri);

        }

        if (image == null) {

            InputStream inputStream = null;

            // read image from sdcard
            try {

                Log.w(BitmapUtils.class.getSimpleName(), "reading Image from sdcard");

                final ContentResolver contentResolver = context.getContentResolver();

                // Persistable permission can only be requested from KitKat on; if it is refused,
                // the SecurityException is logged and the read is still attempted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    try {

                        contentResolver.takePersistableUriPermission(Uri.parse(imageUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } catch (SecurityException e) {

                        Crashlytics.log(0, BitmapUtils.class.getSimpleName(), e.getMessage());

                    }

                }

                inputStream = contentResolver.openInputStream(Uri.parse(imageUri));

                // decodeStream returns null for data it cannot decode, which leaves image null.
                final Bitmap fullBitmap = BitmapFactory.decodeStream(inputStream);

                if (fullBitmap != null) {

                    if (fullBitmap.getWidth() > DESIRED_SCALE_SIZE || fullBitmap.getHeight() > DESIRED_SCALE_SIZE) {

                        int desiredWidth;
                        int desiredHeight;

                        // The longer side becomes 1000 and the other side keeps the aspect ratio.
                        // For example, 4000x3000 gives a ratio of 0.75 and a result of 1000x750,
                        // while 2000x3000 gives 0.667 and 667x1000.
                        if (fullBitmap.getWidth() >= fullBitmap.getHeight()){

                            final double ratio = (double) fullBitmap.getHeight() / (double) fullBitmap.getWidth();

                            desiredWidth    = DESIRED_SCALE_SIZE;
                            desiredHeight   = (int) Math.round(desiredWidth * ratio);

                        } else {

                            final double ratio = (double) fullBitmap.getWidth() / (double) fullBitmap.getHeight();

                            desiredHeight   = DESIRED_SCALE_SIZE;
                            desiredWidth    = (int) Math.round(desiredHeight * ratio);

                        }

                        image = Bitmap.createScaledBitmap(fullBitmap, desiredWidth, desiredHeight, true);

                        // The full-size decode is released right after scaling, since only the
                        // scaled copy is returned.
                        fullBitmap.recycle();

                        System.gc();

                    } else {

                        image = fullBitmap;

                    }

                }

            } catch (FileNotFoundException e) {

                // A missing or unreadable URI is logged and produces null instead of an exception.
                Crashlytics.log(0, BitmapUtils.class.getSimpleName(), e.getMessage());

                image = null;

            } finally {

                // The stream is closed on every path, including a failed decode.
                if (inputStream != null) {

                    try {

                        inputStream.close();

                    } catch (IOException e) {

                        Crashlytics.log(0, BitmapUtils.class.getSimpleName(), e.getMessage());

                    }

                }

            }

        }

        return image;

    }

    /**
     * Reads the X and Y scale from the ImageView's matrix to get the drawable's on-screen size,
     * then assumes the image is centred to compute its offset. For example, a 200x100 drawable at
     * scale 2 in a 500x300 view gives 400x200, left 50 and top 50. A null view or drawable returns
     * an unset BitmapPositionInfo.
     */
    public static BitmapPositionInfo getBitmapPositionInsideImageView(ImageView imageView) {

        final BitmapPositionInfo bitmapInfo = new BitmapPositionInfo();

        if (imageView != null) {

            if (imageView.getDrawable() != null) {

                final float[] matrixValues = new float[9];
                imageView.getImageMatrix().getValues(matrixValues);

                final float scaleX = matrixValues[Matrix.MSCALE_X];
                final float scaleY = matrixValues[Matrix.MSCALE_Y];

                final Drawable drawable = imageView.getDrawable();
                final int origW         = drawable.getIntrinsicWidth();
                final int origH         = drawable.getIntrinsicHeight();

                final int actW          = Math.round(origW * scaleX);
                final int actH          = Math.round(origH * scaleY);

                bitmapInfo.setWidth(actW);
                bitmapInfo.setHeight(actH);

                final int imgViewW      = imageView.getWidth();
                final int imgViewH      = imageView.getHeight();

                final int top           = (imgViewH - actH) / 2;
                final int left          = (imgViewW - actW) / 2;

                bitmapInfo.setLeft(left);
                bitmapInfo.setTop(top);

            }

        }

        return bitmapInfo;

    }

    /**
     * Returns null for a null image. Otherwise it encodes the image as JPEG and, if the result is
     * 1,000,000 bytes or more, calls itself with the quality 10 lower, for example 80, then 70,
     * then 60.
     */
    public static byte[] compressToByteArray(Bitmap image, int quality) {

        ByteArrayOutputStream byteArrayOutputStream = null;

        if (image != null)
        {

            byteArrayOutputStream = new ByteArrayOutputStream();

            try
            {

                image.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);

            }
            finally
            {

                try
                {

                    byteArrayOutputStream.close();

                }
                catch (IOException e)
                {

                    throw new ObdeVanException(String.format("Error trying to close ByteArrayOutputStream: %s", e.getMessage()));

                }

            }

        }

        if (byteArrayOutputStream == null)
        {
            return null;
        }

        // The size check and the returned array both come from the buffer filled by the compress
        // call above.
        return byteArrayOutputStream.toByteArray().length < 1000000 ? byteArrayOutputStream.toByteArray() : compressToByteArray(image, quality - 10);

    }

    /**
     * Uses compressToByteArray starting at quality 80, so the payload stays under the
     * one-million-byte limit.
     */
    public static String getBase64Image(Bitmap image) {

        // Compress and get the byte[] data
        final byte[] imageAsBytes   = compressToByteArray(image, 80);

        if (imageAsBytes == null) {
            return null;
        }

        // Encode to base 64
        final String encodedImage   = String.format("data:image/jpeg;base64,%s", Base64.encodeToString(imageAsBytes, Base64.NO_CLOSE | Base64.NO_PADDING | Base64.NO_WRAP));

        return encodedImage;

    }

    public static byte[] getBytes(Bitmap bitmap) {

        // This sets the alpha flag on the caller's bitmap itself, so the PNG encoding keeps a
        // transparency channel.
        bitmap.setHasAlpha(true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();

    }

    /**
     * The whole array is decoded; the result is null if the bytes are not a supported image
     * format.
     */
    public static Bitmap getImage(byte[] image) {

        return BitmapFactory.decodeByteArray(image, 0, image.length);

    }

}
