package com.valrevex.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseWebViewStudyAidActivity;
import com.valrevex.android.slides.SlideHelper;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.customtabs.CustomTabsHelper;
import com.obdevan.android.library.customtabs.ServiceConnection;
import com.obdevan.android.library.customtabs.ServiceConnectionCallback;
import com.obdevan.android.library.customtabs.SessionHelper;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.media.MediaImageOverlayActivity;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.sqlite.DbWebViewClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.IntentHelper;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.media.VideoPlayerActivity;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseWebViewStudyAidFragment extends BaseFragment implements ServiceConnectionCallback {

    public static final String IMAGE_CLICKED_URL_BASE = "app://image_clicked";
    public static final String IMAGE_SRC_PARAMETER = "src";
    public static final String IMAGE_POSITION_PARAMETER = "position";

    public static final String RESOURCE_CLICKED_URL_BASE = "app://embed_clicked";
    public static final String RESOURCE_ID_PARAMETER = "id";

    protected View rootView;
    protected WebView webView;
    private JavaScriptInterface javaScriptInterface;
    /**
     * Alias of this fragment, used inside JavaScriptInterface runnables to reach the host
     * activity.
     */
    protected BaseWebViewStudyAidFragment context = this;
    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mConnection;
    private String mPackageNameToBind;
    /**
     * Set to true when the JavaScript bridge launches a YouTube player. The public accessors let
     * outside code read or reset it.
     */
    private boolean youTubePlayerOpen = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind to the custom tabs service so that we can connect
        // to it later ie: when we may need to display a link.
        bindCustomTabsService();
    }

    public boolean isYouTubePlayerOpen() {
        return youTubePlayerOpen;
    }

    public void setYouTubePlayerOpen(boolean isOpen) {
        this.youTubePlayerOpen = isOpen;
    }

    public void initialiseWebView() {
        BaseWebViewClient webViewClient = new BaseWebViewClient(getActivity());
        // The same bridge object is reused across rebuilds, because getJavaScriptInterface creates
        // it only once.
        webView = SlideHelper.buildWebView(getContext(), webViewClient, getJavaScriptInterface(), false);
    }

    public JavaScriptInterface getJavaScriptInterface() {
        if (javaScriptInterface == null) {
            javaScriptInterface = new JavaScriptInterface();
        }

        return javaScriptInterface;
    }

    /**
     * Extracts the wrapped media URL from an embedly widget URL. It takes the text between the
     * last "embedly.com/widgets/media.html?src=" and the last "%2Fembed%2F", then URL-decodes it.
     * For example, "...src=a%2Fb%2Fembed%2F" yields "a/b".
     */
    protected String getAudioBoomURL(String URL) {

        String preString = "embedly.com/widgets/media.html?src=";
        String postString = "%2Fembed%2F";

        int start = URL.lastIndexOf(preString);
        start += preString.length();

        int end = URL.lastIndexOf(postString);

        URL = URL.substring(start, end);

        try {
            // If decoding fails, the still-encoded substring is returned.
            URL = URLDecoder.decode(URL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return URL;
    }

    protected String getBaseUrl() {
        return "file:///android_asset/";
    }

    protected void getStudyAid(int studyAidId) {
        // The local database copy is tried first. An empty or null result triggers a network fetch
        // instead.
        String studyAidJSONString = Globals.getDatabaseHelper(getActivity()).getStudyAidJSON(studyAidId);

        try {
            if (TextUtils.isEmpty(studyAidJSONString)) {
                ObdeVanService service = ServiceGenerator.getObdeVanService(getActivity());
                Call<ResponseBody> call = service.getStudyAid(studyAidId);
                // The request is asynchronous, so openStudyAid runs from this callback after
                // getStudyAid has already returned.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject root = new JSONObject(response.body().string());
                            JSONObject studyAidJSON = root.optJSONObject("study_aid");
                            StudyAid studyAid = Globals.getStudyAidFromJSON(studyAidJSON);
                            // The parsed result is stored in the temporary holder before the null
                            // check, so a null study aid is stored too.
                            Globals.setTempStudyAidHolder(studyAid);
                            if (studyAid != null) {
                                BaseWebViewStudyAidFragment.this.openStudyAid(studyAid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or IO error is sent to onFailure, so the progress dialog
                            // is hidden and the could-not-load toast is shown.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The fragment may have detached by the time the request ends, so the host
                        // is checked before use.
                        if (getParentActivity() != null) {
                            getParentActivity().hideLoadingProgressDialog();
                            DialogHelper.showToast(getParentActivity(), R.string.could_not_load_study_aid_message);
                        }
                    }
                });
            } else {
                JSONObject jsonObject = new JSONObject(studyAidJSONString);
                StudyAid studyAid = Globals.getStudyAidFromJSON(jsonObject);
                if (studyAid != null) {
                    openStudyAid(studyAid);
                }
            }
        } catch (Exception e) {
            // Errors from the cached-JSON path are only printed.
            e.printStackTrace();
        }

    }

    public void openStudyAid(final StudyAid studyAid) {

        Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(getActivity(), studyAid);
        // Marks the launch as coming from an embed link. The extra is the string "true", not a
        // boolean.
        intent.putExtra("isEmbed", "true");

        startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_INDEX_ACTIVITY);
        getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }


    protected Point getViewImageAnimationStartPoint(String index) {
        // Returns the centre of the host's content layout, with y shifted by the view's top
        // position. For example, width 1080, y 200 and height 1600 give (540, 1000).
        View activityContentView = ((BaseWebViewStudyAidActivity) getParentActivity()).getContentLayout();

        return new Point(
                activityContentView.getWidth() / 2,
                (int) activityContentView.getY() + activityContentView.getHeight() / 2
        );
    }

    private void viewImage(String src, String index) {
        Intent intent = new Intent(getParentActivity(), MediaImageOverlayActivity.class);
        intent.putExtra("IMAGE_URL", src);
        // The Point from getViewImageAnimationStartPoint is passed under this key.
        intent.putExtra("EXIT_ANIMATION_RESOURCE_ID", getViewImageAnimationStartPoint(index));

        getParentActivity().showOverlayActivityWithNoAnimation(intent, 0);
    }

    private void openPdf(String url) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.parse(url), "application/pdf");
        // NO_HISTORY keeps the PDF viewer out of the back stack once the user leaves it.
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // The chooser lets the user pick a PDF app. If no activity can handle the intent, the
        // exception is caught and nothing opens.
        Intent intent = Intent.createChooser(target, "Open File");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void playMedia(String url) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("VIDEO_URL", url);
        startActivity(intent);
    }

    private void playEmbed(String url) {

        // getSession returns null when the Custom Tabs service is not connected, in which case the
        // tab opens without a session.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());

        builder
                .setToolbarColor(getResources().getColor(R.color.app_primary))
                .setShowTitle(false);

        builder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(getActivity(), R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);

        // Set the image for the close button.
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));

        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabsHelper.addKeepAliveExtra(getActivity(), customTabsIntent.intent);

        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

    private void bindCustomTabsService() {

        // If client is already connected then we don't need to.
        if (mClient != null) return;

        // If we have no package selected we must select one
        // from the list of compatible suppliers.
        if (TextUtils.isEmpty(mPackageNameToBind)) {
            mPackageNameToBind = CustomTabsHelper.getPackageNameToUse(getActivity());

            if (mPackageNameToBind == null) return; // still empty? Fall out.
        }

        // The ServiceConnection reports back through onServiceConnected and onServiceDisconnected,
        // which set or clear mClient.
        mConnection = new ServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(getActivity(), mPackageNameToBind, mConnection);
    }

    @Override
    public void onDestroy() {
        // Unbinding happens before super.onDestroy, while getActivity() still returns the host.
        unbindCustomTabsService();
        super.onDestroy();
    }

    private void unbindCustomTabsService() {
        // No connection exists if bindCustomTabsService returned early because no compatible
        // package was found.
        if (mConnection == null) return;
        try {

            // If we have a client, unbind from it.
            if (mClient != null) getActivity().unbindService(mConnection);

        } catch (Exception ignored) {

        } finally {

            // Reset these values so we get fresh data next time we need them.
            mClient = null;
            mCustomTabsSession = null;
        }
    }

    @Override
    public void onServiceConnected (CustomTabsClient client) {

        mClient = client;

        // warmup asks the browser to start up in advance so the first Custom Tab opens faster.
        if (mClient != null) mClient.warmup(0);
    }

    private CustomTabsSession getSession() {
        // With no client, any old session is dropped and null is returned. With a client, a
        // session is created once, published through SessionHelper, and kept until
        // unbindCustomTabsService clears it.
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(new NavigationCallback());
            SessionHelper.setCurrentSession(mCustomTabsSession);
        }
        return mCustomTabsSession;
    }

    @Override
    public void onServiceDisconnected() {
        mClient = null;
    }

    private static class NavigationCallback extends CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            // Do nothing currently...
        }
    }

    public class BaseWebViewClient extends DbWebViewClient {

        public BaseWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldHandleUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads pass the URL to shouldHandleUrl, so older and newer WebView callbacks
            // behave the same.
            String url = request.getUrl().toString();
            return shouldHandleUrl(url);
        }

        private boolean shouldHandleUrl(String urlStr) {
            boolean handled = true;

            if (urlStr.startsWith("file:///")) {
                handled = false;
            } else if (urlStr.startsWith(BaseWebViewStudyAidFragment.RESOURCE_CLICKED_URL_BASE)) {
                String studyAidId = Uri.parse(urlStr).getQueryParameter(RESOURCE_ID_PARAMETER);

                if (!TextUtils.isEmpty(studyAidId)) {
                    getParentActivity().showLoadingProgressDialog(true);
                    getStudyAid(Integer.valueOf(studyAidId));
                } else {
                    CrashlyticsHelper.logNonFatalException(getParentActivity(), new IllegalArgumentException(String.format("Could not parse study aid ID from URL %s.", urlStr)));
                    DialogHelper.showToast(getParentActivity(), R.string.could_not_load_study_aid_message);
                }
            } else if (urlStr.startsWith(BaseWebViewStudyAidFragment.IMAGE_CLICKED_URL_BASE)) {
                Uri uri = Uri.parse(urlStr);
                String imageSrc = uri.getQueryParameter(IMAGE_SRC_PARAMETER);
                String index = uri.getQueryParameter(IMAGE_POSITION_PARAMETER);

                if (!TextUtils.isEmpty(imageSrc)) {
                    viewImage(imageSrc, index);
                } else {
                    CrashlyticsHelper.logNonFatalException(getParentActivity(), new IllegalArgumentException(String.format("Could not parse image src from URL %s.", urlStr)));
                    DialogHelper.showToast(getParentActivity(), R.string.could_not_load_image_message);
                }
            } else if (!urlStr.equals("about:blank")){
                String urlToOpen = urlStr;

                if (urlStr.contains("scheme=soundcloud")) {
                    // Attempt to reconstruct the URL in the format expected by the Soundcloud app.
                    if (urlStr.contains("tracks:")) {
                        int schemeStartIndex = urlStr.indexOf("tracks:") + 7;
                        String url = urlStr.substring(schemeStartIndex);

                        int trackIdEndIndex = url.indexOf("#");
                        String trackId = url.substring(0, trackIdEndIndex);

                        urlToOpen = String.format("soundcloud://tracks:%s", trackId);
                    } else {
                        CrashlyticsHelper.logNonFatalException(getParentActivity(), new IllegalArgumentException(String.format("Soundcloud URL %s is not in expected format.", urlStr)));
                    }
                }

                // When IntentHelper.canHandleIntent reports no handler for the URL, a
                // not-installed toast is shown instead.
                if (IntentHelper.canHandleIntent(getParentActivity(), urlToOpen)) {
                    IntentHelper.openUrl(getContext(), urlToOpen);
                } else {
                    DialogHelper.showToast(getParentActivity(), R.string.app_not_installed_message);
                }
            }

            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page load hides the progress dialog, including the one shown for
            // embed links.
            if (getParentActivity() != null) {
                getParentActivity().hideLoadingProgressDialog();
            }
        }
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread. Apart from openImage and
     * the getStudyAid call in loadStudyAid, each UI action is posted to the host's UI thread with
     * runOnUiThread.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void openImage(final String imageSrc) {
            showImage(imageSrc);
        }

        @JavascriptInterface
        public void openPDF(final String url) {
            context.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The PDF is shown in a Custom Tab through an online document viewer that
                    // receives the PDF address as its url parameter; openPdf is not used here.
                    playEmbed("http://docs.google.com/gview?embedded=true&url=" + url);
                }
            });
        }

        @JavascriptInterface
        public void playVideo(final String url)
        {
            context.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playMedia(url);
                }
            });
        }

        @JavascriptInterface
        public void playEmbeded(final String url)
        {
            context.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playEmbed(url);
                }
            });
        }

        @JavascriptInterface
        public void loadStudyAid(int id, String type)
        {
            // getStudyAid runs on the calling bridge thread; only the progress dialog is posted to
            // the UI thread.
            getStudyAid(id);
            context.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getParentActivity().showLoadingProgressDialog(true);
                }
            });
        }

        @JavascriptInterface
        public void showYoutubePlayer(final String id) {

            // The flag is set on the bridge thread before the player intent is built.
            youTubePlayerOpen = true;

            context.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("youtube id", id);

                    Intent intent;
                    String ytID = id;

                    // IDs starting with "PL" open as playlists from the first item at time zero.
                    // All other IDs open as single videos. Both kinds autoplay in lightbox mode.
                    if (id.indexOf("PL") == 0)
                        intent  = YouTubeStandalonePlayer.createPlaylistIntent(getActivity(), EnvironmentHelper.getYouTubeDeveloperKey(), ytID, 0, 0, true, true);
                    else
                        intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), EnvironmentHelper.getYouTubeDeveloperKey(), ytID, 0, true, true);

                    startActivityForResult(intent, 1);
                }
            });
        }

        @JavascriptInterface
        public void openAudioBoomLink(final String url) {

            context.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void hideLoadingWheel() {
            // The host is checked because JavaScript may call this after the fragment has
            // detached.
            if (getParentActivity() != null) {
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getParentActivity().hideLoadingProgressDialog();
                    }
                });
            }
        }
    }

    private void showImage(String imageSrc) {
        Intent intent = new Intent(getActivity(), MediaImageOverlayActivity.class);
        intent.putExtra("IMAGE_URL", imageSrc);
        // Images opened from JavaScript use a fixed index of "1" and request code 1223, whereas
        // viewImage passes the clicked position and request code 0.
        intent.putExtra("EXIT_ANIMATION_RESOURCE_ID", getViewImageAnimationStartPoint("1"));

        getParentActivity().showOverlayActivityWithNoAnimation(intent, 1223);
    }
}
