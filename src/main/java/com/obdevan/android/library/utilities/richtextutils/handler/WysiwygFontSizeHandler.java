/*
 * Maps the span class wysiwyg-font-size-large to a TextAppearanceSpan built from the platform's
 * large text appearance, and writes any TextAppearanceSpan back as that class. findContextForTag
 * picks the first class starting with wysiwyg-font-size from a span's class attribute,
 * buildSpanForTag turns it into a span through the stored Context, and the start and end tag
 * methods produce the matching span markup.
 */
package com.obdevan.android.library.utilities.richtextutils.handler;

import android.content.Context;
import android.text.style.TextAppearanceSpan;

import com.obdevan.android.library.utilities.richtextutils.SpanTagHandler;

import org.xml.sax.Attributes;

public class WysiwygFontSizeHandler extends SpanTagHandler<TextAppearanceSpan> {


    /**
     * Used to resolve the large text appearance style when a span is built.
     */
    private Context ctx;

    public WysiwygFontSizeHandler(Context context) {
        ctx = context;
    }

    @Override
    public TextAppearanceSpan buildSpanForTag(String tag, Attributes attributes, String context) {
        String[] clazzes = context.split(" ");
        for (String clazz : clazzes) {
            if (clazz.startsWith("wysiwyg-font-size-")) {
                // Only the large size is recognised; any other wysiwyg-font-size value falls out
                // of the switch and the method returns null.
                switch (clazz.trim()) {
                    case "wysiwyg-font-size-large":
                        return new TextAppearanceSpan(ctx, android.R.style.TextAppearance_Large);
                }
            }
        }
        return null;
    }

    @Override
    public String getStartTagForSpan(TextAppearanceSpan originalSpan) {
        // The span's own size is not read, so every TextAppearanceSpan is written as the large
        // class.
        return "<span class=\"wysiwyg-font-size-large\">";
    }

    @Override
    public String getEndTagForSpan(TextAppearanceSpan originalSpan) {
        return "</span>";
    }

    @Override
    public Class getSupportedCharacterStyle() {
        return TextAppearanceSpan.class;
    }

    @Override
    public String findContextForTag(String tag, Attributes attributes) {
        if ("span".equals(tag)) {
            String clazz = attributes.getValue("class");
            // contains finds the marker anywhere in the attribute, but only a class that starts
            // with it is returned; "a wysiwyg-font-size-large" yields "wysiwyg-font-size-large".
            if (clazz != null && clazz.contains("wysiwyg-font-size")) {
                String[] allClazz = clazz.split(" ");
                for (String singleClazz : allClazz) {
                    if (singleClazz.startsWith("wysiwyg-font-size")) {
                        return singleClazz;
                    }
                }
            }

        }
        // Null when the tag is not a span or no class starts with the font-size marker.
        return null;
    }


}
