/*
 * Builds HTML snippets for slide and note media (images, videos, PDFs), either as strings or as
 * jsoup Elements. The Element variants format the same kind of markup, let Jsoup.parse wrap it in
 * a full document, then select the outer container back out. Values placed into attributes or text
 * are HTML-escaped through encode. The imageTag argument of the video builders is inserted as-is,
 * because it is expected to be ready-made markup such as the output of getImageTag.
 */
package com.obdevan.android.library.utilities.html;

import android.text.TextUtils;

import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Helper functions for generating html for elements in notes and slides.
 */
public class HtmlHelper {

    public static String getFileNameFromUrl(String url)
    {
        String fileName = url
                .replace(":", "_")
                .replace("/", "_");

        return fileName;
    }

    /**
     * Null is passed through rather than encoded, so String.format then writes the literal text
     * "null" into the markup.
     */
    private static String encode(String value)
    {
        return (value == null) ? null : TextUtils.htmlEncode(value);
    }

    public static String getImageTag(String imageUrl)
    {
        String format = "<img class=\"slide_image\" src=\"%s\" />";
        // Only the DEV environment prefixes the configured base URL; elsewhere the prefix is empty
        // and imageUrl is used exactly as given.
        String baseUrl = (EnvironmentHelper.ENVIRONMENT == Environment.DEV)?EnvironmentHelper.getBaseUrl():"";
        // Escaping happens after the prefix is joined, so the whole URL is encoded, e.g. an "&" in
        // a query string becomes "&amp;".
        return String.format(format, encode(String.format("%s%s", baseUrl, imageUrl)));
    }

    public static Element getImageDiv(String type, String imageUrl)
    {
        String format = "<div class='image-container'><div class='slide_image %s' id='%s' >" +
                "<img class='slide_image' src='%s' /></div></div>";

        Element div = Jsoup.parse(String.format(format, encode(type), encode(imageUrl), encode(imageUrl)))
                .select("div.image-container")
                .first();

        return div;
    }

    public static String getVideoTag(String type, String videoUrl, String colour, String imageTag)
    {
        // The same type and videoUrl are used as class and id on both the player div and the play
        // button, which ties the two elements together.
        String format = "<div class='video-container'><div class='video-js %s' id='%s' style='background-color:%s;'>%s</div>" +
                "<img class='center-play-button %s' id='%s' src='./notes/icon_play.png' width='72' height='72'/></div>";
        return String.format(format, encode(type), encode(videoUrl), encode(colour), imageTag, encode(type), encode(videoUrl));

    }

    public static Element getVideoDiv(String type, String videoUrl, String imageTag)
    {
        String format = "<div class='video-container'><div class='slide_image %s' id='%s' >%s</div>" +
                "<img class='center-play-button %s' id='%s' src='./notes/icon_play.png' width='72' height='72'/></div>";

        // first() returns the video-container div, which always exists because the format string
        // creates it.
        Element div = Jsoup.parse(String.format(format, encode(type), encode(videoUrl), imageTag, encode(type), encode(videoUrl)))
                .select("div.video-container")
                .first();

        return div;
    }

    public static String getPdfTag(String type, Media media)
    {
        String format = "<div class='pdf-container'><div class='slide_image %s' id='%s' ><img class='slide_image' src='./slides/icon_pdf.png' />" +
                "<div class='pdf-name'>%s</div></div></div>";

        // The PDF's file_url becomes the element id and its name the visible label; a null media
        // throws NullPointerException.
        return String.format(format, encode(type), encode(media.file_url), encode(media.name));
    }

    public static Element getPdfDiv(String type, Media media)
    {
        String format = "<div class='pdf-container'><div class='slide_image %s' id='%s' ><img class='slide_image' src='./slides/icon_pdf.png' />" +
                "<div class='pdf-name'>%s</div></div></div>";

        Element div = Jsoup.parse(String.format(format, encode(type), encode(media.file_url), encode(media.name)))
                .select("div.pdf-container")
                .first();

        return div;
    }
}
