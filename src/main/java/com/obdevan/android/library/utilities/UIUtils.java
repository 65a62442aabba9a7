/*
 * Static view helpers for Android screens: action bar set-up, sizing a list view to its full
 * content, finding descendant views by type, turning drawable resources into bitmaps, masking
 * bitmaps to rounded shapes, filling avatar image views and measuring text. The methods share no
 * state except the avatar image view's tag. populateAvatarImageView sets that tag to the requested
 * URL so its download callbacks can tell whether the view still wants that image.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.utilities.imagedownload.AvatarDownloader;
import com.obdevan.android.library.utilities.imagedownload.ImageDownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * View helpers shared by the screens: action bar set-up, list heights, avatars and bitmaps.
 */
public class UIUtils {

    /**
     * Avatar URLs ending in this file name point at the server's default image, so
     * populateAvatarImageView shows the local default instead of downloading it.
     */
    private static final String DEFAULT_AVATAR_FILE = "user_avatar_default.png";

    public static void configureActionBar(AppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar is null when the activity's theme has no action bar; the method then
        // does nothing.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Sizes a list view (usually inside a scroll view) so that all its rows show without scrolling:
     * each row is measured at the given width and the heights and dividers are summed.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int width) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // A positive width measures rows exactly at that width, so wrapped text gets its real
        // height; zero or less lets rows take whatever width they want.
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row is passed back as the convert view, so an adapter that recycles
            // views measures all rows with one view instead of inflating one per row.
            row = adapter.getView(i, row, listView);
            // Rows inflated without a parent have no layout params. Match-parent width and
            // wrap-content height mimic a row placed in the list.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Height is unspecified so each row reports its full natural height.
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += row.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one, clamped to zero for an empty
        // adapter. Example: three rows of 40 px, 2 px dividers and 8 px top and bottom padding
        // give 120 + 4 + 16 = 140.
        int height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
        // Asks for a new layout pass so the parent picks up the new height.
        listView.requestLayout();
    }

    /**
     * All descendants of the group (at any depth) that are instances of the given class.
     */
    public static <V extends View> List<V> findChildrenByClass(ViewGroup parent, Class<V> clazz) {
        // Results come in depth-first order: a child is added before its own descendants.
        List<V> found = new ArrayList<V>();
        collectChildren(parent, clazz, found);
        return found;
    }

    private static <V extends View> void collectChildren(ViewGroup parent, Class<V> clazz, List<V> found) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A matching ViewGroup is both added and searched further, so matches can be nested
            // inside each other.
            if (clazz.isInstance(child)) {
                found.add(clazz.cast(child));
            }
            if (child instanceof ViewGroup) {
                collectChildren((ViewGroup) child, clazz, found);
            }
        }
    }

    public static Bitmap getBitmapFromDrawableResource(Context context, int drawableResourceId) {
        // decodeResource returns null for drawables that are not bitmap files, such as vector or
        // shape XML; those are drawn onto a new bitmap instead.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = context.getResources().getDrawable(drawableResourceId, context.getTheme());
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is at least one pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the input to w x h and rounds its corners with a radius of half the shorter side, so a
     * square image becomes a circle. A corner whose flag is true stays square.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int w, int h,
                                                boolean squareTL, boolean squareTR,
                                                boolean squareBL, boolean squareBR) {
        // The image is drawn in two passes: first a white mask, then the input with SRC_IN, which
        // keeps the input's pixels only where the mask is opaque.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        // Half the shorter side: for 100 x 60 the radius is 30, which turns the two short ends
        // into semicircles.
        final float roundPx = Math.min(w, h) / 2f;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so everything outside the mask stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Each flag fills one quarter of the mask with a plain rectangle, covering the rounded
        // corner there with a square one.
        if (squareTL) {
            canvas.drawRect(0, 0, w / 2f, h / 2f, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2f, 0, w, h / 2f, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, h / 2f, w / 2f, h, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2f, h / 2f, w, h, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Scales the whole input into w x h; the aspect ratio is not kept.
        canvas.drawBitmap(input, new Rect(0, 0, input.getWidth(), input.getHeight()), rect, paint);

        return output;
    }

    /**
     * Shows the default avatar, or, when downloads are allowed and a real avatar url is given,
     * downloads it (rounded) with the progress bar showing meanwhile.
     */
    public static void populateAvatarImageView(final Context context, final ImageView imageView,
                                               final ProgressBar progressBar, boolean allowDownload,
                                               String avatarUrl) {
        // Downloads turned off, an empty URL or the server default image all show the local
        // default at once. Clearing the tag makes an earlier download still running for this view
        // ignore its result.
        if (!allowDownload || TextUtils.isEmpty(avatarUrl) || avatarUrl.endsWith(DEFAULT_AVATAR_FILE)) {
            imageView.setImageBitmap(AvatarDownloader.getDefaultAvatar(context));
            imageView.setTag(null);
            imageView.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the view's space in the layout while the progress bar
        // shows.
        imageView.setVisibility(View.INVISIBLE);
        // The tag records which URL the view now waits for; both callbacks compare against it
        // before touching the view.
        imageView.setTag(avatarUrl);

        final String requestedUrl = avatarUrl;
        new AvatarDownloader().downloadImage(context, avatarUrl, new ImageDownloadListener() {
            @Override
            public void onImageDownloadSuccess(Bitmap bitmap) {
                // The view may have been recycled for another row meanwhile.
                if (requestedUrl.equals(imageView.getTag())) {
                    showAvatar(imageView, progressBar, bitmap);
                }
            }

            @Override
            public void onImageDownloadSuccess(String filePath) {
            }

            @Override
            public void onImageDownloadFailure(String message) {
                // On failure the default avatar replaces the hidden image, but only if the view
                // still waits for this URL.
                if (requestedUrl.equals(imageView.getTag())) {
                    showAvatar(imageView, progressBar, AvatarDownloader.getDefaultAvatar(context));
                }
            }
        });
    }

    private static void showAvatar(ImageView imageView, ProgressBar progressBar, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The width the text view needs to show the text on one line, plus the given padding.
     */
    public static int getWidthOfTextViewWithText(String text, TextView textView, int additionalPadding) {
        // Null text counts as empty, giving just the paddings. Example: text measuring 42.3 px
        // with paddings of 8 and 8 and 4 extra gives 43 + 16 + 4 = 63.
        float textWidth = textView.getPaint().measureText(text == null ? "" : text);
        return (int) Math.ceil(textWidth) + textView.getPaddingLeft() + textView.getPaddingRight() + additionalPadding;
    }

    public static boolean isPhone(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter screen side in dp and does not change with
        // rotation, so the answer is the same in portrait and landscape.
        return configuration.smallestScreenWidthDp < 600;
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the view, running the given animation.
     */
    public static void toggleView(View view, boolean show, Context context, int animationResourceId) {
        // The animation is loaded afresh on each call and started before the visibility changes.
        Animation animation = AnimationUtils.loadAnimation(context, animationResourceId);
        view.startAnimation(animation);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
