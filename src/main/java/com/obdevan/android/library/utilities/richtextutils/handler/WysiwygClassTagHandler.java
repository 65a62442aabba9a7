/*
 * Reads a span tag's class attribute for wysiwyg font-size and colour markers. findContextForTag
 * passes the whole class string to buildSpanForTag, which splits it on single spaces, maps the
 * large font-size class to the platform's large text appearance and cuts out a six-character
 * colour code, then returns null in every case. The tag-writing methods and
 * getSupportedCharacterStyle also return null, so this handler neither builds nor writes any span.
 */
package com.obdevan.android.library.utilities.richtextutils.handler;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.obdevan.android.library.utilities.richtextutils.SpanTagHandler;

import org.xml.sax.Attributes;

public class WysiwygClassTagHandler extends SpanTagHandler<TextAppearanceSpan> {

    private Context ctx;

    public WysiwygClassTagHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public TextAppearanceSpan buildSpanForTag(String tag, Attributes attributes, String context) {
        // Splitting on one space leaves empty entries where spaces are doubled; those match
        // neither prefix below.
        String[] classes = context.split(" ");
        String color = "";
        int fontSize = 0;
        for (String clazz : classes) {
            // Only the exact class wysiwyg-font-size-large sets fontSize; any other size with this
            // prefix leaves it at 0.
            if (clazz.startsWith("wysiwyg-font-size-")) {
                switch (clazz.trim()) {
                    case "wysiwyg-font-size-large":
                        fontSize = android.R.style.TextAppearance_Large;
                        break;
                }
            }
            if (clazz.startsWith("wysiwyg-color") && clazz.length() >= "wysiwyg-color-".length() + 6) {
                // Takes the six characters after "wysiwyg-color-", so "wysiwyg-color-ff0000" gives
                // "ff0000". A shorter class is skipped.
                color = clazz.substring(clazz.indexOf("wysiwyg-color") + "wysiwyg-color-".length(), clazz.indexOf("wysiwyg-color") + "wysiwyg-color-".length() + 6);
            }
        }
        if (TextUtils.isEmpty(color) && fontSize != 0) {
        }
        // No span is built from the combined classes.
        return null;
    }


    @Override
    public String getStartTagForSpan(TextAppearanceSpan originalSpan) {
        return null;
    }

    @Override
    public String getEndTagForSpan(TextAppearanceSpan originalSpan) {
        return null;
    }

    @Override
    public Class getSupportedCharacterStyle() {
        return null;
    }

    @Override
    public String findContextForTag(String tag, Attributes attributes) {
        if ("span".equals(tag)) {
            // The attribute is returned whole, so buildSpanForTag sees every class on the tag, not
            // only the matching one.
            String clazz = attributes.getValue("class");
            if (clazz != null) {
                // contains matches anywhere, so a class such as my-wysiwyg-color also qualifies
                // here, though the startsWith checks in buildSpanForTag then ignore it.
                if (clazz.contains("wysiwyg-font-size") || clazz.contains("wysiwyg-color")) {
                    return clazz;
                }
            }
        }
        return null;
    }


}
