/*
 * Holds the list of SpanTagHandler objects that convert between XHTML tags and Android text spans.
 * The constructor fills the list with built-in handlers in a fixed order, and registerHandler adds
 * more after them. Most built-ins extend SimpleTagHandler, which matches tags by name regardless
 * of case and always writes the first name it lists. StyleTagHandler also checks the StyleSpan
 * style, and LinkTagHandler passes the href on as the context used to build a URLSpan.
 */
package com.obdevan.android.library.utilities.richtextutils;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.obdevan.android.library.utilities.richtextutils.handler.WysiwygColorSpanTagHandler;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers that SpannableStringGenerator asks about each tag: bold, italic, underline,
 * strike-through, sub/superscript, links and the editor's colour classes.
 */
public class SpanTagRoster {

    /**
     * Kept in insertion order, with built-ins first and registered handlers after them.
     */
    private final List<SpanTagHandler<?>> handlers = new ArrayList<SpanTagHandler<?>>();

    public SpanTagRoster() {
        // Bold and italic both use StyleSpan; the style checks in StyleTagHandler stop a bold span
        // from being written as i and the reverse.
        handlers.add(new StyleTagHandler(Typeface.BOLD, "b", "strong"));
        handlers.add(new StyleTagHandler(Typeface.ITALIC, "i", "em"));
        // Each anonymous subclass supplies only the span it builds; tag matching, markup and the
        // span class come from SimpleTagHandler.
        handlers.add(new SimpleTagHandler<UnderlineSpan>(UnderlineSpan.class, "u") {
            @Override
            public UnderlineSpan buildSpanForTag(String tag, Attributes attributes, String context) {
                return new UnderlineSpan();
            }
        });
        // Reading accepts s, strike and del, but writing always uses s, the first name listed.
        handlers.add(new SimpleTagHandler<StrikethroughSpan>(StrikethroughSpan.class, "s", "strike", "del") {
            @Override
            public StrikethroughSpan buildSpanForTag(String tag, Attributes attributes, String context) {
                return new StrikethroughSpan();
            }
        });
        handlers.add(new SimpleTagHandler<SubscriptSpan>(SubscriptSpan.class, "sub") {
            @Override
            public SubscriptSpan buildSpanForTag(String tag, Attributes attributes, String context) {
                return new SubscriptSpan();
            }
        });
        handlers.add(new SimpleTagHandler<SuperscriptSpan>(SuperscriptSpan.class, "sup") {
            @Override
            public SuperscriptSpan buildSpanForTag(String tag, Attributes attributes, String context) {
                return new SuperscriptSpan();
            }
        });
        // The link handler takes its URL from the href attribute.
        handlers.add(new LinkTagHandler());
        handlers.add(new WysiwygColorSpanTagHandler());
    }

    public void registerHandler(SpanTagHandler<?> handler) {
        // No check for duplicates is made, so registering the same handler twice lists it twice.
        handlers.add(handler);
    }

    public List<SpanTagHandler<?>> getHandlers() {
        // Returns the live list, so changes made through it affect this roster.
        return handlers;
    }

    /**
     * Handles the given tag names; the context is the tag name itself.
     */
    private abstract static class SimpleTagHandler<T> extends SpanTagHandler<T> {

        private final Class<T> spanClass;
        /**
         * At least one tag is required: tags[0] is the name used when writing, and every entry is
         * accepted when reading.
         */
        private final String[] tags;

        SimpleTagHandler(Class<T> spanClass, String... tags) {
            this.spanClass = spanClass;
            this.tags = tags;
        }

        @Override
        public String getStartTagForSpan(T originalSpan) {
            // The strike-through handler writes "<s>" whatever name the span was read from.
            return "<" + tags[0] + ">";
        }

        @Override
        public String getEndTagForSpan(T originalSpan) {
            return "</" + tags[0] + ">";
        }

        @Override
        public Class getSupportedCharacterStyle() {
            return spanClass;
        }

        @Override
        public String findContextForTag(String tag, Attributes attributes) {
            for (String name : tags) {
                if (name.equalsIgnoreCase(tag)) {
                    // Returns the handler's own spelling, so "STRONG" gives "strong"; null means
                    // this handler does not handle the tag.
                    return name;
                }
            }
            return null;
        }
    }

    private static class StyleTagHandler extends SimpleTagHandler<StyleSpan> {

        private final int style;

        StyleTagHandler(int style, String... tags) {
            super(StyleSpan.class, tags);
            this.style = style;
        }

        @Override
        public StyleSpan buildSpanForTag(String tag, Attributes attributes, String context) {
            return new StyleSpan(style);
        }

        @Override
        public String getStartTagForSpan(StyleSpan originalSpan) {
            // A BOLD_ITALIC span equals neither BOLD nor ITALIC, so both handlers write empty
            // markup for it.
            return originalSpan.getStyle() == style ? super.getStartTagForSpan(originalSpan) : "";
        }

        @Override
        public String getEndTagForSpan(StyleSpan originalSpan) {
            return originalSpan.getStyle() == style ? super.getEndTagForSpan(originalSpan) : "";
        }
    }

    private static class LinkTagHandler extends SpanTagHandler<URLSpan> {

        @Override
        public URLSpan buildSpanForTag(String tag, Attributes attributes, String context) {
            // The context is the href found by findContextForTag; an a tag without href never gets
            // here, because that method returns null.
            return new URLSpan(context);
        }

        @Override
        public String getStartTagForSpan(URLSpan originalSpan) {
            // htmlEncode escapes characters such as & and quotes, so "x?a=1&b=2" is written as
            // "x?a=1&amp;b=2"; String.valueOf turns a null URL into "null".
            return "<a href=\"" + TextUtils.htmlEncode(String.valueOf(originalSpan.getURL())) + "\">";
        }

        @Override
        public String getEndTagForSpan(URLSpan originalSpan) {
            return "</a>";
        }

        @Override
        public Class getSupportedCharacterStyle() {
            return URLSpan.class;
        }

        @Override
        public String findContextForTag(String tag, Attributes attributes) {
            if ("a".equalsIgnoreCase(tag)) {
                // getValue returns null when href is missing, so such an a tag counts as not
                // handled.
                return attributes.getValue("href");
            }
            return null;
        }
    }
}
