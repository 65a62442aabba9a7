/*
 * Checks the home activity feed: paging and refresh, the filter to only the user's own posts,
 * where each part of an update card leads, aggregated updates, and link previews. Data is seeded
 * through HomeTestBase helpers and server.store(). Each test opens home, waits for matching feed
 * items, and then checks item counts or the intents that taps start.
 */
package com.valrevex.android.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.AggregatedStatusUpdateActivity;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.valrevex.android.groups.GroupDetailActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class FeedJobsTest extends HomeTestBase {

    @Test
    public void feedShowsUpdatesLoadsMoreAndRefreshes() {
        int aid = addNote(me, "Cell notes");
        // Twenty-five updates are more than one page, so the first load shows more than 20 adapter
        // items and scrolling must add more.
        for (int i = 1; i <= 25; i++) {
            addPublishedUpdate(me, aid, "Update " + i);
        }
        HomeActivity home = openHome();
        RecyclerView list = feedList(home);

        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20);
        int firstPage = list.getAdapter().getItemCount();
        // Scrolling by a very large distance reaches the end of the list, which is where the next
        // page is requested.
        list.scrollBy(0, 1000000);
        waitFor("next page", () -> list.getAdapter().getItemCount() > firstPage);

        addPublishedUpdate(me, addNote(me, "Fresh notes"), "Fresh update");
        // The refresh is called on the fragment directly, not through a swipe gesture. The note
        // added after the first load must then appear.
        feed(home).onRefreshRequested();
        waitFor("refreshed", () -> feedItemWith(home, "Fresh notes") != null);
    }

    @Test
    public void pageUnderTwentyItemsIsTheLast() {
        int aid = addNote(me, "Cell notes");
        for (int i = 1; i <= 3; i++) {
            addPublishedUpdate(me, aid, "Update " + i);
        }
        HomeActivity home = openHome();
        RecyclerView list = feedList(home);

        waitFor("feed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Scrolling to the end gives the feed the chance to add more items, which it must not do
        // with only three updates.
        list.scrollBy(0, 1000000);
        // Three updates and no load-more row.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void filterMeShowsOnlyOwnUpdates() {
        int bob = addUser("bob@studyapp.example", "Bob", "Stone");
        // Bob is a friend, so his update shows in the unfiltered feed and its removal proves the
        // filter works.
        befriend(me, bob);
        addPublishedUpdate(me, addNote(me, "Ann notes"), "Mine");
        addPublishedUpdate(bob, addNote(bob, "Bob notes"), "His");
        HomeActivity home = openHome();
        waitFor("both updates", () -> feedItemWith(home, "Ann notes") != null && feedItemWith(home, "Bob notes") != null);

        feed(home).getView().findViewById(R.id.activity_feed_fragment_filter_text_view).performClick();
        ListView filters = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        ListAdapter adapter = filters.getAdapter();
        // Clicks the row at position 1 with its view, position and id, the same way a user's tap
        // arrives. The label check below shows this is the "me" filter.
        filters.performItemClick(adapter.getView(1, null, filters), 1, adapter.getItemId(1));

        waitFor("own updates only", () -> feedItemWith(home, "Ann notes") != null && feedItemWith(home, "Bob notes") == null);
        assertEquals(home.getString(R.string.activity_feed_filter_me),
                ((TextView) feed(home).getView().findViewById(R.id.activity_feed_fragment_filter_text_view)).getText().toString());
    }

    @Test
    public void updateOpensItsStudyAidPosterAndGroup() {
        int bob = addUser("bob@studyapp.example", "Bob", "Stone");
        befriend(me, bob);
        addPublishedUpdate(bob, addNote(bob, "Bob notes"), "His");
        int group = addGroup("Chess club");
        server.store().add("group_memberships", "{\"group_id\":" + group + ",\"user_id\":" + me + "}");
        server.store().add("status_updates", "{\"type\":\"StatusUpdates::GroupDiscussionStatusUpdate\",\"user_id\":" + bob
                + ",\"group_id\":" + group + ",\"title\":\"Openings\",\"body\":\"Which opening?\",\"asset_type\":\"Group\",\"asset_id\":" + group + "}");
        HomeActivity home = openHome();
        waitFor("updates", () -> feedItemWith(home, "Bob notes") != null && feedItemWith(home, "Which opening?") != null);
        // The header is built from several pieces of text, so surrounding whitespace is trimmed
        // and inner runs of whitespace become single spaces before comparing.
        assertEquals("Bob Stone in Chess club started a discussion", textOf(feedItemWith(home, "Which opening?")
                .findViewById(R.id.status_update_group_header_header_text_container)).trim().replaceAll("\\s+", " "));

        feedItemWith(home, "Bob notes").findViewById(R.id.attached_resource_view_layout).performClick();
        waitForStarted(home, ResponsiveNotesActivity.class);

        // Tapping the poster's name must start ProfileActivity with a PROFILE parcelable extra.
        clickText(feedItemWith(home, "Bob notes"), "Bob Stone");
        Intent profile = waitForStarted(home, ProfileActivity.class);
        assertNotNull(profile.getParcelableExtra("PROFILE"));

        // Tapping the group name in the discussion header must start GroupDetailActivity with a
        // GROUP parcelable extra.
        clickText(feedItemWith(home, "Which opening?"), "Chess");
        Intent groupPage = waitForStarted(home, GroupDetailActivity.class);
        assertNotNull(groupPage.getParcelableExtra("GROUP"));
    }

    @Test
    public void aggregatedUpdateOpensChildAidAndShowsAllItems() {
        int bob = addUser("bob@studyapp.example", "Bob", "Stone");
        befriend(me, bob);
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            int child = server.store().add("status_updates", "{\"type\":\"StatusUpdates::PublishedStatusUpdate\",\"user_id\":" + bob
                    + ",\"asset_type\":\"StudyAid\",\"asset_id\":" + addNote(bob, "Notes " + i) + ",\"aggregated_member\":true}");
            // Joins the child ids with commas and no leading comma, so four ids a, b, c and d
            // become "a,b,c,d" for the update_ids array.
            ids.append(i > 1 ? "," : "").append(child);
        }
        server.store().add("status_updates", "{\"type\":\"StatusUpdates::AggregatedPublishedStatusUpdate\",\"user_id\":" + bob
                + ",\"update_ids\":[" + ids + "]}");
        HomeActivity home = openHome();
        // The aggregated card is found through its first child's note title.
        waitFor("aggregated card", () -> feedItemWith(home, "Notes 1") != null);

        ViewGroup children = (ViewGroup) feedItemWith(home, "Notes 1").findViewById(R.id.status_update_aggregated_child_update_layout);
        // Tapping the first child row opens that child's notes.
        children.getChildAt(0).performClick();
        waitForStarted(home, ResponsiveNotesActivity.class);

        feedItemWith(home, "Notes 1").findViewById(R.id.status_update_aggregated_view_all_button).performClick();
        Intent all = waitForStarted(home, AggregatedStatusUpdateActivity.class);
        AggregatedStatusUpdateActivity activity = Robolectric.buildActivity(AggregatedStatusUpdateActivity.class, all).setup().get();
        // The view-all screen must show every child, including the fourth one.
        waitFor("all items", () -> textOf(activity.getWindow().getDecorView()).contains("Notes 4"));
    }

    @Test
    public void linkPreviewOpensTheLinkInTheBrowser() throws Exception {
        // Binding to port 0 on loopback lets the system pick a free port. The second 0 leaves the
        // backlog at the system default.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] page = "<html><head><title>Chess openings</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
        // Every path gets the same HTML page, and the Content-Length is set to the page's byte
        // count. The feed is expected to show the page title as the preview text.
        site.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            // The URL is built from the address and port the server actually bound to.
            String url = "http://" + site.getAddress().getHostString() + ":" + site.getAddress().getPort() + "/openings";
            int group = addGroup("Chess club");
            server.store().add("group_memberships", "{\"group_id\":" + group + ",\"user_id\":" + me + "}");
            server.store().add("status_updates", "{\"type\":\"StatusUpdates::GroupDiscussionStatusUpdate\",\"user_id\":" + me
                    + ",\"group_id\":" + group + ",\"title\":\"Openings\",\"body\":\"Worth a read\",\"asset_type\":\"Group\",\"asset_id\":"
                    + group + ",\"link_preview\":{\"url\":\"" + url + "\"}}");
            HomeActivity home = openHome();
            waitFor("preview", () -> feedItemWith(home, "Chess openings") != null);

            feedItemWith(home, "Chess openings").findViewById(R.id.status_update_url_preview).performClick();

            Intent browser = nextStartedActivity(home);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // Tapping the preview must start an ACTION_VIEW intent whose data is exactly the
            // linked URL.
            assertEquals(url, browser.getDataString());
        } finally {
            // Stopping the server in finally, with no delay, frees the port even when an assertion
            // fails.
            site.stop(0);
        }
    }
}
