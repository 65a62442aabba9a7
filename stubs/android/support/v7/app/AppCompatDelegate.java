/*
 * Stand-in for android.support.v7.app.AppCompatDelegate (appcompat-v7, not served here).
 * The framework inflates vector drawables itself, so the switch is only remembered.
 */
package android.support.v7.app;

public class AppCompatDelegate {

    private static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }

    public static boolean isCompatVectorFromResourcesEnabled() {
        return compatVectorFromResourcesEnabled;
    }
}
