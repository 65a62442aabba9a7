/*
 * Shows one slide's HTML in a WebView inside a SlideSetActivity. newInstance packs the slide and
 * its raw HTML into the fragment arguments, and onCreate reads them back. onCreateView inflates
 * the layout and configures the WebView. Each onResume rebuilds the page through SlideHelper,
 * using the activity's slide config and theme CSS. When the device has no connection, video
 * elements are replaced with a placeholder before the page loads with the asset folder as its base
 * URL.
 */
package com.valrevex.android.slides;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valrevex.android.R;
import com.valrevex.android.fragments.BaseWebViewStudyAidFragment;
import com.obdevan.android.library.model.Slide;
import com.obdevan.android.library.net.ApiClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class SlideFragment extends BaseWebViewStudyAidFragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String FRAGMENT_ARGUMENT_SLIDE = "SLIDE";
    private static final String FRAGMENT_ARGUMENT_HTML = "HTML";

    private SlideSetActivity parentActivity;
    /**
     * True from view creation until the first onResume after it.
     */
    private boolean firstLoad;

    protected Slide slide;
    private String html;

    /**
     * Values passed through the arguments are restored by Android when it recreates the fragment
     * with its no-argument constructor.
     */
    public static SlideFragment newInstance(Slide slide, String html) {
        SlideFragment fragment = new SlideFragment();

        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_ARGUMENT_SLIDE, slide);
        args.putString(FRAGMENT_ARGUMENT_HTML, html);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host makes onAttach throw, so getParentActivity returns a SlideSetActivity
        // whenever the fragment is attached.
        if (activity instanceof SlideSetActivity) {
            parentActivity = (SlideSetActivity) activity;
        } else {
            throw new IllegalArgumentException(String.format("Parent activity must be an instance of %s.", SlideSetActivity.class.getSimpleName()));
        }
    }

    @Override
    public SlideSetActivity getParentActivity() {
        return parentActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps slide and html across configuration changes, and onAttach
        // hands it the new activity.
        setRetainInstance(true);

        slide = getArguments().getParcelable(FRAGMENT_ARGUMENT_SLIDE);
        html = getArguments().getString(FRAGMENT_ARGUMENT_HTML);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and webView are base-class fields; webView must be set before initialiseWebView
        // configures it.
        rootView = inflater.inflate(getLayoutResourceId(), container, false);
        webView = (WebView) rootView.findViewById(R.id.webview);

        initialiseWebView();
        firstLoad = true;

        return rootView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_slide;
    }

    /**
     * Runs on every resume, so the page is rebuilt and the connection checked again each time the
     * fragment returns.
     */
    protected void populateFragment() {
        final String correctedHtml = SlideHelper.buildHtml(getParentActivity().getSlideConfig(),
                html,
                getParentActivity().getThemesCss(),
                slide);

        // If we're offline, the video isn't going to load, as it'll require downloading.
        // Therefore, just replace the video element with some text saying it's not available.
        String htmlToSet;

        boolean deviceHasConnection = ApiClient.getInstance().doesDeviceHaveConnection(getActivity());

        if (!deviceHasConnection) {
            // Parsing happens only offline; online, the built HTML is loaded unchanged.
            Document htmlDocument = Jsoup.parse(correctedHtml);
            Elements videos = htmlDocument.body().select("video");

            Element div = new Element(Tag.valueOf("div"), "");
            div.addClass("video-js");
            div.attr("style", "padding: 25px; font-family: Arial; background-color:#ededed; color:black; height:300px;");
            div.html("<p>Video not available offline.</p>");

            // With no video elements the loop does nothing, but the page is still re-serialised
            // from the parsed document.
            for (Element video : videos) {
                video.replaceWith(div);
            }

            htmlToSet = htmlDocument.toString();
        } else {
            htmlToSet = correctedHtml;
        }

        // The asset-folder base URL lets relative paths in the slide HTML resolve to files bundled
        // in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlToSet, "text/html", "utf-8", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateFragment();
        firstLoad = false;
    }

    @Override
    public void initialiseWebView() {
        BaseWebViewClient webViewClient = new BaseWebViewClient(getActivity());
        webView.setWebViewClient(webViewClient);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled without the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Scale 1 together with overview mode and a wide viewport makes the page start zoomed out
        // to fit the view width.
        webView.setInitialScale(1);

        // Exposes the interface object to page scripts as JSInterface; JavaScript is enabled next
        // so the page can call it.
        webView.addJavascriptInterface(getJavaScriptInterface(), "JSInterface");
        webView.getSettings().setJavaScriptEnabled(true);

        // A transparent background lets the fragment layout show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setUseWideViewPort(true);
    }
}
