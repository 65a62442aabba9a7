/*
 * Opens one note page holding image, video, document and linked-quiz clippings, with the HTML in
 * openNote checked to reference every one of them. Link taps are fed to the client as URLs built
 * from the fragment's URL base constants, and scripted taps call the page's JavaScript interface
 * directly. Each test then checks the next started intent or the latest toast. The quiz is stored
 * separately before the note so its id can be embedded and later opened.
 */
package com.valrevex.android.players;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.obdevan.android.library.media.MediaImageOverlayActivity;
import com.obdevan.android.library.utilities.media.VideoPlayerActivity;
import com.valrevex.android.R;
import com.valrevex.android.fragments.BaseWebViewStudyAidFragment;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.valrevex.android.quiz.QuizActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on media in a note page: links reach the page's WebViewClient, scripted taps its JSInterface. */
public class MediaJobsTest extends PlayerTestBase {

    /**
     * Media URLs for the clippings; openNote checks that the page HTML contains each one.
     */
    private static final String IMAGE = "https://files.studyapp.example/cell.png";
    private static final String VIDEO = "https://files.studyapp.example/mitosis.mp4";
    private static final String PDF = "https://files.studyapp.example/membranes.pdf";

    private ResponsiveNotesActivity activity;
    private WebView page;
    /**
     * Id of the separately stored quiz that the study aid clipping embeds.
     */
    private int linkedQuizId;

    @Before
    public void openNote() throws Exception {
        // The quiz is stored first because its id goes into embedded_study_aid_id, as a string.
        linkedQuizId = server.store().addStudyAid("{\"author_id\":1,\"clazz\":\"Quiz\",\"title\":\"Cell quiz\",\"published\":true,"
                + "\"quiz_impl\":{},\"questions\":[]}");
        activity = Robolectric.buildActivity(ResponsiveNotesActivity.class, playIntent("{\"author_id\":1,\"clazz\":\"Note\","
                + "\"title\":\"Cell structure\",\"published\":true,\"note_pages\":[{\"id\":1,\"position\":1,\"clippings\":["
                + "{\"id\":1,\"type\":\"ImageClipping\",\"media\":{\"id\":5,\"url\":\"" + IMAGE + "\"}},"
                + "{\"id\":2,\"type\":\"VideoUploadClipping\",\"media\":{\"id\":6,\"url\":\"" + VIDEO + "\",\"thumb_url\":\"" + IMAGE + "\"}},"
                + "{\"id\":3,\"type\":\"DocumentClipping\",\"media\":{\"id\":7,\"name\":\"Membranes\",\"file_url\":\"" + PDF + "\"}},"
                + "{\"id\":4,\"type\":\"StudyAidClipping\",\"embedded_study_aid_id\":\"" + linkedQuizId + "\","
                + "\"study_aid_type\":\"Quiz\",\"study_aid_title\":\"Cell quiz\",\"author_name\":\"Ann\"}]}]}")).setup().get();
        // The note page is the first WebView in the window.
        page = viewsOf(activity.getWindow().getDecorView(), WebView.class).get(0);
        // The shadow records the last loadDataWithBaseURL call, and its data is the rendered page
        // HTML.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The linked quiz appears in the HTML as a data-id attribute.
        assertTrue(html.contains(IMAGE) && html.contains(VIDEO) && html.contains(PDF) && html.contains("data-id='" + linkedQuizId + "'"));
    }

    private boolean tapLink(String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Callers ignore the returned flag and check the side effects instead.
        return client.shouldOverrideUrlLoading(page, url);
    }

    private BaseWebViewStudyAidFragment.JavaScriptInterface script() {
        // The object the page registered under the name "JSInterface", cast to the fragment's
        // interface type.
        return (BaseWebViewStudyAidFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface");
    }

    @Test
    public void imageTapOpensZoomAndImageWithoutSourceIsRefused() {
        // src carries the image URL and position its place on the page; the second tap below
        // leaves out src.
        tapLink(BaseWebViewStudyAidFragment.IMAGE_CLICKED_URL_BASE + "?src=" + IMAGE + "&position=1");

        Intent zoom = nextStartedActivity(activity);
        assertEquals(MediaImageOverlayActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(IMAGE, zoom.getStringExtra(MediaImageOverlayActivity.INTENT_EXTRA_IMAGE_URL));

        tapLink(BaseWebViewStudyAidFragment.IMAGE_CLICKED_URL_BASE + "?position=1");
        assertEquals(activity.getString(R.string.could_not_load_image_message), ShadowToast.getTextOfLatestToast());
        // Null means no activity was started for the tap without a source.
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void videoPlaysInTheVideoPlayer() {
        script().playVideo(VIDEO);
        // The condition is true at once, so this returns on its first check.
        waitFor("player started", () -> true);

        Intent player = nextStartedActivity(activity);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoPlayerActivity playerActivity = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        VideoView video = viewsOf(playerActivity.getWindow().getDecorView(), VideoView.class).get(0);
        // The player gets the clip URL as its video path.
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
    }

    @Test
    public void embeddedDocumentOpensInAViewerTab() {
        script().openPDF(PDF);
        // The condition is true at once, so this returns on its first check.
        waitFor("viewer started", () -> true);

        Intent viewer = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The document opens with ACTION_VIEW on an online viewer address, with the document URL
        // appended as is.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + PDF, viewer.getDataString());
    }

    @Test
    public void linkedStudyAidOpensItsPlayerAndBadIdIsRefused() {
        // The id goes in the query string; the second tap below leaves it empty and gets the error
        // toast.
        tapLink(BaseWebViewStudyAidFragment.RESOURCE_CLICKED_URL_BASE + "?id=" + linkedQuizId);

        Intent[] opened = new Intent[1];
        // Polled, since the linked aid's player may be started later.
        waitFor("linked aid", () -> (opened[0] = nextStartedActivity(activity)) != null);
        assertEquals(QuizActivity.class.getName(), opened[0].getComponent().getClassName());
        // The embed flag is passed as the string "true", not as a boolean.
        assertEquals("true", opened[0].getStringExtra("isEmbed"));

        tapLink(BaseWebViewStudyAidFragment.RESOURCE_CLICKED_URL_BASE + "?id=");
        assertEquals(activity.getString(R.string.could_not_load_study_aid_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithNoAppToOpenItShowsMessage() {
        // No activity in the test environment handles this link, so a message toast is shown and
        // nothing is started.
        tapLink("https://www.studyapp.example/about");

        assertEquals(activity.getString(R.string.app_not_installed_message), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity(activity));
    }
}
