/*
 * Converts colours between packed RGB and HSL arrays; the constructor converts once, and getHSL
 * hands out copies.
 */
package com.obdevan.android.library.utilities;

import android.graphics.Color;

/**
 * A colour in HSL: hue in degrees (0-360), saturation and luminance in percent (0-100).
 */
public class HSLColor {

    private final float[] hsl;

    public HSLColor(int rgb) {
        hsl = fromRGB(rgb);
    }

    /**
     * A copy, so changing it leaves this colour as it is.
     */
    public float[] getHSL() {
        return hsl.clone();
    }

    public static float[] fromRGB(int rgb) {
        float r = Color.red(rgb) / 255f;
        float g = Color.green(rgb) / 255f;
        float b = Color.blue(rgb) / 255f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));

        float h = 0;
        if (max == min) {
            h = 0;
        } else if (max == r) {
            // When red is the maximum, adding 360 and then taking % 360 keeps the hue
            // non-negative. Example: magenta (r 1, g 0, b 1) gives -60 + 360 = 300.
            h = ((60 * (g - b) / (max - min)) + 360) % 360;
        } else if (max == g) {
            h = (60 * (b - r) / (max - min)) + 120;
        } else {
            h = (60 * (r - g) / (max - min)) + 240;
        }

        // Luminance is the midpoint of the largest and smallest channels; equal channels (greys)
        // have hue 0 and saturation 0.
        float l = (max + min) / 2;

        float s;
        if (max == min) {
            s = 0;
        } else if (l <= 0.5f) {
            s = (max - min) / (max + min);
        } else {
            s = (max - min) / (2 - max - min);
        }

        return new float[] { h, s * 100, l * 100 };
    }

    /**
     * An opaque colour from hue, saturation and luminance; values out of range are clamped.
     */
    public static int toRGB(float[] hsl) {
        // Wraps any hue into [0, 1). Example: -30 gives -30 % 360 = -30, then 330, then 330/360.
        float h = (hsl[0] % 360 + 360) % 360 / 360f;
        float s = Math.max(0, Math.min(100, hsl[1])) / 100f;
        float l = Math.max(0, Math.min(100, hsl[2])) / 100f;

        // q and p are the upper and lower channel bounds that hueToRGB interpolates between.
        float q = l < 0.5f ? l * (1 + s) : (l + s) - (s * l);
        float p = 2 * l - q;

        // Red and blue sample the hue a third of a turn either side of green.
        float r = hueToRGB(p, q, h + (1f / 3f));
        float g = hueToRGB(p, q, h);
        float b = hueToRGB(p, q, h - (1f / 3f));

        // min(…, 1) keeps float rounding from going past 255.
        return Color.rgb(Math.round(Math.min(r, 1f) * 255), Math.round(Math.min(g, 1f) * 255), Math.round(Math.min(b, 1f) * 255));
    }

    private static float hueToRGB(float p, float q, float h) {
        if (h < 0) {
            h += 1;
        }
        if (h > 1) {
            h -= 1;
        }
        // Ramps up over the first sixth of the hue, holds q until one half, ramps down until two
        // thirds, then stays at p.
        if (6 * h < 1) {
            return p + ((q - p) * 6 * h);
        }
        if (2 * h < 1) {
            return q;
        }
        if (3 * h < 2) {
            return p + ((q - p) * 6 * ((2f / 3f) - h));
        }
        return p;
    }
}
