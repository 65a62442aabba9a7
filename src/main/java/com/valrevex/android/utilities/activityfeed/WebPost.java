/*
 * Holds a web link's url and final url, title, description and image.
 */
package com.valrevex.android.utilities.activityfeed;

import android.graphics.Bitmap;

public class WebPost {

    public String url;
    public String finalUrl;
    public String title;
    public String description;
    public Bitmap image;

}
