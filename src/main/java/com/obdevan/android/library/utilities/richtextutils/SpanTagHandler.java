package com.obdevan.android.library.utilities.richtextutils;

import org.xml.sax.Attributes;

/**
 * Translates between one kind of XHTML tag and one kind of span. When reading XHTML,
 * findContextForTag says whether a tag is handled (non-null context) and buildSpanForTag makes the
 * span for it; when writing, getStartTagForSpan and getEndTagForSpan give the markup for a span of
 * getSupportedCharacterStyle.
 */
public abstract class SpanTagHandler<T> {

    /**
     * context is the non-null value that findContextForTag returned for this tag.
     */
    public abstract T buildSpanForTag(String tag, Attributes attributes, String context);

    public abstract String getStartTagForSpan(T originalSpan);

    public abstract String getEndTagForSpan(T originalSpan);

    public abstract Class getSupportedCharacterStyle();

    /**
     * null means this handler does not take the tag.
     */
    public abstract String findContextForTag(String tag, Attributes attributes);
}
