package com.obdevan.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdSize;

/**
 * Static helpers that read display, input and storage state from the given Context or Activity.
 */
public class DeviceHelper {
    /**
     * Gets the screen size
     * @param context
     * @return point x and y val of screen size
     */
    public static Point getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The size is in pixels and may exclude system decorations, depending on the display.
        display.getSize(size);
        return size;
    }

    /**
     * Gets the pixels from dp
     * @param context
     * @param dp size
     * @return pixel val
     */
    public static float getPixelsFromDp(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * metrics.density;
    }

    /**
     * Returns the AdSize based on the screen's width
     *
     * @param context
     * @return
     */
    public static AdSize getAdSize(Context context){
        AdSize adSize;
        // screenWidthDp follows the current configuration, so the chosen size changes with
        // orientation.
        int screenWdithDp = context.getResources().getConfiguration().screenWidthDp;
        // The thresholds are checked from widest to narrowest, so the first match wins and
        // anything under 375 dp gets 320x50.
        if (screenWdithDp >= 1024) {
            // Each height is roughly the width times 0.157, for example 1024 * 0.157 is about 161.
            adSize = new AdSize(1024, 161);
        } else if (screenWdithDp >= 768) {
            adSize = new AdSize(768, 121);
        } else if (screenWdithDp >= 414) {
            adSize = new AdSize(414, 65);
        } else if (screenWdithDp >= 375) {
            adSize = new AdSize(375, 59);
        } else {
            adSize = new AdSize(320, 50);
        }
        return adSize;
    }

    /**
     * Returns the screen "size" category
     *
     * @param context
     * @return a ScreenSize indicating the size category
     */
    public static ScreenSize getScreenSizeCategory(Context context) {
        ScreenSize screenSize = ScreenSize.UNDEFINED;
        int screenLayout = context.getResources().getConfiguration().screenLayout;

        // Keep only the screen size bits
        screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // As the enum suggests, sets the screen size category to small
                screenSize = ScreenSize.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // As the enum suggests, sets the screen size category to normal
                screenSize = ScreenSize.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // As the enum suggests, sets the screen size category to large
                screenSize = ScreenSize.LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                // As the enum suggests, sets the screen size category to X-Large
                screenSize = ScreenSize.XLARGE;
                break;
            // SCREENLAYOUT_SIZE_UNDEFINED and any future size values land here.
            default:
                // The screen size category is not one of the known values
                screenSize = ScreenSize.UNDEFINED;
                break;
        }

        return screenSize;
    }

    /**
     * Indicates whether the screen size category is large or x-large
     *
     * @param context
     * @return
     */
    public static boolean isScreenLarge(Context context) {
        ScreenSize size = getScreenSizeCategory(context);
        return (size == ScreenSize.LARGE || size == ScreenSize.XLARGE);
    }

    /**
     * Indicates whether the screen size category is x-large
     *
     * @param context
     * @return
     */
    public static boolean isScreenXLarge(Context context) {
        ScreenSize size = getScreenSizeCategory(context);
        return (size == ScreenSize.XLARGE);
    }

    /**
     * Attempts to hide the keyboard
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // Nothing happens when no view currently has focus, because the window token comes from
        // the focused view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Attempts to show the keyboard
     *
     * @param activity
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view must be able to accept input, otherwise the keyboard may not
            // appear.
            inputMgr.showSoftInput(view, 0);
        }

    }

    /**
     * Helper method to determine whether external storage is mounted
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Read-only mounts report a different state, so they return false here.
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Indicates whether the application is in one of the landscape modes
     * @param cx
     * @return
     */
    public static boolean isLandscape(Context cx) {
        int orientation = cx.getResources().getConfiguration().orientation;
        // Square and undefined orientations count as not landscape.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
