/*
 * Stand-in for android.support.v4.content.res.ResourcesCompat (support-v4 after r7, not served
 * here). Hands on to the framework Resources.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
