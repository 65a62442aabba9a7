/*
 * Converts between span tags whose class carries a hex colour and ForegroundColorSpan.
 * findContextForTag cuts out the six hex digits after wysiwyg-color-, buildSpanForTag parses them,
 * and getStartTagForSpan writes the colour back in the same class form, so "ff0000" reads as
 * 0xffff0000 and is written again as "ff0000".
 */
package com.obdevan.android.library.utilities.richtextutils.handler;

import android.text.style.ForegroundColorSpan;

import com.obdevan.android.library.utilities.richtextutils.SpanTagHandler;

import org.xml.sax.Attributes;

public class WysiwygColorSpanTagHandler extends SpanTagHandler<ForegroundColorSpan> {

    @Override
    public ForegroundColorSpan buildSpanForTag(String tag, Attributes attributes, String context) {
        // OR-ing in 0xff000000 makes the colour fully opaque: "00ff00" parses to 0x00ff00 and
        // becomes 0xff00ff00. Text that is not hex makes parseInt throw NumberFormatException.
        int colour = 0xff000000 | Integer.parseInt(context, 16);
        return new ForegroundColorSpan(colour);
    }

    @Override
    public String getStartTagForSpan(ForegroundColorSpan originalSpan) {
        // Masking drops the alpha byte so exactly six lowercase digits are written; 0x800000ff
        // gives 0000ff.
        return "<span class=\"wysiwyg-color-" + String.format("%06x", 0xFFFFFF & originalSpan.getForegroundColor()) + "\">";
    }

    @Override
    public String getEndTagForSpan(ForegroundColorSpan originalSpan) {
        return "</span>";
    }

    @Override
    public Class getSupportedCharacterStyle() {
        return ForegroundColorSpan.class;
    }

    @Override
    public String findContextForTag(String tag, Attributes attributes) {
        if ("span".equals(tag)) {
            String clazz = attributes.getValue("class");
            if (clazz != null && clazz.contains("wysiwyg-color")) {
                // At least six characters must follow the prefix; a shorter class makes substring
                // throw StringIndexOutOfBoundsException.
                return clazz.substring(clazz.indexOf("wysiwyg-color") + "wysiwyg-color-".length(), clazz.indexOf("wysiwyg-color") + "wysiwyg-color-".length() + 6);
            }
        }
        return null;
    }
}
