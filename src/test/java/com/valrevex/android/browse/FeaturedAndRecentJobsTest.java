/*
 * Tests two lower-level screens on the home activity: the featured list and the recently viewed
 * list. seedAids adds a second account that authors one featured note and one quiz that is not
 * featured. Each test opens home, pushes a fresh fragment through openLowerLevelFragment and polls
 * its list until the server's reply has filled the adapter.
 */
package com.valrevex.android.browse;

import android.content.Intent;
import android.widget.ListView;

import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.fragments.FeaturedFragment;
import com.valrevex.android.fragments.RecentlyViewedFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeaturedAndRecentJobsTest extends BrowseTestBase {

    private int notes;
    private int quiz;

    private void seedAids() {
        // The aids belong to a second account, so the list contents come from the server's
        // featured and views data, not from the user's own aids.
        int bob = server.store().addAccount("bob@studyapp.example", "secret-2", "{\"first_name\":\"Bob\"}");
        notes = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Photosynthesis notes\",\"author_id\":" + bob
                + ",\"published\":true,\"featured\":true}");
        quiz = server.store().addStudyAid("{\"clazz\":\"Quiz\",\"title\":\"Algebra quiz\",\"author_id\":" + bob + ",\"published\":true}");
    }

    private static ListView listOf(android.support.v4.app.Fragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void featuredListOpensPreview() {
        addUser("");
        seedAids();
        HomeActivity home = openHome();
        FeaturedFragment featured = FeaturedFragment.newInstance("Featured", 0);

        home.openLowerLevelFragment(featured, "FeaturedFragment");

        // The poll also waits for the featured title, because a count above zero alone does not
        // show that this note has arrived.
        waitFor("featured aids", () -> listOf(featured).getAdapter() != null && listOf(featured).getAdapter().getCount() > 0
                && listText(listOf(featured)).contains("Photosynthesis notes"));
        // The quiz is published but not featured, so it must be absent.
        assertFalse(listText(listOf(featured)).contains("Algebra quiz"));
        click(listOf(featured), 0);
        Intent preview = nextStartedActivity(home);
        assertEquals(ResourcePreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void recentListShowsNewestViewFirst() {
        addUser("");
        seedAids();
        // The quiz view gets the higher seq, 2 against 1, so it is the newer view and should come
        // first.
        server.store().add("views", "{\"user_id\":" + userId + ",\"study_aid_id\":" + notes + ",\"seq\":1}");
        server.store().add("views", "{\"user_id\":" + userId + ",\"study_aid_id\":" + quiz + ",\"seq\":2}");
        HomeActivity home = openHome();
        RecentlyViewedFragment recent = RecentlyViewedFragment.newInstance("Recent", 0);

        home.openLowerLevelFragment(recent, "RecentlyViewedFragment");

        // At least two rows are needed before both positions can be read.
        waitFor("recent aids", () -> listOf(recent).getAdapter() != null && listOf(recent).getAdapter().getCount() >= 2);
        assertTrue(rowText(listOf(recent), 0), rowText(listOf(recent), 0).contains("Algebra quiz"));
        assertTrue(rowText(listOf(recent), 1), rowText(listOf(recent), 1).contains("Photosynthesis notes"));
    }
}
