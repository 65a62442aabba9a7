/*
 * Tests ways the app opens a study aid that comes from outside the app. Each test seeds one
 * published note by a second account, then delivers an install referrer directly to
 * GmsInstallReferrerReceiver or launches LoginActivity with an extra. A test passes when the next
 * activity started from the login screen is the notes player, or when nothing starts for a
 * referrer that has no uid.
 */
package com.valrevex.android.browse;

import android.content.Intent;

import com.valrevex.android.R;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.valrevex.android.utilities.GmsInstallReferrerReceiver;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OpenLinkJobsTest extends BrowseTestBase {

    private int bob;
    private int aid;

    private void seedAid() {
        bob = server.store().addAccount("bob@studyapp.example", "secret-2", "{\"first_name\":\"Bob\"}");
        aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Photosynthesis notes\",\"author_id\":" + bob
                + ",\"published\":true,\"content\":\"<p>Light reactions</p>\"}");
    }

    /**
     * Runs after every test, including failed ones, so the shared service generator is called
     * again before the next test.
     */
    @After
    public void clearLinkUser() {
        // A smart link leaves its uid in the shared service generator.
        ServiceGenerator.getObdeVanService(app, null);
    }

    private LoginActivity openApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        return login;
    }

    /**
     * The receiver is called directly with the install-referrer action and a referrer extra, the
     * shape of the broadcast it handles.
     */
    private void installReferrer(String referrer) {
        new GmsInstallReferrerReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    @Test
    public void installReferrerWithSharedAidLinkOpensIt() {
        seedAid();
        LoginActivity login = openApp();

        // The link carries the aid id in its path and the author's id as uid; no one is logged in
        // at this point.
        installReferrer("https://www.obdevan.com/p/" + aid + "?uid=" + bob);

        Intent[] next = new Intent[1];
        // Any started activity ends the wait; the assertion then checks that it is the notes
        // player.
        waitFor("player", () -> (next[0] = nextStartedActivity(login)) != null);
        assertEquals(ResponsiveNotesActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void referrerWithoutUidIsIgnored() {
        seedAid();
        LoginActivity login = openApp();

        installReferrer("https://www.obdevan.com/p/" + aid);

        // Two seconds of main-looper time are run, enough for delayed posts, before checking that
        // nothing was started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStartedActivity(login));
    }

    @Test
    public void aidSentByCreationAppOpensAfterLogin() {
        addUser("");
        seedAid();
        // The login comes first; the home intent it returns is not used.
        logIn();

        // What the creation apps send (IntentHelper.openConsumptionApp).
        Intent launch = new Intent(Intent.ACTION_VIEW).setClass(app, LoginActivity.class).setType("text/plain")
                .putExtra("STUDY_AID_ID", aid);
        // A second LoginActivity is built with the launch intent, as the system would start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        Intent[] next = new Intent[1];
        waitFor("player", () -> (next[0] = nextStartedActivity(login)) != null);
        assertEquals(ResponsiveNotesActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
