/*
 * Extends the base downloader so that every bitmap it downloads is converted to a rounded-corner
 * bitmap through the afterDownload hook. It also supplies default user and group avatars, decoded
 * from drawable resources and rounded in the same way. All rounding goes through
 * UIUtils.getRoundedCornerBitmap at the bitmap's own width and height.
 */
package com.obdevan.android.library.utilities.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;

import com.obdevan.android.library.R;
import com.obdevan.android.library.utilities.UIUtils;

public class AvatarDownloader extends ImageDownloader{

    public static Bitmap getDefaultGroupAvatar(Context context)
    {
        Bitmap bitmap = UIUtils.getBitmapFromDrawableResource(context, R.drawable.avatar_group);
        Bitmap roundedBitmap = UIUtils.getRoundedCornerBitmap(context, bitmap,
                bitmap.getWidth(), bitmap.getHeight(), false, false, false, false);
        // The decoded resource bitmap is recycled once the rounded copy exists, so only
        // roundedBitmap may be used after this point.
        bitmap.recycle();

        return roundedBitmap;
    }

    public static Bitmap getDefaultAvatar(Context context)
    {
        Bitmap bitmap = UIUtils.getBitmapFromDrawableResource(context,
                R.drawable.user_default_avatar);

        Bitmap roundedBitmap = UIUtils.getRoundedCornerBitmap(context, bitmap,
                bitmap.getWidth(), bitmap.getHeight(), false, false, false, false);
        bitmap.recycle();

        return roundedBitmap;
    }

    /**
     * Unlike the default-avatar methods, the input bitmap is not recycled here; the caller still
     * owns it.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap)
    {
        Bitmap roundedBitmap = UIUtils.getRoundedCornerBitmap(context, bitmap,
                bitmap.getWidth(), bitmap.getHeight(), false, false, false, false);

        return roundedBitmap;
    }

    /**
     * Runs for each non-null bitmap from either downloadImage overload, before the listener is
     * called.
     */
    @Override
    protected Bitmap afterDownload(Context context, Bitmap bitmap)
    {
        return getRoundedCornerBitmap(context, bitmap);
    }
}
