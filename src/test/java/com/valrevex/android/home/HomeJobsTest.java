/*
 * Checks what HomeActivity loads after a form log-in: subjects, profile and the unread-alert
 * badge. The app fills the static Globals fields asynchronously, so each check first polls with
 * waitFor.
 */
package com.valrevex.android.home;

import android.view.View;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.obdevan.android.library.utilities.Globals;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeJobsTest extends HomeTestBase {

    @Test
    public void openingHomeLoadsSubjectsProfileAndBadge() {
        server.store().addSubject(me, "{\"name\":\"Biology\",\"is_default\":true}");
        // One unread alert of a counted type, which is what should make the badge visible.
        server.store().add("alerts", "{\"user_id\":" + me + ",\"type\":\"Alert::StatusUpdateLikeAction\",\"is_read\":false}");

        HomeActivity home = openHome();

        waitFor("subjects", () -> Globals.subjects != null && !Globals.subjects.isEmpty());
        assertEquals("Biology", Globals.subjects.get(0).getName());
        View badge = home.findViewById(R.id.badge);
        // The badge view is looked up once, before the wait, and then polled until the unread
        // count shows it.
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        waitFor("profile", () -> Globals.profile != null);
        assertEquals("Ann", Globals.profile.getFirstName());
    }

    @Test
    public void badgeCountsSupportedAlertTypesOnly() {
        server.store().add("alerts", "{\"user_id\":" + me + ",\"type\":\"Alert::StatusUpdateLikeAction\",\"is_read\":false}");
        server.store().add("alerts", "{\"user_id\":" + me + ",\"type\":\"Alert::SomethingNew\",\"is_read\":false}");

        openHome();

        // HomeTestBase sets the count to -1 before each test, so any value of zero or more means
        // it has been computed. Of the two unread alerts above, only the StatusUpdateLikeAction
        // one is expected to count, giving 1.
        waitFor("unread alerts", () -> Globals.unreadAlertsCount >= 0);
        assertEquals(1, Globals.unreadAlertsCount);
    }
}
