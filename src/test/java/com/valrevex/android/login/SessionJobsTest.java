/*
 * Checks how the app renews a session the server has ended. After a form log-in, the store's clock
 * is moved three hours ahead, and NotificationsSettingsActivity is opened so its requests meet the
 * ended session. While the stored password still works, a new token replaces the old one in
 * Globals and CredentialStore. Once the password has changed, renewal is refused and Globals.token
 * is cleared.
 */
package com.valrevex.android.login;


import com.obdevan.android.library.notifications.NotificationsSettingsActivity;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SessionJobsTest extends AppTestBase {

    private void logIn() {
        server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\"}");
        logInThroughForm("ann@studyapp.example", "secret-1", HomeActivity.class);
    }


    @Test
    public void expiredSessionIsRenewedSilently() {
        logIn();
        String first = Globals.token;
        // The server ends the session while the app still holds it.
        server.store().advanceClock(3 * 3600 * 1000L);

        // Opening settings sends a request that meets the ended session and so triggers renewal.
        NotificationsSettingsActivity activity = Robolectric.buildActivity(NotificationsSettingsActivity.class).setup().get();

        // The "Friend requests" row turns enabled once settings have loaded, which shows that
        // renewal has succeeded.
        waitFor("settings loaded", SettingsJobsTest.settingRow(activity, "Friend requests")::isEnabled);
        assertNotNull(Globals.token);
        assertNotEquals(first, Globals.token);
        // The renewed token must also be the one saved, so the next start uses it.
        assertEquals(Globals.token, CredentialStore.getCredentials(app).getToken());
    }

    @Test
    public void refusedRenewalGivesUp() {
        logIn();
        // The password changed elsewhere, so the stored credentials no longer sign in.
        server.store().where("users", u -> true).get(0).addProperty("password", "changed-elsewhere");
        server.store().advanceClock(3 * 3600 * 1000L);

        Robolectric.buildActivity(NotificationsSettingsActivity.class).setup();

        // A refused renewal drops the token instead of retrying.
        waitFor("token dropped", () -> Globals.token == null);
        assertNull(Globals.token);
    }
}
