/*
 * Turns colour strings into packed ARGB ints via Android's Color class. HSL text like hsl(h,s,l)
 * is rescaled, converted to HSV by hand and passed to Color.HSVToColor. getColorAsInt sends such
 * strings through colorsHSL with one lightening step, and expands three-digit hex before calling
 * Color.parseColor. Nothing keeps state.
 */
package com.obdevan.android.library.utilities;

import android.graphics.Color;
import android.text.TextUtils;

public class ColourHelper {

    public static int hsvToRgb(String hsv) {

        return hsvToRgb(hsv, false);

    }

    public static int hsvToRgb(String hsv, boolean forceAlpha) {

        // Null, empty or the text "null" give opaque black.
        int rgb = 0xFF000000;
        if (hsv != null && !"null".equals(hsv) && !"".equals(hsv)) {

            hsv = hsv.replaceAll("\\%", "");

            // Drops four leading characters and the last one, so "hsl(120,50%,50%)" becomes
            // "120,50,50".
            String[] hsvc   = hsv.substring(4, hsv.length()-1).split(",");
            float h         = Float.valueOf(hsvc[0]);

            // A hue below 1 counts as a fraction of the circle, so 0.5 becomes 180. Saturation and
            // lightness above 1 count as percentages.
            if (h < 1) {

                h *= 360;

            }

            float s         = Float.valueOf(hsvc[1]);
            if (s > 1) {

                s /= 100;

            }

            float l         = Float.valueOf(hsvc[2]);
            if (l > 1) {

                l/=100;

            }

            // HSL to HSV conversion
            s               = s * (l < 0.5 ? l : 1-l);
            // For h=120, s=0.5, l=0.5: s becomes 0.25, v becomes 0.75 and HSV saturation is about
            // 0.667. The zero check guards black.
            float v         = l + s;
            float sv        = v == 0 ? 0 : 2*s/v;

            float[] colorsHSV = {
                    h,
                    sv,
                    v
            };

            rgb = forceAlpha ? Color.HSVToColor(100, colorsHSV) : Color.HSVToColor(colorsHSV);

        }

        return rgb;
    }

    public static int getColorAsInt(String colour) {

        int colourAsInt = 0;

        if (!TextUtils.isEmpty(colour)) {

            if (colour.startsWith("hsl(")) {

                colourAsInt = colorsHSL(colour, 1);

            } else {

                // Expands "#abc" to "#aabbcc". Color.parseColor throws on text it cannot parse.
                if (colour.length() == 4) {

                    StringBuilder builder = new StringBuilder();
                    builder.append("#");
                    builder.append(colour.charAt(1)).append(colour.charAt(1));
                    builder.append(colour.charAt(2)).append(colour.charAt(2));
                    builder.append(colour.charAt(3)).append(colour.charAt(3));

                    colour = builder.toString();

                }

                colourAsInt = Color.parseColor(colour);

            }

        }
        return colourAsInt;
    }

    public static int colorsHSL(String hslColour, int index) {

        return colorsHSL(hslColour, index, false);

    }

    public static int colorsHSL(String hslColour, int index, boolean forceAlpha) {

        hslColour = hslColour.replaceAll("\\%", "");

        String[] hsvc   = hslColour.substring(4, hslColour.length()-1).split(",");
        // Same rescaling as hsvToRgb, except that a fractional hue is rounded to whole degrees.
        float h        = Float.valueOf(hsvc[0]) < 1 ? Math.round(Float.valueOf(hsvc[0]) * 360) : Float.valueOf(hsvc[0]);
        float s        = Float.valueOf(hsvc[1]) > 1 ? Float.valueOf(hsvc[1]) / 100 : Float.valueOf(hsvc[1]);
        float l        = Float.valueOf(hsvc[2]) > 1 ? Float.valueOf(hsvc[2]) / 100 : Float.valueOf(hsvc[2]);

        s               = s * (l < 0.5 ? l : 1-l);

        float[] colorsHSV = {
                h,
                l + s == 0 ? 0 : 2*s/(l+s),
                l + s
        };

        int     rgb     = forceAlpha ? Color.HSVToColor(100, colorsHSV) : Color.HSVToColor(colorsHSV);

        // Lighten the colour by 12% per depth step, capped at 90
        HSLColor hslColorObject     = new HSLColor(rgb);
        float[] color               = hslColorObject.getHSL();
        float   value               = color[2];

        if (value < 90) {

            // Steps compound: 50 with index 3 gives about 70.2. A start of 90 or more skips the
            // loop.
            for (int i = 0; i < index; i++) {

                value   =  (float) (value * 1.12);

            }

        }

        // So 85 with index 1 (95.2) ends at 90.
        if (value > 90) {

            value = 90.0f;

        }

        color[2] = value;

        return HSLColor.toRGB(color);

    }

}
