/*
 * Stand-in for android.support.v4.graphics.ColorUtils (support-v4 after r7, not served here).
 * The contrast ratio is the WCAG one, from the framework's Color.luminance.
 */
package android.support.v4.graphics;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Contrast ratio between an opaque foreground and background colour, from 1 to 21.
     */
    public static double calculateContrast(int foreground, int background) {
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent");
        }
        // Unlike the library, a translucent foreground is not blended first.
        double foregroundLuminance = Color.luminance(foreground) + 0.05;
        double backgroundLuminance = Color.luminance(background) + 0.05;
        return Math.max(foregroundLuminance, backgroundLuminance) / Math.min(foregroundLuminance, backgroundLuminance);
    }
}
