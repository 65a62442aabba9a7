package com.valrevex.android.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrevex.android.fragments.BaseWebViewStudyAidFragment;
import com.obdevan.android.library.model.Slide;
import com.obdevan.android.library.model.SlideProperty;
import com.obdevan.android.library.model.SlideSetConfig;
import com.obdevan.android.library.model.SlideTemplate;
import com.obdevan.android.library.utilities.FontUtils;
import com.obdevan.android.library.utilities.html.HtmlHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class SlideHelper
{

    /**
     * Builds a WebView that fills its parent, has a transparent background and no scrollbars, and
     * runs JavaScript. When limitHeight is set it is a MaxHeightWebView. The JS interface is
     * visible to pages as "JSInterface" only when one is passed.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public static WebView buildWebView(final Context context, WebViewClient client, BaseWebViewStudyAidFragment.JavaScriptInterface jsInterface, boolean limitHeight)
    {
        WebView webView;
        if (limitHeight)
            webView = new MaxHeightWebView(context, 1.77);
        else
            webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (jsInterface != null)
            webView.addJavascriptInterface(jsInterface, "JSInterface");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0x00000000);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Software layer: the view is drawn on the CPU and not with hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
        // Together with the wide viewport setting below, the page is laid out at its declared
        // viewport width and zoomed out to fit the view.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        return webView;
    }

    /**
     * x is a quarter, three quarters or half of the content width, and y is the view's top plus
     * half its height. With width 800, height 600 and getY 100, "left" gives (200, 400), "right"
     * gives (600, 400), and anything else, "centre" included, gives (400, 400). position must not
     * be null.
     */
    public static Point getViewImageAnimationStartPoint(SlideSetActivity parent, String position)
    {
        View activityContentView = parent.getContentLayout();

        Point point;
        if (position.equalsIgnoreCase("left"))
            point = new Point(activityContentView.getWidth() / 4, (int)activityContentView.getY() + activityContentView.getHeight() / 2);
        else if (position.equalsIgnoreCase("right"))
            point = new Point((int)(activityContentView.getWidth() * 0.75), (int)activityContentView.getY() + activityContentView.getHeight() / 2);
        else
            point = new Point(activityContentView.getWidth() / 2, (int)activityContentView.getY() + activityContentView.getHeight() / 2);
        return point;
    }

    /**
     * Builds the preview page for a slide, with every kind of rich media turned into a static
     * img.slide_image, so nothing in the preview plays or loads a frame.
     */
    public static String buildIndexHtml(SlideSetConfig config, String slideHtml, String themesCss, Slide slide)
    {
        // themesCss goes inline into a style tag. The other assets use relative paths, so they
        // resolve against whatever base URL the page is loaded with.
        String head = String.format("<link href=\"fonts.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<style type=\"text/css\">%s</style> \n" +
                        "<link href=\"slides/css/bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<link href=\"wysiwyg_editor.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<link href=\"slides/css/slides.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<script type='text/javascript' src='jquery/jquery-2.1.0.min.js'></script>\n" +
                        "<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'></script>\n" +
                        "<script type='text/javascript' src='slides/js/slides.js'></script>\n",
                themesCss);


        Document doc = Jsoup.parse(slideHtml);

        // replace all pdf slide document divs with image tags
        Elements pdfFrames = doc.select("div.slide_document");
        // A slide_document div becomes the PDF icon only if the slide has at least one pdf_media
        // property. With none, the div is left as it is.
        for (Element iframe : pdfFrames)
        {
            // each PDF div is replaced once, however many PDF properties the slide has
            for (SlideProperty slideProperty : slide.getProperties())
            {
                if (slideProperty.media != null && "pdf_media".equals(slideProperty.media.type))
                {

                    Element image = new Element(Tag.valueOf("img"), "");
                    image.attr("src", "./slides/icon_pdf.png");
                    image.attr("class", "slide_image");
                    iframe.replaceWith(image);
                    break;
                }
            }
        }

        // replace all video tags with static image tags
        Elements videos = doc.select("video");
        // The image takes the video's poster attribute. Jsoup returns an empty string for a
        // missing attribute, so a video without a poster gets an empty src.
        for (Element video : videos)
        {
            Element image = new Element(Tag.valueOf("img"), "");
            image.attr("src", video.attr("poster"));
            image.attr("class", "slide_image");
            video.replaceWith(image);
        }

        // replace all embed tags with static image tags
        Elements iframes = doc.select("iframe.embedly-embed");
        // An embed iframe is replaced only when some embed_media property's own embed HTML has a
        // first embedly iframe with the same src. The thumbnail comes from that property. Iframes
        // with no match stay in the page.
        for (Element iframe : iframes)
        {
            // we've got the iframe, now try and find the thumbnail url
            for (SlideProperty slideProperty : slide.getProperties())
            {
                if (slideProperty.media != null && "embed_media".equals(slideProperty.media.type))
                {

                    Document htmlDoc = Jsoup.parse(slideProperty.media.embed_code.html);
                    Element embedly = htmlDoc.select("iframe.embedly-embed").first();

                    if (embedly != null && iframe.attr("src").equals(embedly.attr("src")))
                    {
                        Element image = new Element(Tag.valueOf("img"), "");
                        image.attr("src", slideProperty.media.embed_code.thumbnailUrl);
                        image.attr("class", "slide_image");
                        iframe.replaceWith(image);
                    }

                }
            }
        }

        String s = doc.toString();

        // For example, theme "dark" and font size 3 give class="ss_dark" on the body and
        // "container font_size_3" on the wrapper div. config.getFont() must be a key in FONT_MAP,
        // because the lookup result is used directly.
        String body = String.format("<body id=\"slide_set_canvas\" class=\"ss_%s\" style=\"font-family: '%s'\"><div class=\"container font_size_%s\">%s</div></body>\n",
                config.getTheme(), FontUtils.FONT_MAP.get(config.getFont()).getFontFamily(), config.getFontSize(),
                s);

        String html = String.format("<!DOCTYPE html><html><head>%s</head>%s</html>", head, body);
        // The assembled string is parsed again so adjustEmbeds can search the whole page at once.
        Document htmlDocument = Jsoup.parse(html);
        html = adjustEmbeds(htmlDocument).toString();
        // Every &amp; in the serialised page goes back to &, so query strings in src attributes
        // read as written. This also applies to any &amp; in text.
        return html.replace("&amp;", "&");
    }

    /**
     * Builds the interactive slide page. Only span.property elements with data-type "media"
     * change. Each one is matched by its data-key to the first slide property with the same key,
     * and its media element is replaced according to that property's media type.
     */
    public static String buildHtml(SlideSetConfig config, String slideHtml, String themesCss, final Slide slide)
    {
        String head = String.format("<link href=\"fonts.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<style type=\"text/css\">%s</style> \n" +
                        "<link href=\"slides/css/bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<link href=\"wysiwyg_editor.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<link href=\"slides/css/slides.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                        "<script type='text/javascript' src='jquery/jquery-2.1.0.min.js'></script>\n" +
                        "<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'></script>\n" +
                        "<script type='text/javascript' src='slides/js/slides.js'></script>\n",
                themesCss);


        Document doc = Jsoup.parse(slideHtml);

        Elements spans = doc.select("span.property");
        spanLoop:
        for (Element span : spans)
        {
            if ("media".equals(span.attr("data-type")))
            {

                String key = span.attr("data-key");

                for (SlideProperty slideProperty : slide.getProperties())
                {
                    // After the first matching property is handled, continue spanLoop skips the
                    // other properties, unknown media types included.
                    if (key.equals(slideProperty.getKey()))
                    {
                        // once the matching property is handled, move on to the next span
                        switch (slideProperty.media.type)
                        {
                            case "image":
                            {
                                // The span is expected to hold the element each case selects.
                                // first() returns null when there is none.
                                Elements iframes = span.select("img.slide_image");
                                // there should only be one iframe within the property span tag
                                Element iframe = iframes.first();
                                Element div = HtmlHelper.getImageDiv("image_media", slideProperty.media.url);
                                iframe.replaceWith(div);
                                continue spanLoop;
                            }
                            case "pdf_media":
                            {
                                Elements iframes = span.select("div.slide_document");
                                // there should only be one iframe within the property span tag
                                Element iframe = iframes.first();
                                Element div = HtmlHelper.getPdfDiv("pdf_media", slideProperty.media);
                                iframe.replaceWith(div);
                                continue spanLoop;
                            }
                            case "video":
                            {
                                // The thumbnail tag is built first and handed to getVideoDiv
                                // together with the uploaded video's URL.
                                String imageTag = HtmlHelper.getImageTag(slideProperty.media.thumb_url);
                                Elements iframes = span.select("video");
                                // there should only be one iframe within the property span tag
                                Element iframe = iframes.first();
                                Element div = HtmlHelper.getVideoDiv("video_upload", slideProperty.media.url, imageTag);
                                iframe.replaceWith(div);
                                continue spanLoop;
                            }
                            case "embed_media":
                            {
                                // If the span's iframe src equals the src of the first embedly
                                // iframe in the property's embed HTML, that src is used. Otherwise
                                // embed_code.url is used. For example, with srcs "A" and "A" the
                                // URL is "A"; with "A" and "B" it is embed_code.url.
                                String videoUrl = null;
                                Elements iframes = span.select("iframe.embedly-embed");

                                // see whether src attr match
                                Element iframe = iframes.first();
                                Document htmlDoc = Jsoup.parse(slideProperty.media.embed_code.html);
                                Element embedly = htmlDoc.select("iframe.embedly-embed").first();

                                if (embedly != null && iframe.attr("src").equals(embedly.attr("src")))
                                {
                                    videoUrl = iframe.attr("src");
                                }

                                // if not, use api url
                                if (TextUtils.isEmpty(videoUrl))
                                {
                                    videoUrl = slideProperty.media.embed_code.url;
                                }

                                String imageTag = HtmlHelper.getImageTag(slideProperty.media.embed_code.thumbnailUrl);
                                Element div = HtmlHelper.getVideoDiv("video_embed", videoUrl, imageTag);
                                iframe.replaceWith(div);
                                continue spanLoop;
                            }
                            default:
                                continue spanLoop;
                        }
                    }
                }
            }
        }

        String s = doc.toString();

        String body = String.format("<body id=\"slide_set_canvas\" class=\"ss_%s\" style=\"font-family: '%s'\"><div class=\"container font_size_%s\">%s</div></body>\n",
                config.getTheme(), FontUtils.FONT_MAP.get(config.getFont()).getFontFamily(), config.getFontSize(),
                s);

        String html = String.format("<!DOCTYPE html><html><head>%s</head>%s</html>", head, body);
        Document htmlDocument = Jsoup.parse(html);
        html = adjustEmbeds(htmlDocument).toString();
        return html.replace("&amp;", "&");
    }

    /**
     * Changes the given document in place and returns it. Every .property_contents holding an
     * embedly iframe whose src contains "youtube" has "transparent" changed to "opaque" in that
     * iframe's src. It also gets an iframe-overlay youtube div whose id is the video or list id.
     */
    public static Document adjustEmbeds(Document htmlDocument)
    {
        // add an overlay element over youtube embeds, identified by the youtube id
        Elements propertyContentsElements = htmlDocument.select(".property_contents:has(iframe.embedly-embed[src*=youtube])");
        if(propertyContentsElements.size() > 0){
            for (Element propertyContentsElement : propertyContentsElements)
            {
                // The :has filter ensures at least one embedly iframe in this element, so get(0)
                // is in range.
                Element iframe = propertyContentsElement.select("iframe.embedly-embed").get(0);
                iframe.attr("src", iframe.attr("src").replace("transparent", "opaque"));

                Element iframeOverlayDiv = propertyContentsElement.appendElement("div");
                iframeOverlayDiv.addClass("iframe-overlay");
                iframeOverlayDiv.addClass("youtube");
                // &amp; is unescaped first so getYoutubeID can find a literal "&wmode=". When no
                // embed URL is found the id is an empty string.
                iframeOverlayDiv.attr("id", getYoutubeID(iframe.toString().replace("&amp;", "&")));
                propertyContentsElement.appendChild(iframeOverlayDiv);
            }
        }
        
        return htmlDocument;
    }

    /**
     * MEDIA_MEDIA slides have two images: the one whose parent has data-key media_1 (any case) is
     * "left", and the other is "right". Media-first templates give "left", media-last templates
     * give "right", and every other template gives "centre". getViewImageAnimationStartPoint
     * handles "centre" through its default branch.
     */
    public static String getPositionInSlide(Element imgElement, Slide slide)
    {
        String position;
        SlideTemplate template = slide.getTemplateType();
        if (template == SlideTemplate.MEDIA_MEDIA)
        {
            // there will be two images
            // check whether parent data key is media_1, if not the position must be right
            if (imgElement.parent().attr("data-key").equalsIgnoreCase("media_1"))
                position = "left";
            else
                position = "right";
        }
        else if (template == SlideTemplate.MEDIA_TEXT || template == SlideTemplate.MEDIA_RESOURCES)
        {
            position = "left";
        }
        else if (template == SlideTemplate.TEXT_MEDIA || template == SlideTemplate.RESOURCES_MEDIA)
        {
            position = "right";
        }
        else
        {
            position = "centre";
        }
        return position;
    }

    public static String buildInternalImageHref(String imageSrc, String position)
    {
        return String.format("%s?%s=%s&%s=%s", "app://image_clicked", "src", imageSrc, "position", position);
    }


    /**
     * Looks for the percent-encoded "youtube.com/embed/" and takes the text from there up to the
     * next encoded "?" (%3F). For example, "...youtube.com%2Fembed%2Fabc123%3Fwmode" gives
     * "abc123". If either marker is missing the result is "".
     */
    public static String getYoutubeID(String html)
    {

        String embedUrl = "youtube.com%2Fembed%2F";
        String embedEnd = "%3F";
        int embedIndex = html.indexOf(embedUrl);
        if (embedIndex < 0)
            return "";
        int startIndex = embedIndex + embedUrl.length();

        String subString = html.substring(startIndex);
        int endIndex = subString.indexOf(embedEnd);
        if (endIndex < 0)
            return "";
        String id = subString.substring(0, endIndex);

        // A playlist embed has "videoseries" where the id would be. The id then becomes the text
        // between the first encoded "&list=" and the last literal "&wmode=". For example,
        // "...%26list%3DPL42&wmode=..." gives "PL42".
        if ("videoseries".equals(id))
        {
            String listTag = "%26list%3D";
            String listEnd = "&wmode=";
            int listStartIndex = html.indexOf(listTag) + listTag.length();
            int listEndIndex = html.lastIndexOf(listEnd);
            id = html.substring(listStartIndex, listEndIndex);
        }
        return id;
    }
}
