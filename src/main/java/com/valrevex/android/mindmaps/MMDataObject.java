/*
 * Wraps one mind map node as a drawable SVGDataObject. The constructor does most of the work: it
 * copies the node's ids, depth, text, shape, annotations and media URL, defaults its size, picks
 * background and text colours, lays out the canvas rectangles, builds the shape pictures and
 * typeface, and starts an asynchronous image download. getEdgePoints places a top, right, bottom
 * and left connection point for the node's shape. pathBetweenPoints picks the nearest pair of
 * those points between two nodes and derives two curve control points. Child lookups scan the
 * shared list from MindMapActivity.getMmDataObject() by parent id, and a Parcel round trip carries
 * only a subset of the fields.
 */
package com.valrevex.android.mindmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.svg.SVG;
import com.valrevex.android.utilities.svg.SVGDataObject;
import com.valrevex.android.utilities.svg.SVGParser;
import com.obdevan.android.library.model.Annotations;
import com.obdevan.android.library.model.MindMapNode;
import com.obdevan.android.library.utilities.ColourHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.imagedownload.ImageDownloader;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

/**
 * Adds node-specific state to SVGDataObject: an annotation rectangle, a completion tick rectangle,
 * a completion flag and a second shape picture. Fields such as rect, text, svgImage, ep, start,
 * end, cp1 and cp2 are assigned here but declared in SVGDataObject.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MMDataObject extends SVGDataObject implements Parcelable {

    //region Constants
    public static final int TRACKED_FILL_COLOR = 0xFFCCCCCC;
    //endregion


    //region Local Fields
    MindMapNode node;               //Node to reference data by
    /**
     * Set in initMMDataObject to a box 15 wide and 20 high, starting 5 px right of the node's
     * right edge and ending at the node's top.
     */
    RectF rectAnnotation;           //Area of canvas to draw annotations circle
    /**
     * A 20 by 20 box ending 5 px left of the node's left edge, sitting just above the node's top.
     */
    RectF rectCheckBox;             //Area of canvas to draw completed markers tick
    ArrayList<Annotations> annotations; //Readable list of annotations
    /**
     * Initialised as true when the node has a current-user completion marker id greater than zero.
     */
    boolean checked;                //Is this node marked as completed
    /**
     * Same raw shape resource as svgImage, but filled with TRACKED_FILL_COLOR. getSvgImage(true)
     * returns it.
     */
    SVG svgImageTracked;
    /**
     * Created lazily by getImageDownloader and reused afterwards.
     */
    private ImageDownloader imageDownloader;

    //endregion


    //region Constructors
    public MMDataObject(Context context, MindMapNode _node) {
        // The context must be set before initMMDataObject runs, because the SVG pictures and the
        // typefaces are loaded from its resources and assets.
        this.context = context;
        node = _node;
        // Placeholder only; getEdgePoints replaces ep during initialisation.
        ep = new EdgePoints();
        initMMDataObject();
    }

    /**
     * The order of steps matters. Size defaults come before getEdgePoints, the width and height
     * copies and the rectangles. The background is set before generateSVGImages, which fills the
     * picture with it. Width and height are set before loadImage, which resizes the download to
     * them.
     */
    private void initMMDataObject() {
        //Set ID
        id = node.getId();
        parentId = node.getParentId();

        // Depth is computed against the node list of the map held by MindMapActivity, so a map
        // must already be loaded when this object is built.
        depth = node.nodeDepth(MindMapActivity.getMm().getNodes());

        //Check if is an outlined node
        outline = node.getOutline();

        //Generate Paint for Text
        tPaint = new TextPaint();
        paint = new Paint();

        //Create Text
        text = node.getText();

        shape = node.getShape();
        //Set annotations readable list
        annotations = node.getAnnotations();
        //Set up image
        if(node.media != null) {
            // image takes url, embed_media takes the embed code's thumbnail URL, and video takes
            // thumb_url. Any other type leaves imageURL as it was, so loadImage may skip it.
            switch (node.media.type) {
                case "image":
                    imageURL = node.media.url;
                    break;
                case "embed_media":

                    imageURL = node.media.embed_code.thumbnailUrl;
                    break;
                case "video":
                    imageURL = node.media.thumb_url;
                    break;
            }
        }

        // Each dimension is checked on its own: a zero width becomes 320 and a zero height
        // becomes 66.
        if(node.getWidth() == 0) {
            // The defaults are written back into the node, so the later reads of node.getWidth()
            // and getHeight() in getEdgePoints, the rectangles and generateSVGImages all see 320
            // by 66.
            node.setWidth(320);
        }
        if(node.getHeight() == 0) {
            node.setHeight(66);
        }
        //setup path points to connect nodes, from the defaulted size
        getEdgePoints(node);

        //Set Width
        width = node.getWidth();
        //Set Height
        height = node.getHeight();
        //Set background colour
        MindMapActivity.getMm().getMindMapConfig();

        // An empty or literal "null" colour gives a black background. Otherwise the text colour is
        // whichever of black or white contrasts more with the background; for example, a yellow
        // 0xFFFFFF00 background contrasts more with black, so black is chosen.
        if (TextUtils.isEmpty(node.getColor()) ||
                "null".equals(node.getColor())) {
            background = 0xFF000000;
            textColour = 0xFFFFFFFF;
        } else {
            background = ColourHelper.getColorAsInt(node.getColor());
            textColour = (ColorUtils.calculateContrast(0xFF000000, background)
                    > ColorUtils.calculateContrast(0xFFFFFFFF, background) ? 0xFF000000 : 0xFFFFFFFF);
        }
        lightnessFilter = false;
        // A text colour set on the node, when it is not empty or "null", replaces the contrast
        // choice made above. Without one, the same black-or-white contrast rule is applied again.
        if (node != null && node.getTextColor() != null &&
                !"null".equals(node.getTextColor()) && !"".equals(node.getTextColor())) {
            textColour = ColourHelper.getColorAsInt(node.getTextColor());
        } else {
            textColour = (ColorUtils.calculateContrast(0xFF000000, background)
                    > ColorUtils.calculateContrast(0xFFFFFFFF, background) ? 0xFF000000 : 0xFFFFFFFF);
        }

        // Node positions are relative to the canvas centre, so half of CANVAS_SIZE is added. For
        // example, with a canvas of 2000 and xPos -100, left is 900, and a 320-wide node gives
        // right 1220.
        float left = (float) (MindMapActivity.CANVAS_SIZE / 2) + node.getXPos();
        float top = (float) (MindMapActivity.CANVAS_SIZE / 2) + node.getYPos();
        float right = left + node.getWidth();
        float bottom = top + node.getHeight();

        //Set rect of object
        rect = new RectF(left, top, right, bottom);
        //Set rect of annotation
        rectAnnotation = new RectF(left + width + 5, top - 20, left + width + 20, top);

        //Set rect for completed marker
        rectCheckBox = new RectF(left - 25, top - 20, left - 5, top);

        //Set text size
        tPaint.setTextSize(node.getTextSize() > 0 ? (float) node.getTextSize() : 16);
        //Set text colour
        tPaint.setColor(this.textColour);
        //Set Anti Aliasing
        tPaint.setAntiAlias(true);
        //Set paint for shape
        paint.setColor(this.background);
        //Set line drawing style for shape
        paint.setStyle(Paint.Style.FILL);
        //Is there a checked marker completed record
        checked = node.getCurrentUserCompletionMarkerId() > 0;
        //Generate SVG's
        generateSVGImages();
        //Text Font
        int style = Typeface.NORMAL;
        // The text size falls back to 16 when the node's size is zero or negative.
        Typeface tp;
        // FontList.valueOf throws IllegalArgumentException for a name that is not a constant, so
        // the default branch only covers constants without a case of their own.
        FontList fonts = FontList.valueOf(node.getTextFont().toUpperCase());
        switch (fonts) {
            // Families with separate bold and italic files choose the file for each flag
            // combination and leave style at NORMAL, so no synthetic styling is applied.
            case SANS_ONE: {
                if (node.getTextBold() && node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ptf76f-webfont.ttf");
                } else if (node.getTextBold()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ptf75f-webfont.ttf");
                } else if (node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ptf56f-webfont.ttf");
                } else {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ptf55f-webfont.ttf");
                }
                break;
            }
            case SANS_TWO: {
                if (node.getTextBold() && node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-BoldItalic-webfont.ttf");
                } else if (node.getTextBold()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold-webfont.ttf");
                } else if (node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic-webfont.ttf");
                } else {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular-webfont.ttf");
                }
                break;
            }
            // This family uses a single file, so bold and italic are synthesised through
            // configureTextStyle. The two handwritten fonts below are handled the same way.
            case SANS_THREE:
                tp = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Reg-webfont.ttf");
                style = configureTextStyle(style);
                break;
            case SANS_FOUR: {
                if (node.getTextBold() && node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-bi-webfont.ttf");
                } else if (node.getTextBold()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-b-webfont.ttf");
                } else if (node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-ri-webfont.ttf");
                } else {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-r-webfont.ttf");
                }
                break;
            }
            case HANDWRITTEN_ONE:
                tp = Typeface.createFromAsset(context.getAssets(), "fonts/ComingSoon.ttf");
                style = configureTextStyle(style);
                break;
            case HANDWRITTEN_TWO:
                tp = Typeface.createFromAsset(context.getAssets(), "fonts/indieflower-webfont.ttf");
                style = configureTextStyle(style);
                break;
            case SERIF_ONE: {
                if (node.getTextBold() && node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/vollkorn-bolditalic-webfont.ttf");
                } else if (node.getTextBold()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/vollkorn-bold-webfont.ttf");
                } else if (node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/vollkorn-italic-webfont.ttf");
                } else {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/vollkorn-regular-webfont.ttf");
                }
                break;
            }
            case SLAB_SERIF: {
                if (node.getTextBold() && node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/arvo-bolditalic-webfont.ttf");
                } else if (node.getTextBold()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/arvo-bold-webfont.ttf");
                } else if (node.getTextItalic()) {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/arvo-italic-webfont.ttf");
                } else {
                    tp = Typeface.createFromAsset(context.getAssets(), "fonts/arvo-regular-webfont.ttf");
                }
                break;
            }
            default:
                tp = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular-webfont.ttf");
                break;
        }
        // Typeface.create applies style on top of the chosen file. For families with dedicated
        // style files, style is still NORMAL here.
        tPaint.setTypeface(Typeface.create(tp, style));
        // Runs last, because the download is resized to the width and height set above.
        loadImage(context);
    }

    /**
     * Returns BOLD when bold is requested, with or without italic, and NORMAL for italic alone.
     * Italic is drawn with a -0.25 horizontal skew, and bold also sets FAKE_BOLD_TEXT_FLAG. With
     * neither flag set, the incoming style is returned unchanged and tPaint is not touched.
     */
    private int configureTextStyle(int style) {
        if (node.getTextBold() || node.getTextItalic()) {
            if(node.getTextBold() && node.getTextItalic()) {
                style = Typeface.BOLD;
                tPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                //Skew text to italic
                tPaint.setTextSkewX((float) -0.25);
            } else if (node.getTextBold()) {
                style = Typeface.BOLD;
                tPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            } else {
                style = Typeface.NORMAL;
                //Skew text to italic
                tPaint.setTextSkewX((float) -0.25);
            }
        }
        return style;
    }

    private static boolean lightnessFilter = false;


    /**
     * Skips null, empty and "null" URLs. Otherwise Picasso downloads asynchronously into a
     * throwaway ImageView, resized to the node's width and height, and the bitmap is copied into
     * image on success. Until then image stays unset, and errors are ignored.
     */
    public void loadImage(final Context context) {
        if(imageURL != null && !imageURL.equalsIgnoreCase("null") && !imageURL.equals("")) {
            // In the DEV environment, the base URL is prepended to the stored path. Elsewhere,
            // imageURL is used as it is.
            String imageURLFinal = String.format("%s%s", EnvironmentHelper.ENVIRONMENT == Environment.DEV ? EnvironmentHelper.getBaseUrl() : "", imageURL);
            final ImageView imageView = new ImageView(context);
            Globals.getPicasso(context).load(imageURLFinal).resize(width, height).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                }

                @Override
                public void onError() {
                }
            });
        }
    }
    //endregion


    //region SVG Methods
    public void generateSVGImages() {
        // The shape name is upper-cased into SVGShapes. An unknown name throws
        // IllegalArgumentException, and constants without a case reset this object's shape field
        // to ROUNDED_RECTANGLE. RECTANGLE and ROUNDED_RECTANGLE load no picture, which leaves
        // svgImage and svgImageTracked untouched.
        SVGShapes mmShape = SVGShapes.valueOf(node.getShape().toUpperCase());
        boolean isSVG = false;
        int res = 0;
        float theta = 1.0f;
        switch (mmShape) {
            case ELLIPSE: {
                isSVG = true;
                res = R.raw.ellipse;
                break;
            }
            case TRIANGLE: {
                isSVG = true;
                res = R.raw.triangle;
                break;
            }
            case PENTAGON: {
                isSVG = true;
                res = R.raw.pentagon;
                break;
            }
            case HEXAGON: {
                isSVG = true;
                res = R.raw.hexagon;
                break;
            }
            case DIAMOND: {
                isSVG = true;
                res = R.raw.diamond;
                break;
            }
            case STAR: {
                isSVG = true;
                res = R.raw.star;
                break;
            }
            case SPEECH_BUBBLE_ROUNDED_OBLONG: {
                isSVG = true;
                res = R.raw.speech_bubble_rounded_oblong;
                break;
            }
            case SPEECH_BUBBLE_ROUND: {
                isSVG = true;
                res = R.raw.speech_bubble_round;
                break;
            }
            case THINK_BUBBLE: {
                isSVG = true;
                res = R.raw.think_bubble;
                break;
            }
            case RECTANGLE: {
                break;
            }
            case ROUNDED_RECTANGLE: {
                break;
            }
            default: {
                setShape("ROUNDED_RECTANGLE");
                break;
            }
        }
        if (isSVG) {
            // Both pictures come from the same raw resource and differ only in the fill colour
            // argument: the node background for svgImage and TRACKED_FILL_COLOR for the tracked
            // copy.
            svgImage = SVGParser.getSVGFromResource(context.getResources(), res, 0x00123456, this.background, theta);
            svgImage.resizePicture(node.getHeight(), node.getWidth());
            svgImageTracked = SVGParser.getSVGFromResource(context.getResources(), res, 0x00123456, MMDataObject.TRACKED_FILL_COLOR, theta);
            svgImageTracked.resizePicture(node.getHeight(), node.getWidth());
        }
    }

    /**
     * Lazily creates one ImageDownloader per object and returns the same instance on later calls.
     */
    private ImageDownloader getImageDownloader() {

        if(imageDownloader == null){
            imageDownloader = new ImageDownloader();
        }

        return imageDownloader;
    }

    //endregion


    //region Relation Methods
    public void getEdgePoints(MindMapNode node) {
        // x and y are the node's top-left corner in canvas coordinates. Shapes without a branch of
        // their own (ellipse, hexagon, diamond and both rectangles) use the final else. For
        // example, a 320 by 66 node at (1000, 500) gets T (1160, 505), R (1320, 533), B (1160,
        // 561) and L (1000, 533).
        EdgePoints edges = new EdgePoints();
        int x = node.getXPos() + (MindMapActivity.CANVAS_SIZE / 2);
        int y = node.getYPos() + (MindMapActivity.CANVAS_SIZE / 2);
        // For a triangle, the right and left points sit at the bottom corners, 5 px inward, and
        // the top point is 5 px below the apex.
        if(node.getShape().equalsIgnoreCase("triangle")) {
            edges.setT(new Point((node.getWidth() / 2) + x,y + 5));
            edges.setR(new Point((node.getWidth() + x) - 5,node.getHeight() + y));
            edges.setB(new Point((node.getWidth() / 2) + x, node.getHeight() + y));
            edges.setL(new Point(x + 5, node.getHeight() + y));
        } else if(node.getShape().equalsIgnoreCase("pentagon")) {
            // Pentagon side points are pulled inward by 5% of the width and raised by 12% of the
            // height. A 320 by 66 node gives x_diff 16 and y_diff 7, since the cast truncates
            // 7.92.
            int x_diff = (int) (node.getWidth() * 0.05);
            int y_diff = (int) (node.getHeight() * 0.12);
            edges.setT(new Point((node.getWidth() / 2) + x,y));
            edges.setR(new Point((node.getWidth() + x) - x_diff,(node.getHeight() / 2) + y - y_diff));
            edges.setB(new Point((node.getWidth() / 2) + x, node.getHeight() + y));
            edges.setL(new Point(x + x_diff, (node.getHeight() / 2) + y - y_diff));
        } else if(node.getShape().equalsIgnoreCase("star")) {
            // The star uses the pentagon's side offsets and also lifts its bottom point by 15% of
            // the height.
            int x_diff = (int) (node.getWidth() * 0.05);
            int y_diff = (int) (node.getHeight() * 0.12);
            int y_diff_offset = (int) (node.getHeight() * 0.15);
            edges.setT(new Point((node.getWidth() / 2) + x,y + 5));
            edges.setR(new Point((node.getWidth() + x) - x_diff,(node.getHeight() / 2) + y - y_diff));
            edges.setB(new Point((node.getWidth() / 2) + x, node.getHeight() + y - y_diff_offset));
            edges.setL(new Point(x + x_diff, (node.getHeight() / 2) + y - y_diff));
        } else if(node.getShape().equalsIgnoreCase("think_bubble")) {
            // For the think bubble, the bottom point moves left by 31% of the width. The right
            // point is raised by 25% of the height and the left point by 17.5%.
            int x_diff = (int) (node.getWidth() * 0.31);
            int y_diff_right = (int) (node.getHeight() * 0.25);
            int y_diff_left = (int) (node.getHeight() * 0.175);
            int y_diff_bottom = (int) (node.getHeight() * 0.05);
            edges.setT(new Point((node.getWidth() / 2) + x,y + 5));
            edges.setR(new Point((node.getWidth() + x), (node.getHeight() / 2) + y - y_diff_right));
            edges.setB(new Point((node.getWidth() / 2) + x - x_diff, (node.getHeight()) + y - y_diff_bottom));
            edges.setL(new Point(x, (node.getHeight() / 2) + y - y_diff_left));
        } else if(node.getShape().equalsIgnoreCase("speech_bubble_round")) {
            // The round speech bubble's bottom point moves left by 20% of the width, and both side
            // points are raised by 10% of the height.
            int x_diff = (int) (node.getWidth() * 0.2);
            int y_diff = (int) (node.getHeight() * 0.1);
            edges.setT(new Point((node.getWidth() / 2) + x,y));
            edges.setR(new Point((node.getWidth() + x), (node.getHeight() / 2) + y - y_diff));
            edges.setB(new Point((node.getWidth() / 2) + x - x_diff, (node.getHeight()) + y));
            edges.setL(new Point(x, (node.getHeight() / 2) + y - y_diff));
        } else if(node.getShape().equalsIgnoreCase("speech_bubble_rounded_oblong")) {
            // The oblong speech bubble's bottom point moves right, by 18.25% of the width, instead
            // of left.
            int x_diff = (int) (node.getWidth() * 0.1825);
            int y_diff = (int) (node.getHeight() * 0.1);
            edges.setT(new Point((node.getWidth() / 2) + x,y));
            edges.setR(new Point((node.getWidth() + x), (node.getHeight() / 2) + y - y_diff));
            edges.setB(new Point((node.getWidth() / 2) + x + x_diff, (node.getHeight()) + y));
            edges.setL(new Point(x, (node.getHeight() / 2) + y - y_diff));
        } else {
            edges.setT(new Point((node.getWidth() / 2) + x,y + 5));
            edges.setR(new Point((node.getWidth() + x), (node.getHeight() / 2) + y));
            edges.setB(new Point((node.getWidth() / 2) + x, (node.getHeight()) + y - 5));
            edges.setL(new Point(x, (node.getHeight() / 2) + y));
        }
        // ep is replaced with a new object, so any EdgePoints reference taken earlier keeps the
        // old positions.
        ep = edges;

    }

    //Get distance between 2 points
    public float distance(Point s, Point e) {

        float dx = s.x-e.x;
        float dy = s.y-e.y;
        return (float)Math.sqrt(dx*dx+dy*dy);

    }

    //Find the closest pair of edge points between 2 nodes and the curve control points
    public void pathBetweenPoints(EdgePoints ep1, EdgePoints ep2) {

        // -1 means no pair has been measured yet. The strict comparison keeps the first of any
        // tied pairs, scanning ep1 and then ep2 in the order top, right, bottom, left. The winning
        // pair and its edge names are stored in the inherited start, end, start_edge and end_edge
        // fields.
        float lowest = -1;

        Point[] p1eps = new Point[] { ep1.getT(), ep1.getR(), ep1.getB(), ep1.getL() };
        Point[] p2eps = new Point[] { ep2.getT(), ep2.getR(), ep2.getB(), ep2.getL() };

        String[] edges_lookup = new String[] { "top", "right", "bottom", "left" };

        for(int x = 0; x < 4; x++) {
            Point p1 = p1eps[x];
            for(int y = 0; y < 4; y++) {
                Point p2 = p2eps[y];
                float current = distance(p1, p2);
                if(lowest == -1 || current < lowest) {
                    lowest = current;
                    start = p1;
                    end = p2;
                    start_edge = edges_lookup[x];
                    end_edge = edges_lookup[y];
                }
            }
        }

        // dx and dy hold the end point's coordinates, so the start-side adjustment below still
        // measures from the original end after ex and ey have changed.
        float sx = start.x;
        float sy = start.y;
        float tx = start.x;
        float ty = start.y;
        float ex = end.x;
        float ey = end.y;
        float dx = end.x;
        float dy = end.y;

        // Each control point moves halfway toward the other endpoint along the axis of its edge.
        // For example, start on a right edge at (100, 50) and end on a left edge at (300, 150)
        // give cp2 (200, 150) and cp1 (200, 50), so the curve leaves and arrives horizontally.
        if(end_edge.equalsIgnoreCase("left")) {
            ex=ex-(ex-sx)/2;
        } else if(end_edge.equalsIgnoreCase("right")) {
            ex=ex+(sx-ex)/2;
        } else if(end_edge.equalsIgnoreCase("top")) {
            ey=ey-(ey-sy)/2;
        } else if(end_edge.equalsIgnoreCase("bottom")) {
            ey=ey+(sy-ey)/2;
        }

        if(start_edge.equalsIgnoreCase("left")) {
            tx=tx-(tx-dx)/2;
        } else if(start_edge.equalsIgnoreCase("right")) {
            tx=tx+(dx-tx)/2;
        } else if(start_edge.equalsIgnoreCase("top")) {
            ty=ty-(ty-dy)/2;
        } else if(start_edge.equalsIgnoreCase("bottom")) {
            ty=ty+(dy-ty)/2;
        }

        // The casts to int truncate fractional halves toward zero.
        cp1 = new Point();
        cp1.x = (int)tx;
        cp1.y = (int)ty;

        cp2 = new Point();
        cp2.x = (int)ex;
        cp2.y = (int)ey;

    }
    //endregion


    //region Transform Methods
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        // The result is RGB_565, so any transparency in bm is not kept.
        Bitmap bitmapResult = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);

        // Calculate the scaling factor to be used
        float scaleX = newWidth / (float) bm.getWidth();
        float scaleY = newHeight / (float) bm.getHeight();

        // Pivoting at the origin makes drawing bm at (0, 0) cover the whole result.
        float pivotX = 0;
        float pivotY = 0;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale (scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas (bitmapResult);
        canvas.drawColor(android.graphics.Color.TRANSPARENT);
        canvas.setMatrix(scaleMatrix);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap (bm, 0, 0, p);

        return  bitmapResult;
    }
    //endregion


    //region Getters & Setters
    public EdgePoints getEp() {
        return ep;
    }

    @SuppressWarnings("unused")
    public void setEp(EdgePoints _ep) {
        ep = _ep;
    }

    @Override
    public RectF getRect() {
        return rect;
    }

    @Override
    public void setRect(RectF _rect) {
        rect = _rect;
    }

    @Override
    public TextPaint gettPaint() {
        return tPaint;
    }

    @SuppressWarnings("unused")
    public void settPaint(TextPaint _tPaint) {
        tPaint = _tPaint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint _paint) {
        paint = _paint;
    }

    /**
     * true returns the TRACKED_FILL_COLOR copy. Either picture is unset for rectangle shapes, or
     * when generateSVGImages has not run, as in objects rebuilt from a Parcel.
     */
    public SVG getSvgImage(boolean tracking) {
        if (tracking) {
            return svgImageTracked;
        } else {
            return svgImage;
        }
    }

    public void setSvgImage(SVG _svgImage) {
        svgImage = _svgImage;
    }

    public String getShape() {
        return shape;
    }

    /**
     * Changes only this object's field. generateSVGImages and getEdgePoints read the shape from
     * the node instead.
     */
    public void setShape(String _shape) {
        shape = _shape;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String _text) {
        text = _text;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer _width) {
        width = _width;
    }

    @Override
    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer _height) {
        height = _height;
    }

    @Override
    public int getBackground() {
        return background;
    }

    @SuppressWarnings("unused")
    public void setBackground(int _background) {
        background = _background;
    }

    public int getTextColour() {
        return textColour;
    }

    @SuppressWarnings("unused")
    public void setTextColour(int _textColour) {
        this.textColour = _textColour;
    }

    @Override
    public Bitmap getImage() {
        return image;
    }

    @SuppressWarnings("unused")
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public RectF getRectAnnotation() {
        return rectAnnotation;
    }

    @SuppressWarnings("unused")
    public void setRectAnnotation(RectF _rectAnnotation) {
        rectAnnotation = _rectAnnotation;
    }

    public RectF getRectCheckBox() {
        return rectCheckBox;
    }

    @SuppressWarnings("unused")
    public void setRectCheckBox(RectF _rectCheckBox) {
        rectCheckBox = _rectCheckBox;
    }

    public ArrayList<Annotations> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(ArrayList<Annotations> _annotations) {
        annotations = _annotations;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean _checked) {
        checked = _checked;
    }

    @Override
    public String getImageURL() {
        return imageURL;
    }

    @SuppressWarnings("unused")
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean _outline) {
        outline = _outline;
    }

    @Override
    public int getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(int _parentId) {
        parentId = _parentId;
    }

    @Override
    public int getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public void setId(int _id) {
        id = _id;
    }

    /**
     * Objects rebuilt from a Parcel have no context until this is called.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Uses the left point's x plus half the width and the top point's y plus half the height. For
     * the default shapes the top point is 5 px below the top edge, so L.x 1000 and T.y 505 with a
     * 320 by 66 node give (1160, 538).
     */
    public Point getCenterPoint() {
        Point result = new Point();
        result.x = getEp().getL().x + width / 2;
        result.y = getEp().getT().y + height / 2;
        return result;
    }

    /**
     * Depth-first: each direct child is followed by all of its own descendants, in list order.
     * Parent ids must form a tree, because each child triggers another full scan of the shared
     * list.
     */
    public ArrayList<MMDataObject> getAllChildren() {
        ArrayList<MMDataObject> children = new ArrayList<>();
        for (MMDataObject mo : MindMapActivity.getMmDataObject()) {
            if (mo.getParentId() == id) {
                children.add(mo);
                ArrayList<MMDataObject> newChildList =  mo.getAllChildren();
                if (newChildList.size() > 0) {
                    children.addAll(newChildList);
                }
                Log.i("CHILD FOUND", mo.getText());
            }
        }
        Log.i("CHILD COUNT after loop", children.size() + "");
        return children;
    }
    //endregion


    //region Parcelable Methods
    protected MMDataObject(Parcel in) {
        // Reads must follow the exact order of writeToParcel. Fields not in the parcel, such as
        // text, paints, colours, width, height, SVG pictures and context, keep their defaults.
        node = (MindMapNode) in.readValue(MindMapNode.class.getClassLoader());
        rect = (RectF) in.readValue(RectF.class.getClassLoader());
        rectAnnotation = (RectF) in.readValue(RectF.class.getClassLoader());
        rectCheckBox = (RectF) in.readValue(RectF.class.getClassLoader());
        parentId = in.readInt();
        id = in.readInt();
        // The leading byte tells a null list (0x00) apart from a present one (0x01), which may be
        // empty.
        if (in.readByte() == 0x01) {
            annotations = new ArrayList<>();
            in.readList(annotations, Annotations.class.getClassLoader());
        } else {
            annotations = null;
        }
        checked = in.readByte() != 0x00;
        imageURL = in.readString();
        depth = in.readInt();
    }

    /**
     * Used by Android to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<MMDataObject> CREATOR = new Parcelable.Creator<MMDataObject>() {
        @Override
        public MMDataObject createFromParcel(Parcel in) {
            return new MMDataObject(in);
        }

        @Override
        public MMDataObject[] newArray(int size) {
            return new MMDataObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue needs MindMapNode to be a type Parcel supports, such as Parcelable or
        // Serializable; otherwise it throws at runtime.
        dest.writeValue(node);
        dest.writeValue(rect);
        dest.writeValue(rectAnnotation);
        dest.writeValue(rectCheckBox);
        dest.writeInt(parentId);
        dest.writeInt(id);
        if (annotations == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(annotations);
        }
        dest.writeByte((byte) (checked ? 0x01 : 0x00));
        dest.writeString(imageURL);
        dest.writeInt(depth);
    }
    //endregion

    public MindMapNode getNode() {
        return node;
    }

    public void setNode(MindMapNode node) {
        this.node = node;
    }

    /**
     * Collects direct children only, with no recursion and no logging, in the order of the shared
     * list.
     */
    public ArrayList<MMDataObject> getDirectChildrenOrig() {
        ArrayList<MMDataObject> children = new ArrayList<>();
        for (MMDataObject mo : MindMapActivity.getMmDataObject()) {
            if (mo.getParentId() == id) {
                children.add(mo);
            }
        }
        return children;
    }

    /**
     * Copies the references into a list typed by the superclass, because an
     * ArrayList<MMDataObject> is not an ArrayList<SVGDataObject>. The objects themselves are
     * shared, not copied.
     */
    public static ArrayList<SVGDataObject> mmToSVGDataObjects (ArrayList<MMDataObject> mmDataObjects) {
        ArrayList<SVGDataObject> svgDataObjects = new ArrayList<>();
        for (MMDataObject mmDataObject:mmDataObjects) {
            svgDataObjects.add(mmDataObject);
        }
        return svgDataObjects;
    }
}
