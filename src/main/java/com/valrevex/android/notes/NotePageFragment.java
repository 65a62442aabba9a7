/*
 * Turns one note page into a self-contained HTML document and shows it in a WebView. newInstance
 * builds the fragment with the note's shared config and one page. onCreateView reads both back and
 * calls populateFragment. populateFragment builds the document once through renderPage, which
 * concatenates getClippingHtml for each clipping inside a gridster list and wraps the result in a
 * head of local stylesheets and scripts. The finished document is cached in htmlDoc and reused,
 * along with the WebView, whenever the view is created again, so the page is rebuilt only while
 * htmlDoc is still null.
 */
package com.valrevex.android.notes;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.valrevex.android.fragments.BaseWebViewStudyAidFragment;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.Clipping;
import com.obdevan.android.library.model.NoteConfig;
import com.obdevan.android.library.model.NotePage;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.ValidationUtils;
import com.obdevan.android.library.utilities.html.HtmlHelper;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NotePageFragment extends BaseWebViewStudyAidFragment {

    /**
     * Themes in which a clipping whose contents contain an h1 keeps its full padding on phones;
     * getClippingHtml matches these against the note's theme.
     */
    private static final String[] THEMES = {"theme_1", "theme_2", "theme_3"};

    public static final String EMBED_DIMENS_REGEX = "width=\\\"[0-9]+\\\"\\sheight=\\\"[0-9]+\\\"\\s";

    private static Pattern embedPattern;

    /**
     * Used as the body background only when a note config exists but has no background colour of
     * its own.
     */
    private static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";

    private NotePage notePage;
    private String htmlDoc;
    private boolean firstLoad;
    /**
     * Stays empty until renderPage copies a non-null theme from the config; it becomes the body
     * class and feeds the padding rule in getClippingHtml.
     */
    private String theme = "";
    private NoteConfig noteConfig;

    /**
     * Arguments go into the fragment Bundle rather than fields so the framework can restore them
     * when it recreates the fragment through its no-argument constructor.
     */
    public static NotePageFragment newInstance(NoteConfig noteConfig, NotePage notePage) {
        NotePageFragment fragment = new NotePageFragment();
        Bundle args = new Bundle();
        args.putParcelable("NOTE_CONFIG", noteConfig);
        args.putParcelable("NOTE_PAGE", notePage);
        fragment.setArguments(args);
        return fragment;
    }

    public NotePageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResourceId(), container, false);
        // Both arguments are read before populateFragment because renderPage needs the config and
        // the page.
        noteConfig = getArguments().getParcelable("NOTE_CONFIG");
        notePage = getArguments().getParcelable("NOTE_PAGE");
        populateFragment();
        firstLoad = true;
        return rootView;
    }

    private void populateFragment() {
        // htmlDoc lives as long as the fragment instance, so returning to this page reuses the
        // built document instead of rendering every clipping again.
        if(htmlDoc == null){
            renderPage();
        }
        // While a YouTube player is open, the WebView content is left as it is; the flag is
        // cleared and the loading dialog hidden instead of reloading.
        if (!isYouTubePlayerOpen()) {
            if (webView == null) {
                initialiseWebView();
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A view can have only one parent, so the reused WebView is detached from any earlier
            // layout before it is added to this page's container.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            ((ViewGroup) rootView.findViewById(R.id.web_view_layout)).addView(webView);
            // The base URL from getBaseUrl lets the relative stylesheet, script and ClippingImages
            // paths in htmlDoc resolve.
            webView.loadDataWithBaseURL(getBaseUrl(), htmlDoc, "text/html", "utf-8", null);
        } else {
            setYouTubePlayerOpen(false);
            getParentActivity().hideLoadingProgressDialog();
        }
    }

    @Override
    public void initialiseWebView() {
        super.initialiseWebView();
        // With overview mode and the wide viewport both off, the page lays out at the WebView's
        // own width instead of zooming out, which leaves sizing to the note's responsive script.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
    }

    @Override
    public BaseActivity getParentActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_note_page;
    }

    /**
     * Builds one gridster list item for a clipping: size and position data attributes, a contents
     * div carrying colour, border and padding, then markup for the clipping's type.
     * deviceHasConnection decides whether document and video clippings render their media or an
     * offline message, and a type matching no branch leaves the contents div empty.
     */
    private String getClippingHtml(final Clipping clip, boolean deviceHasConnection) {
        String html;
        // Border
        String borderStr = "";
        boolean noBorder = true;
        // One border value is shared by every enabled side. For example, thickness 2, style solid
        // and colour #000 with top and left set gives 'border-top: 2px solid #000; border-left:
        // 2px solid #000; '. With no side set, the string becomes 'border:none;'.
        String border = String.format("%spx %s %s", clip.getBorderThickness(), clip.getBorderStyle(), clip.getBorderColour());
        if (clip.isBorderTop()) {
            borderStr += String.format("border-top: %s; ", border);
            noBorder = false;
        }
        if (clip.isBorderBottom()) {
            borderStr += String.format("border-bottom: %s; ", border);
            noBorder = false;
        }
        if (clip.isBorderLeft()) {
            borderStr += String.format("border-left: %s; ", border);
            noBorder = false;
        }
        if (clip.isBorderRight()) {
            borderStr += String.format("border-right: %s; ", border);
            noBorder = false;
        }
        if (noBorder) {
            borderStr = "border:none;";
        }
        String styleString = String.format(" style='background-color:%s; %s'", clip.getColour(), borderStr);

        // Layout
        html = String.format("<li data-sizex='%d' data-sizey='%d' data-col='%d' data-row='%d'>", clip.getSizex(), clip.getSizey(), clip.getCol(), clip.getRow());

        // Padding
        boolean ignorePadding = Arrays.asList(THEMES).contains(theme) && clip.getContents().contains("<h1>");
        // On phones, padding above 25 is capped unless the theme is in THEMES and the contents
        // hold an h1; for example, padding 40 with theme '' becomes 25. The cap is written back
        // into the clipping, so later reads of this object see 25.
        if (clip.getPadding() > 25 && UIUtils.isPhone(getContext()) && !ignorePadding) {
            clip.setPadding(25);
        }
        html += String.format("<div class='contents' style='padding: %spx; background-color:%s; %s'>", clip.getPadding(), clip.getColour(), borderStr);

        // Contents
        if (clip.getType().equals("TextClipping")) {
            html += "<div class='clipping_display' style='background-color:" + clip.getColour() + ";'>";
            html += clip.getContents();
            html += "</div>";

        } else if (clip.getType().equals("ImageClipping")) {
            // An empty media URL adds no image and leaves the contents div empty; a non-empty URL
            // also serves as the div's id.
            String src = clip.media.url;
            if (!src.isEmpty()) {
                String imgTag = HtmlHelper.getImageTag(src);
                String divTag = String.format("<div class='clipping_display image_clipping' id='%s' style='background-color:%s;'>%s</div>", src, clip.getColour(), imgTag);
                html += divTag;
            }

        } else if (clip.getType().equals("DocumentClipping")) {
            // Offline, documents and uploaded videos show a grey 300px placeholder with a
            // localized message in place of media that needs the network.
            if (deviceHasConnection) {
                String src = clip.media.file_url;
                if (!src.isEmpty()) {
                    String pdfTag = HtmlHelper.getPdfTag("pdf_media", clip.media);
                    html += pdfTag;
                }
            } else {
                html += String.format("<div style='font-family: Arial; background-color:#ededed; color:black; height:300px; text-align:center;'><p>%s</p></div>", getString(R.string.note_pdf_not_available_offline));
            }

        } else if (clip.getType().equals("VideoUploadClipping")) {
            if (deviceHasConnection) {
                // The video tag wraps the thumbnail image, so nothing is added when the thumbnail
                // URL is empty.
                String src = clip.media.thumb_url;
                if (!src.isEmpty()) {
                    String imgTag = HtmlHelper.getImageTag(src);
                    String videoTag = HtmlHelper.getVideoTag("video_upload", clip.media.url, clip.getColour(), imgTag);
                    html += videoTag;
                }
            } else {
                html += String.format("<div style='font-family: Arial; background-color:#ededed; color:black; height:300px; text-align:center;'><p>%s</p></div>", getString(R.string.note_video_not_available_offline));
            }

        } else if (clip.getType().equals("VideoClipping")) {
            if (deviceHasConnection) {
                // Jsoup parses the embed code to pull the src of its first iframe; without an
                // iframe, the stored embed URL is used instead.
                Document doc = Jsoup.parse(clip.media.embed_code.html);
                Element frame = doc.select("iframe").first();
                String src = frame != null ? frame.attr("src") : clip.media.embed_code.url;

                String imgSrc = clip.media.thumb_url;
                if (!imgSrc.isEmpty()) {
                    String imgTag = HtmlHelper.getImageTag(imgSrc);
                    String videoTag = HtmlHelper.getVideoTag("video_embed", src, clip.getColour(), imgTag);
                    html += videoTag;
                }
            } else {
                html += String.format("<div style='font-family: Arial; background-color:#ededed; color:black; height:300px; text-align:center;'><p>%s</p></div>", getString(R.string.note_video_not_available_offline));
            }

        } else if (clip.getType().equals("StudyAidClipping")) {
            String innerHtml;

            // A private clipping shows only a fixed message, so the embedded aid's title and
            // author are never placed on the page.
            if (clip.isPrivate()) {
                innerHtml = String.format("<div class='clipping_private'>%s</div>", getString(R.string.resource_private_or_deleted));

            } else {
                // The author and title both pass through cleanHtml before they are inserted into
                // markup.
                String author = ValidationUtils.cleanHtml(clip.getAuthorName());
                String authorStyledTag = "<span class='clipping_author'>" + author + "</span>";
                String type = getTypeString(clip.getStudyAidType());
                String typeByAuthorStyled = type + " " + getString(R.string.by) + " " + authorStyledTag;
                String title = ValidationUtils.cleanHtml(clip.getStudyAidTitle());

                // The icon path is built from the study aid type code, giving each type its own
                // artwork_<type>.png under ClippingImages.
                innerHtml = String.format("<img class='resource_icon' src='ClippingImages/artwork_%s.png'><div class='clipping_title'>%s</div><div class='clipping_meta'>%s</div>", clip.getStudyAidType(), title, typeByAuthorStyled);
            }

            // The data-id, data-type and data-private attributes carry the embedded aid's identity
            // and visibility into the page markup.
            String studyAidClippingTag = String.format("<div class='embedded_resource studyaidclipping %s' data-id='%s' data-type='%s' data-private='%s'><div class='study_aid_clipping'>%s</div></div>", clip.getStyle(), clip.getEmbeddedStudyAidId(), clip.getStudyAidType(), clip.isPrivate(), innerHtml);
            html += studyAidClippingTag;

        } else if (clip.getType().equals("TitleClipping")) {
            String divTag = String.format("<div class='clipping_display_title'>" +
                    "<h2>%s</h2>" +
                    "</div>", clip.getContents());
            html = divTag + html;
        }

        // Closes the contents div and list item opened above, for every clipping type.
        html += "</div></li>";
        return html;
    }

    /**
     * Maps a study aid type code to the display label used in the 'type by author' line.
     */
    private String getTypeString(String typeCd) {
        return StudyAidListing.getTypeString(getContext(), typeCd);
    }

    /**
     * Reads noteConfig and notePage, so it must run after onCreateView has set them. Without a
     * config, the body background stays empty and the theme keeps its previous value.
     */
    public void renderPage() {
        String html = new String();
        html += "<ul class='gridster'>";
        String backgroundColor = "";
        if (noteConfig != null) {
            if (noteConfig.getBackgroundColor() == null) {
                backgroundColor = DEFAULT_BACKGROUND_COLOR;
            } else {
                backgroundColor = noteConfig.getBackgroundColor();
            }
            theme = noteConfig.getTheme() != null ? noteConfig.getTheme() : theme;
        }

        // Connectivity is checked once per render and passed to each clipping, so all clippings in
        // one render agree on online or offline markup.
        boolean deviceHasConnection = ApiClient.getInstance().doesDeviceHaveConnection(getContext());

        for (final Clipping clip : notePage.getClippings()) {
            html += getClippingHtml(clip, deviceHasConnection);
        }

        html += "<br/>";
        html += "</ul>";
        // The three %s slots take the background colour, the theme class and the clipping list, in
        // that order; the asset paths are relative to the base URL used when loading.
        htmlDoc = String.format("<!DOCTYPE html><html> \n<head> \n" +
                "<link href=\"fonts.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                "<link href=\"notes/css/notes.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                "<link href=\"wysiwyg_editor.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                "<link href=\"notes/css/default.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                "<link href=\"jquery/jquery.gridster.css\" rel=\"stylesheet\" type=\"text/css\" /> \n" +
                "<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'></script>\n" +
                "<script type='text/javascript' src='jquery/jquery-2.1.0.min.js'></script>" +
                "<script type='text/javascript' src='jquery/jquery.gridster.js'></script>" +
                "<script type='text/javascript' src='notes/js/responsiveNoteWebView.js'></script>\n" +
                "</head> \n<body style='background-color: %s' class='%s'>%s</body>\n</html>", backgroundColor, theme, html);
        Log.d("html", htmlDoc);
    }

}
