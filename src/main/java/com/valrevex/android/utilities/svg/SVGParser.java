/*
 * Turns an SVG XML stream into a list of SVG.Shape plus a view box. parse walks the document with
 * a pull parser and keeps a stack of Style objects, pushing one per start tag and popping one per
 * end tag, so each element's fill, stroke, opacity and transform combine with those of its
 * ancestors. buildPath turns each drawable element into a Path, reading path data through
 * PathDataParser. The accumulated matrix is then applied to that path, and it is paired with a
 * fill Paint and a stroke Paint, either of which may be null. The package-visible helpers number,
 * parseNumbers, parseColour and parseTransform serve both the element builders and Style.
 */
package com.valrevex.android.utilities.svg;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the plain SVG shapes the app draws with (svg, g, path, polygon, polyline, rect, circle,
 * ellipse, line), with their fill, stroke, opacity and transform attributes or style, into an
 * {@link SVG}.
 */
public class SVGParser {

    private static final String TAG = "SVGParser";

    /**
     * Parses an SVG raw resource. Every fill or stroke colour equal to searchColor (RGB part) is
     * drawn in replaceColor instead; a replaceColor without alpha is drawn opaque. theta scales
     * every stroke width (1 leaves them as written).
     */
    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor, float theta) {
        // openRawResource throws Resources.NotFoundException for an unknown id; once it has
        // succeeded, the finally block closes the stream whether parsing returns or throws, and a
        // failed close is only logged.
        InputStream in = resources.openRawResource(resId);
        try {
            return parse(in, searchColor, replaceColor, theta);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.w(TAG, "Could not close SVG resource " + resId, e);
            }
        }
    }

    private static SVG parse(InputStream in, int searchColor, int replaceColor, float theta) {
        List<SVG.Shape> shapes = new ArrayList<>();
        RectF viewBox = null;
        Deque<Style> styles = new ArrayDeque<>();
        // A default root style lets the outermost element call peek and inherit black fill, no
        // stroke, width 1 and full opacity.
        styles.push(new Style());
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag and attribute names come back exactly as written, so a
            // prefixed tag such as svg:rect matches no case in buildPath and draws nothing.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Map<String, String> attrs = readAttributes(parser);
                    Style style = styles.peek().inherit(attrs);
                    String name = parser.getName();
                    if ("svg".equals(name)) {
                        // The svg element's style is still pushed below, so fill or stroke set on
                        // it reach every shape. If svg elements are nested, the last one read sets
                        // the view box.
                        viewBox = readViewBox(attrs);
                    } else {
                        Path path = buildPath(name, attrs);
                        if (path != null) {
                            // The transform is baked into the path's coordinates here. Stroke
                            // width comes from the Paint, so it is not scaled by the matrix.
                            if (style.matrix != null) {
                                path.transform(style.matrix);
                            }
                            shapes.add(new SVG.Shape(path,
                                    style.fillPaint(searchColor, replaceColor),
                                    style.strokePaint(searchColor, replaceColor, theta)));
                        }
                    }
                    // Every start tag pushes a style, including elements that draw nothing, so
                    // each END_TAG pop removes exactly the style its element pushed.
                    styles.push(style);
                } else if (event == XmlPullParser.END_TAG) {
                    styles.pop();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any failure, whether malformed XML, bad path data or a thrown runtime error, becomes
            // an IllegalArgumentException, and the shapes read so far are dropped.
            throw new IllegalArgumentException("Could not parse SVG", e);
        }
        if (viewBox == null) {
            // Without an svg element the view box falls back to 100 x 100.
            viewBox = new RectF(0, 0, 100, 100);
        }
        return new SVG(shapes, viewBox);
    }

    private static Map<String, String> readAttributes(XmlPullParser parser) {
        Map<String, String> attrs = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // Declarations in a style attribute win over the presentation attributes.
        String style = attrs.get("style");
        if (style != null) {
            // For example, "fill:red; stroke : blue" puts fill=red and stroke=blue. A declaration
            // with no colon, or with the colon first, is skipped, and the style entry itself stays
            // in the map.
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    attrs.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    private static RectF readViewBox(Map<String, String> attrs) {
        String value = attrs.get("viewBox");
        if (value != null) {
            float[] v = parseNumbers(value);
            // A view box of "0 0 24 24" gives RectF(0, 0, 24, 24): min-x and min-y plus width and
            // height become right and bottom. Any count other than four falls through to width and
            // height.
            if (v.length == 4) {
                return new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
            }
        }
        // number strips only "px", so values such as "50%" or "10mm" fall back to 100.
        float width = number(attrs.get("width"), 100);
        float height = number(attrs.get("height"), 100);
        return new RectF(0, 0, width, height);
    }

    private static Path buildPath(String name, Map<String, String> attrs) {
        Path path = new Path();
        switch (name) {
            case "path":
                String d = attrs.get("d");
                if (d == null) {
                    return null;
                }
                // Malformed path data throws here, and parse reports it as an
                // IllegalArgumentException.
                new PathDataParser(d).parseInto(path);
                return path;
            case "polygon":
            case "polyline":
                float[] points = parseNumbers(attrs.get("points"));
                // "0,0 10,0 10,10" moves to (0,0) and then draws two lines. The loop needs both
                // coordinates of a pair, so an odd trailing number is ignored.
                if (points.length < 2) {
                    return null;
                }
                path.moveTo(points[0], points[1]);
                for (int i = 2; i + 1 < points.length; i += 2) {
                    path.lineTo(points[i], points[i + 1]);
                }
                if ("polygon".equals(name)) {
                    path.close();
                }
                return path;
            case "rect":
                float x = number(attrs.get("x"), 0);
                float y = number(attrs.get("y"), 0);
                float width = number(attrs.get("width"), 0);
                float height = number(attrs.get("height"), 0);
                // -1 marks an absent or negative radius. If only ry is given, rx takes it, and if
                // only rx is given, ry takes it. If neither is given, both end up 0 and a plain
                // rectangle is drawn.
                float rx = number(attrs.get("rx"), -1);
                float ry = number(attrs.get("ry"), -1);
                if (rx < 0) {
                    rx = Math.max(ry, 0);
                }
                if (ry < 0) {
                    ry = rx;
                }
                RectF r = new RectF(x, y, x + width, y + height);
                if (rx > 0 || ry > 0) {
                    path.addRoundRect(r, rx, ry, Path.Direction.CW);
                } else {
                    path.addRect(r, Path.Direction.CW);
                }
                return path;
            case "circle":
                float radius = number(attrs.get("r"), 0);
                path.addCircle(number(attrs.get("cx"), 0), number(attrs.get("cy"), 0), radius, Path.Direction.CW);
                return path;
            case "ellipse":
                float cx = number(attrs.get("cx"), 0);
                float cy = number(attrs.get("cy"), 0);
                float erx = number(attrs.get("rx"), 0);
                float ery = number(attrs.get("ry"), 0);
                path.addOval(new RectF(cx - erx, cy - ery, cx + erx, cy + ery), Path.Direction.CW);
                return path;
            case "line":
                path.moveTo(number(attrs.get("x1"), 0), number(attrs.get("y1"), 0));
                path.lineTo(number(attrs.get("x2"), 0), number(attrs.get("y2"), 0));
                return path;
            default:
                return null;
        }
    }

    /**
     * Trims the value and drops a trailing "px", so "12px" gives 12. Null or unparsable text
     * returns fallback, which lets callers supply the SVG default or the inherited value.
     */
    static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2);
        }
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Reuses the path tokenizer, so signs can separate numbers ("10-5" gives [10, -5]), and
     * reading stops at the first character that cannot start a number ("1 2 x 3" gives [1, 2]).
     */
    static float[] parseNumbers(String value) {
        if (value == null) {
            return new float[0];
        }
        PathDataParser reader = new PathDataParser(value);
        List<Float> numbers = new ArrayList<>();
        while (reader.hasNumber()) {
            numbers.add(reader.nextNumber());
        }
        float[] result = new float[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = numbers.get(i);
        }
        return result;
    }

    /**
     * Colour as ARGB, or null for "none". Unknown values give null as well.
     */
    static Integer parseColour(String value) {
        if (value == null) {
            return null;
        }
        // Lowercasing with Locale.US lets named colours and hex digits match in any case, whatever
        // the device locale.
        String v = value.trim().toLowerCase(Locale.US);
        if (v.isEmpty() || "none".equals(v) || "transparent".equals(v)) {
            return null;
        }
        try {
            if (v.startsWith("#")) {
                String hex = v.substring(1);
                if (hex.length() == 3) {
                    // Three-digit hex doubles each digit, so "#f80" becomes "ff8800". The alpha
                    // byte is then forced opaque. Eight hex digits with a high first digit
                    // overflow parseInt and end in the catch below, which returns null.
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                return 0xFF000000 | Integer.parseInt(hex, 16);
            }
            if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] parts = v.substring(4, v.length() - 1).split(",");
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    String part = parts[i].trim();
                    // Percentages are scaled by 2.55 and rounded, so "50%" gives 128. Fewer than
                    // three parts throw, and the catch returns null.
                    c[i] = part.endsWith("%")
                            ? Math.round(Float.parseFloat(part.substring(0, part.length() - 1)) * 2.55f)
                            : Integer.parseInt(part);
                }
                return Color.rgb(c[0], c[1], c[2]);
            }
            // Covers the colour names and other formats Android's Color.parseColor understands; an
            // unknown name throws IllegalArgumentException and ends in null.
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unknown colour " + value);
            return null;
        }
    }

    /**
     * Reads "name(args)" groups from left to right and preConcats each one, so the rightmost
     * transform acts on points first, as SVG requires. For example, "translate(10) scale(2)" maps
     * (1,0) to (2,0) and then to (12,0).
     */
    static Matrix parseTransform(String value) {
        Matrix matrix = new Matrix();
        int index = 0;
        while (index < value.length()) {
            int open = value.indexOf('(', index);
            int close = value.indexOf(')', open + 1);
            // A group with no matching parenthesis ends the loop; the groups read before it are
            // kept.
            if (open < 0 || close < 0) {
                break;
            }
            // The name is the text between the previous ')' and this '(', with commas used as
            // separators between transforms removed.
            String op = value.substring(index, open).replace(",", " ").trim();
            float[] v = parseNumbers(value.substring(open + 1, close));
            Matrix m = new Matrix();
            // An unknown name or a wrong argument count leaves m as identity, so skewX and skewY
            // are ignored.
            if ("matrix".equals(op) && v.length == 6) {
                // SVG's matrix(a b c d e f) is column-major; Android's setValues takes rows,
                // giving [a c e; b d f; 0 0 1].
                m.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
            } else if ("translate".equals(op) && v.length > 0) {
                m.setTranslate(v[0], v.length > 1 ? v[1] : 0);
            } else if ("scale".equals(op) && v.length > 0) {
                m.setScale(v[0], v.length > 1 ? v[1] : v[0]);
            } else if ("rotate".equals(op) && v.length > 0) {
                if (v.length == 3) {
                    // With three arguments, the rotation is about (cx, cy) rather than the origin.
                    m.setRotate(v[0], v[1], v[2]);
                } else {
                    m.setRotate(v[0]);
                }
            }
            matrix.preConcat(m);
            index = close + 1;
        }
        return matrix;
    }

    /**
     * Fill and stroke settings, inherited from enclosing elements.
     */
    private static class Style {
        /**
         * These defaults are the SVG initial values: black fill, no stroke and stroke width 1.
         */
        String fill = "#000000";
        String stroke = "none";
        float strokeWidth = 1;
        float fillOpacity = 1;
        float strokeOpacity = 1;
        float opacity = 1;
        Matrix matrix;

        Style inherit(Map<String, String> attrs) {
            Style s = new Style();
            // containsKey lets an explicit value, even "none", override the parent; an absent key
            // keeps the parent's value.
            s.fill = attrs.containsKey("fill") ? attrs.get("fill") : fill;
            s.stroke = attrs.containsKey("stroke") ? attrs.get("stroke") : stroke;
            // A stroke-width or fill-opacity that is missing or unparsable keeps the inherited
            // value rather than the SVG default.
            s.strokeWidth = number(attrs.get("stroke-width"), strokeWidth);
            s.fillOpacity = number(attrs.get("fill-opacity"), fillOpacity);
            s.strokeOpacity = number(attrs.get("stroke-opacity"), strokeOpacity);
            // opacity multiplies down the tree, so a child at 0.5 inside a group at 0.5 ends at
            // 0.25; the fill and stroke opacities replace the parent's value instead.
            s.opacity = opacity * number(attrs.get("opacity"), 1);
            s.matrix = matrix;
            String transform = attrs.get("transform");
            if (transform != null) {
                // The parent's matrix is copied before preConcat because, when there is no
                // transform, parent and child share the same Matrix object. The child's own
                // transform then acts first and its ancestors' after it.
                Matrix m = new Matrix();
                if (matrix != null) {
                    m.set(matrix);
                }
                m.preConcat(parseTransform(transform));
                s.matrix = m;
            }
            return s;
        }

        Paint fillPaint(int searchColor, int replaceColor) {
            // A fill of none, transparent or an unknown colour yields no fill Paint.
            Integer colour = parseColour(fill);
            if (colour == null) {
                return null;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(applyOpacity(replace(colour, searchColor, replaceColor), fillOpacity * opacity));
            return paint;
        }

        Paint strokePaint(int searchColor, int replaceColor, float theta) {
            Integer colour = parseColour(stroke);
            // No stroke Paint is made for a stroke that is none or unknown, or for a zero or
            // negative width.
            if (colour == null || strokeWidth <= 0) {
                return null;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            // theta multiplies the width as written; for example, width 2 with theta 1.5 gives 3.
            paint.setStrokeWidth(strokeWidth * theta);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(applyOpacity(replace(colour, searchColor, replaceColor), strokeOpacity * opacity));
            return paint;
        }

        private static int replace(int colour, int searchColor, int replaceColor) {
            // Only the RGB bits are compared, so a searchColor of 0xFF000000 matches #000000.
            if ((colour & 0xFFFFFF) != (searchColor & 0xFFFFFF)) {
                return colour;
            }
            // A replaceColor with an alpha byte of 0 is made opaque; for example, 0x00FF0000
            // becomes 0xFFFF0000.
            return (replaceColor >>> 24) == 0 ? replaceColor | 0xFF000000 : replaceColor;
        }

        private static int applyOpacity(int colour, float alpha) {
            if (alpha >= 1) {
                return colour;
            }
            // Scales the colour's existing alpha, so 255 at 0.5 gives 128; a negative opacity
            // gives 0.
            int a = Math.round(Color.alpha(colour) * Math.max(alpha, 0));
            return (colour & 0xFFFFFF) | (a << 24);
        }
    }

    /**
     * Reads SVG path data (M L H V C S Q T A Z, absolute and relative) into a Path.
     */
    static class PathDataParser {
        private final String s;
        /**
         * Read cursor shared by every reading method; each instance reads its string once from the
         * start.
         */
        private int pos;

        PathDataParser(String s) {
            this.s = s;
        }

        private void skipSeparators() {
            // Whitespace and commas count the same, so "1,2" and "1 2" read alike.
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
        }

        boolean hasNumber() {
            skipSeparators();
            if (pos >= s.length()) {
                return false;
            }
            char c = s.charAt(pos);
            // Only says whether a number could start here; nextNumber does the actual reading.
            return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
        }

        float nextNumber() {
            skipSeparators();
            int startPos = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                pos++;
            }
            boolean seenDot = false;
            boolean seenExp = false;
            // Accepts digits, one dot before any exponent, and one exponent with an optional sign.
            // "1.5.5" reads as 1.5 and leaves ".5" for the next call, and "-1e-3" gives -0.001.
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isDigit(c)) {
                    pos++;
                } else if (c == '.' && !seenDot && !seenExp) {
                    seenDot = true;
                    pos++;
                } else if ((c == 'e' || c == 'E') && !seenExp) {
                    seenExp = true;
                    pos++;
                    if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                        pos++;
                    }
                } else {
                    break;
                }
            }
            // If no digits were read, this substring is empty or only a sign and parseFloat throws
            // NumberFormatException.
            return Float.parseFloat(s.substring(startPos, pos));
        }

        private boolean nextFlag() {
            skipSeparators();
            // A flag is a single character, so compact arc flags such as "01" read as false and
            // then true; any character other than '1' counts as false.
            char c = s.charAt(pos++);
            return c == '1';
        }

        void parseInto(Path path) {
            // x and y track the current point, startX and startY the start of the subpath for Z,
            // and lastCtrl the control point that S and T reflect.
            float x = 0, y = 0, startX = 0, startY = 0;
            float lastCtrlX = 0, lastCtrlY = 0;
            char lastCmd = ' ';
            char cmd = ' ';
            while (true) {
                skipSeparators();
                if (pos >= s.length()) {
                    break;
                }
                char c = s.charAt(pos);
                // Letters other than the exponent marks are commands. Numbers with no new letter
                // repeat the previous command, and repeats after M or m become lines, so "M 0 0 10
                // 10" moves to (0,0) and then draws a line to (10,10).
                if (Character.isLetter(c) && c != 'e' && c != 'E') {
                    cmd = c;
                    pos++;
                } else if (cmd == ' ') {
                    throw new IllegalArgumentException("Path data must start with a command: " + s);
                } else if (cmd == 'M') {
                    cmd = 'L';
                } else if (cmd == 'm') {
                    cmd = 'l';
                }
                boolean rel = Character.isLowerCase(cmd);
                // Relative commands add the current point to each coordinate; absolute ones add
                // zero.
                float ox = rel ? x : 0;
                float oy = rel ? y : 0;
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + nextNumber();
                        y = oy + nextNumber();
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        break;
                    case 'L':
                        x = ox + nextNumber();
                        y = oy + nextNumber();
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + nextNumber();
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = (rel ? y : 0) + nextNumber();
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + nextNumber(), y1 = oy + nextNumber();
                        float x2 = ox + nextNumber(), y2 = oy + nextNumber();
                        x = ox + nextNumber();
                        y = oy + nextNumber();
                        path.cubicTo(x1, y1, x2, y2, x, y);
                        lastCtrlX = x2;
                        lastCtrlY = y2;
                        break;
                    }
                    case 'S': {
                        // After C or S, the first control point mirrors the last one about the
                        // current point, so current (10,10) and last control (5,5) give (15,15).
                        // Otherwise it is the current point.
                        boolean smooth = "CcSs".indexOf(lastCmd) >= 0;
                        float x1 = smooth ? 2 * x - lastCtrlX : x;
                        float y1 = smooth ? 2 * y - lastCtrlY : y;
                        float x2 = ox + nextNumber(), y2 = oy + nextNumber();
                        x = ox + nextNumber();
                        y = oy + nextNumber();
                        path.cubicTo(x1, y1, x2, y2, x, y);
                        lastCtrlX = x2;
                        lastCtrlY = y2;
                        break;
                    }
                    case 'Q': {
                        float x1 = ox + nextNumber(), y1 = oy + nextNumber();
                        x = ox + nextNumber();
                        y = oy + nextNumber();
                        path.quadTo(x1, y1, x, y);
                        lastCtrlX = x1;
                        lastCtrlY = y1;
                        break;
                    }
                    case 'T': {
                        // The same reflection applies to quadratics, but only when the previous
                        // segment was Q or T.
                        boolean smooth = "QqTt".indexOf(lastCmd) >= 0;
                        float x1 = smooth ? 2 * x - lastCtrlX : x;
                        float y1 = smooth ? 2 * y - lastCtrlY : y;
                        x = ox + nextNumber();
                        y = oy + nextNumber();
                        path.quadTo(x1, y1, x, y);
                        lastCtrlX = x1;
                        lastCtrlY = y1;
                        break;
                    }
                    case 'A': {
                        // Radii and rotation are never offset, even for a relative arc; only the
                        // endpoint is.
                        float rx = nextNumber(), ry = nextNumber();
                        float rotation = nextNumber();
                        boolean largeArc = nextFlag();
                        boolean sweep = nextFlag();
                        float x2 = ox + nextNumber(), y2 = oy + nextNumber();
                        arcTo(path, x, y, x2, y2, rx, ry, rotation, largeArc, sweep);
                        x = x2;
                        y = y2;
                        break;
                    }
                    case 'Z':
                        path.close();
                        // After a close, the current point returns to the subpath start, so the
                        // following relative coordinates count from there.
                        x = startX;
                        y = startY;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown path command " + cmd);
                }
                // Set after every segment, including implicit repeats, so S and T can check what
                // came just before them.
                lastCmd = cmd;
            }
        }

        /**
         * Elliptical arc from (x1,y1) to (x2,y2), converted from SVG endpoint parameters to a
         * centre, start angle and sweep, drawn with Path.arcTo.
         */
        private static void arcTo(Path path, float x1, float y1, float x2, float y2, float rx, float ry,
                                  float rotation, boolean largeArc, boolean sweep) {
            // A zero radius draws a straight line.
            if (rx == 0 || ry == 0) {
                path.lineTo(x2, y2);
                return;
            }
            rx = Math.abs(rx);
            ry = Math.abs(ry);
            double phi = Math.toRadians(rotation);
            double cos = Math.cos(phi), sin = Math.sin(phi);
            double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
            double x1p = cos * dx + sin * dy;
            double y1p = -sin * dx + cos * dy;
            double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
            // lambda above 1 means the radii are too small to reach the endpoint, so both are
            // scaled up just enough to reach it.
            if (lambda > 1) {
                rx *= Math.sqrt(lambda);
                ry *= Math.sqrt(lambda);
            }
            double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
            double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
            double coef = den == 0 ? 0 : Math.sqrt(Math.max(0, num / den));
            // Two ellipses fit both endpoints. Flipping the sign when largeArc equals sweep picks
            // the centre those flags call for.
            if (largeArc == sweep) {
                coef = -coef;
            }
            double cxp = coef * rx * y1p / ry;
            double cyp = -coef * ry * x1p / rx;
            double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
            double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
            double startAngle = angle(1, 0, (x1p - cxp) / rx, (y1p - cyp) / ry);
            double sweepAngle = angle((x1p - cxp) / rx, (y1p - cyp) / ry, (-x1p - cxp) / rx, (-y1p - cyp) / ry);
            // The sweep is forced to run in the direction the sweep flag asks for. For example, a
            // half circle from (0,0) to (10,0) with radius 5 has its centre at (5,0), starts at
            // 180 and sweeps -180, which a true sweep flag turns into +180.
            if (!sweep && sweepAngle > 0) {
                sweepAngle -= 360;
            } else if (sweep && sweepAngle < 0) {
                sweepAngle += 360;
            }
            RectF oval = new RectF((float) (cx - rx), (float) (cy - ry), (float) (cx + rx), (float) (cy + ry));
            // For a tilted ellipse, the whole path is rotated back, the axis-aligned arc is added,
            // and everything is rotated forward again about the centre. This tilts the new arc and
            // returns the earlier segments to where they were, up to float rounding.
            if (rotation == 0) {
                path.arcTo(oval, (float) startAngle, (float) sweepAngle, false);
            } else {
                Matrix m = new Matrix();
                m.setRotate(-rotation, (float) cx, (float) cy);
                path.transform(m);
                path.arcTo(oval, (float) startAngle, (float) sweepAngle, false);
                m.setRotate(rotation, (float) cx, (float) cy);
                path.transform(m);
            }
            // Ends exactly on the endpoint, whatever rounding arcTo produced.
            path.lineTo(x2, y2);
        }

        /**
         * Signed angle from u to v, kept between -180 and 180; for example, u (1,0) and v (0,1)
         * give 90.
         */
        private static double angle(double ux, double uy, double vx, double vy) {
            double a = Math.toDegrees(Math.atan2(uy, ux));
            double b = Math.toDegrees(Math.atan2(vy, vx));
            double d = b - a;
            while (d > 180) {
                d -= 360;
            }
            while (d < -180) {
                d += 360;
            }
            return d;
        }
    }
}
