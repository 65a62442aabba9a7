/*
 * Checks where adverts go in a topic's list of study aids. Each test uses openDefaultTopic, which
 * adds the account, seeds six published notes into the default subject's default folder on the
 * test server, logs in through the form, opens the only subject and waits until the resources
 * fragment's list has an adapter. The two tests differ only in the profile fields, and so in the
 * row count: six aids plus one advert row without a premium plan, six rows with one.
 */
package com.valrevex.android.browse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdvertJobsTest extends BrowseTestBase {

    /** Six aids in the default subject's topic: a non-premium list gets an advert after the fifth. */
    private ListView openDefaultTopic(String profileFields) {
        addUser(profileFields);
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            // The comma is skipped before the first id so the joined ids form a valid JSON array
            // for the folder's study_aid_ids.
            ids.append(i > 1 ? "," : "").append(server.store().addStudyAid(
                    "{\"clazz\":\"Note\",\"title\":\"Notes " + i + "\",\"author_id\":" + userId + ",\"published\":true}"));
        }
        server.store().addSubject(userId, "{\"name\":\"My Study Aids\",\"is_default\":true,\"folders\":[{\"name\":\"Unsorted\","
                + "\"is_default\":true,\"study_aid_ids\":[" + ids + "]}]}");
        HomeActivity home = openHome();
        // Exactly one subject is expected because only the default subject is seeded.
        waitFor("subjects", () -> subjectsList(home).getAdapter().getCount() == 1);
        click(subjectsList(home), 0);
        ListView[] aids = new ListView[1];
        // The list is stored in a one-element array because a lambda can only capture effectively
        // final locals; the fragment is looked up by tag each poll, since it exists only after the
        // click is handled.
        waitFor("aids", () -> home.getSupportFragmentManager().findFragmentByTag("ResourcesFragment") != null
                && (aids[0] = (ListView) home.getSupportFragmentManager().findFragmentByTag("ResourcesFragment").getView()
                .findViewById(android.R.id.list)).getAdapter() != null);
        return aids[0];
    }

    @Test
    public void tapFallbackAdvertBannerOpensStore() {
        ListView aids = openDefaultTopic("");
        // Six seeded aids plus one advert row gives 7.
        assertEquals(7, aids.getAdapter().getCount());

        // Position 5 is the sixth row, the advert that follows the fifth aid.
        View advert = aids.getAdapter().getView(5, null, aids);
        View banner = advert.findViewById(R.id.advert_default_view);
        // The fallback banner may not be visible as soon as the row view is built, so the test
        // polls for it before clicking.
        waitFor("fallback banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();

        // The started intent is read from the application's shadow, not an activity's; only the
        // action and the start of its data string are checked.
        Intent store = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void premiumUserSeesNoAdverts() {
        ListView aids = openDefaultTopic("\"plan\":\"premium\"");

        // The same six aids with a premium plan give exactly six rows, so no advert row was added.
        assertEquals(6, aids.getAdapter().getCount());
    }
}
