package com.obdevan.android.library.utilities.richtextutils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Turns well-formed XHTML into styled text: every tag that a handler of the roster accepts becomes
 * that handler's span over the tag's text; br and block tags become line breaks, and other tags
 * keep only their text.
 */
public class SpannableStringGenerator {

    private static final String ROOT = "richtext-root";
    private static final String[][] ENTITIES = {
            {"&nbsp;", "&#160;"}, {"&hellip;", "&#8230;"}, {"&mdash;", "&#8212;"}, {"&ndash;", "&#8211;"},
            {"&lsquo;", "&#8216;"}, {"&rsquo;", "&#8217;"}, {"&ldquo;", "&#8220;"}, {"&rdquo;", "&#8221;"},
            {"&laquo;", "&#171;"}, {"&raquo;", "&#187;"}, {"&copy;", "&#169;"}, {"&reg;", "&#174;"},
            {"&bull;", "&#8226;"}, {"&euro;", "&#8364;"}, {"&pound;", "&#163;"}
    };

    private final SpanTagRoster roster;

    public SpannableStringGenerator(SpanTagRoster roster) {
        this.roster = roster;
    }

    /**
     * Throws when the source is not well-formed XML.
     */
    public Spanned fromXhtml(String source) throws SAXException, IOException, ParserConfigurationException {
        String xml = source == null ? "" : source;
        for (String[] entity : ENTITIES) {
            xml = xml.replace(entity[0], entity[1]);
        }
        xml = "<" + ROOT + ">" + xml + "</" + ROOT + ">";

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        ContentHandler handler = new ContentHandler();
        parser.parse(new InputSource(new StringReader(xml)), handler);

        SpannableStringBuilder text = handler.builder;
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }

    private static boolean isBlock(String tag) {
        return "p".equals(tag) || "div".equals(tag) || "ul".equals(tag) || "ol".equals(tag)
                || "li".equals(tag) || (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1)));
    }

    private class ContentHandler extends DefaultHandler {

        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private final Deque<List<Object[]>> open = new ArrayDeque<List<Object[]>>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String tag = qName.toLowerCase();
            List<Object[]> spans = new ArrayList<Object[]>();
            open.push(spans);
            if (ROOT.equals(tag)) {
                return;
            }
            if ("br".equals(tag)) {
                builder.append('\n');
            } else if (isBlock(tag)) {
                newLine();
                if ("li".equals(tag)) {
                    builder.append("\u2022 ");
                }
            }

            for (SpanTagHandler<?> tagHandler : roster.getHandlers()) {
                try {
                    String context = tagHandler.findContextForTag(tag, attributes);
                    if (context != null) {
                        Object span = tagHandler.buildSpanForTag(tag, attributes, context);
                        if (span != null) {
                            spans.add(new Object[]{span, builder.length()});
                        }
                    }
                } catch (RuntimeException e) {
                    Log.w("SpannableStringGenerator", "Tag <" + tag + "> skipped: " + e);
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String tag = qName.toLowerCase();
            List<Object[]> spans = open.pop();
            for (Object[] entry : spans) {
                int start = (Integer) entry[1];
                if (builder.length() > start) {
                    builder.setSpan(entry[0], start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (!ROOT.equals(tag) && isBlock(tag)) {
                newLine();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            builder.append(new String(ch, start, length));
        }

        private void newLine() {
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
                builder.append('\n');
            }
        }
    }
}
