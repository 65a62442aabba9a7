/*
 * Stand-in for android.support.v4.content.ContextCompat (support-v4 after r7, not served here).
 * Hands on to the framework Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
