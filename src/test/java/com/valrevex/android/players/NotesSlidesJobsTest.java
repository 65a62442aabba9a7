/*
 * Robolectric tests for the notes and slide-set players: reading pages, jumping through an index
 * screen, and behaviour when offline. Each test builds a player from playIntent and then reads the
 * HTML its WebViews last loaded. chooseInIndex opens an index activity from the player's menu and
 * taps a row. It then passes the index's result back to the player by hand, as the system would.
 * goOffline only changes the reported network state, so intents are built before it is called.
 */
package com.valrevex.android.players;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.notes.NoteIndexActivity;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.valrevex.android.slides.SlideIndexActivity;
import com.valrevex.android.slides.SlideSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotesSlidesJobsTest extends PlayerTestBase {

    /**
     * Menu item id passed to clickMenuItem to make the player start its index screen.
     */
    private static final int INDEX_MENU_ITEM = 3011;

    /**
     * Two pages. Page 1 holds a text clipping. Page 2 holds a document clipping whose file URL
     * should appear only while online.
     */
    private static final String NOTE = "{\"author_id\":1,\"clazz\":\"Note\",\"title\":\"Cell structure\",\"published\":true,\"note_pages\":["
            + "{\"id\":1,\"position\":1,\"clippings\":[{\"id\":1,\"type\":\"TextClipping\",\"contents\":\"<p>The nucleus holds the DNA.</p>\"}]},"
            + "{\"id\":2,\"position\":2,\"clippings\":[{\"id\":2,\"type\":\"DocumentClipping\","
            + "\"media\":{\"id\":9,\"name\":\"Membranes.pdf\",\"file_url\":\"https://files.studyapp.example/membranes.pdf\"}}]}]}";

    /**
     * Two slides, both using theme_1. slides_html gives one HTML body per slide, in position
     * order.
     */
    private static final String SLIDES = "{\"author_id\":1,\"clazz\":\"SlideSet\",\"title\":\"Cell slides\",\"published\":true,"
            + "\"config\":{\"theme\":\"theme_1\",\"font\":\"sans_two\",\"font_size\":\"medium\"},"
            + "\"slides_data\":[{\"id\":71,\"position\":1,\"template_name\":\"title\"},{\"id\":72,\"position\":2,\"template_name\":\"title\"}],"
            + "\"slides_html\":[\"<h1>Slide one</h1>\",\"<h1>Slide two</h1>\"]}";

    /**
     * Picks the page-th WebView in depth-first view order, which assumes one WebView per page in
     * page order. It returns the data of the last loadDataWithBaseURL call the shadow recorded.
     */
    private static String pageHtml(Activity activity, int page) {
        WebView webView = viewsOf(activity.getWindow().getDecorView(), WebView.class).get(page);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * A null active network makes the app's connectivity checks report no connection.
     */
    private void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Opens the index from the menu, taps its row and hands the index's result back to the player. */
    private void chooseInIndex(Activity player, Class<? extends Activity> indexClass, int rowId, int row) {
        // The menu click makes the player start the index. nextStartedActivity then hands back the
        // intent it started.
        shadowOf(player).clickMenuItem(INDEX_MENU_ITEM);
        Intent indexIntent = nextStartedActivity(player);
        assertEquals(indexClass.getName(), indexIntent.getComponent().getClassName());
        // Built from the player's own intent, so the index gets the same extras the player sent.
        Activity index = Robolectric.buildActivity(indexClass, indexIntent).setup().get();
        // Waits until more than row rows exist, so the get(row) below stays in range.
        waitFor("index rows", () -> viewsWithId(index.getWindow().getDecorView(), rowId).size() > row);

        viewsWithId(index.getWindow().getDecorView(), rowId).get(row).performClick();

        ShadowActivity shadowIndex = shadowOf(index);
        // The row tap must set RESULT_OK and finish the index. Then receiveResult gives the player
        // the same result onActivityResult would get.
        assertEquals(Activity.RESULT_OK, shadowIndex.getResultCode());
        assertTrue(index.isFinishing());
        shadowOf(player).receiveResult(indexIntent, shadowIndex.getResultCode(), shadowIndex.getResultIntent());
    }

    @Test
    public void readNotesAndJumpToAPageFromTheIndex() throws Exception {
        ResponsiveNotesActivity activity = Robolectric.buildActivity(ResponsiveNotesActivity.class, playIntent(NOTE)).setup().get();
        TextView pageCount = activity.findViewById(R.id.activity_notes_page_count);
        // The counter starts at the first page: "1 of 2".
        assertEquals("1 " + activity.getString(R.string.of) + " 2", pageCount.getText().toString());
        assertTrue(pageHtml(activity, 0).contains("<p>The nucleus holds the DNA.</p>"));
        assertTrue(pageHtml(activity, 1).contains("https://files.studyapp.example/membranes.pdf"));

        // Header row 1 is the second page, so the counter should move to "2 of 2".
        chooseInIndex(activity, NoteIndexActivity.class, R.id.list_item_note_page_header_layout, 1);

        assertEquals("2 " + activity.getString(R.string.of) + " 2", pageCount.getText().toString());
    }

    @Test
    public void offlineNotesShowDocumentsAsUnavailable() throws Exception {
        // The intent is built before going offline, because playIntent fetches the aid from the
        // server.
        Intent intent = playIntent(NOTE);
        goOffline();

        ResponsiveNotesActivity activity = Robolectric.buildActivity(ResponsiveNotesActivity.class, intent).setup().get();

        // Page index 1 is the page with the document clipping. Offline, its link is replaced by
        // the not-available message.
        String html = pageHtml(activity, 1);
        assertTrue(html.contains(activity.getString(R.string.note_pdf_not_available_offline)));
        assertTrue(!html.contains("membranes.pdf"));
    }

    @Test
    public void viewSlidesWithThemesAndJumpFromTheIndex() throws Exception {
        // Settings are stored before the activity opens, so its stylesheet request gets this CSS.
        loadSettings("{\"slide_themes_css\":\".theme_1 h1{color:#123456}\"}");
        SlideSetActivity activity = Robolectric.buildActivity(SlideSetActivity.class, playIntent(SLIDES)).setup().get();

        // The stylesheet arrives asynchronously, so the test waits for it before reading slide
        // HTML.
        waitFor("themes stylesheet", () -> ".theme_1 h1{color:#123456}".equals(activity.getThemesCss()));
        waitFor("slides", () -> viewsOf(activity.getWindow().getDecorView(), WebView.class).size() == 2);
        String html = pageHtml(activity, 0);
        // The slide's HTML must carry both its own content and the theme CSS inlined.
        assertTrue(html, html.contains("Slide one") && html.contains(".theme_1 h1{color:#123456}"));

        // Row 1 of the slide index is the second slide, ViewPager item 1, since items count from
        // zero.
        chooseInIndex(activity, SlideIndexActivity.class, R.id.frame_layout, 1);

        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.slide_set_activity_view_pager)).getCurrentItem());
    }

    @Test
    public void offlineSlidesUseTheCachedThemes() throws Exception {
        loadSettings("{\"slide_themes_css\":\".theme_1 h1{color:#123456}\"}");
        // The online run fetches and keeps the first stylesheet. The server's copy is then changed
        // to .changed{}.
        SlideSetActivity online = Robolectric.buildActivity(SlideSetActivity.class, playIntent(SLIDES)).setup().get();
        waitFor("themes stylesheet", () -> online.getThemesCss() != null);
        loadSettings("{\"slide_themes_css\":\".changed{}\"}");
        Intent intent = playIntent(SLIDES);
        goOffline();

        SlideSetActivity offline = Robolectric.buildActivity(SlideSetActivity.class, intent).setup().get();

        // Getting the first CSS back while offline shows it came from what the online run kept,
        // not from the server.
        assertEquals(".theme_1 h1{color:#123456}", offline.getThemesCss());
        waitFor("slides", () -> viewsOf(offline.getWindow().getDecorView(), WebView.class).size() == 2);
    }

    /**
     * Wraps the given JSON as {"settings": ...} in a temporary file and loads it into the fake
     * server's store. The file is removed when the JVM exits.
     */
    private void loadSettings(String settings) throws Exception {
        File file = File.createTempFile("settings", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"settings\":" + settings + "}").getBytes(StandardCharsets.UTF_8));
        server.store().load(file);
    }
}
