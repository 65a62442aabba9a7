/*
 * Runs the settings screen end to end against the local test server. Each test seeds an account,
 * signs in through the real login form, builds the home screen from the intent that login started,
 * and opens settings through the options menu. Tests then click rows and answer dialogs, and check
 * shared app state (Globals, CredentialStore, EnvironmentHelper, default preferences) as well as
 * the server store's tables. Background replies are awaited with waitFor, and dialog clicks need
 * the main looper idled before their effects show. openSettings sets userId, so it has to run
 * first in each test.
 */
package com.valrevex.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdevan.android.library.notifications.NotificationsSettingsActivity;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.file.FileHelper;
import com.obdevan.android.library.views.NotificationsSettingView;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppTestBase {

    /**
     * Id returned by addAccount for the current test's account; the notification and cache tests
     * match server rows against it.
     */
    private int userId;

    /** Logs in through the form, opens home, then Home menu > Settings. */
    private HomeActivity openSettings(String email, String profileFields) {
        // profileFields is spliced raw after the avatar_url member inside the JSON object, so it
        // must be empty or start with a comma: ",\"plan\":\"premium\"" gives
        // {..."avatar_url":"…/avatar.png","plan":"premium"}. The avatar URL points at the test
        // server, so the image load stays local.
        userId = server.store().addAccount(email, "secret-1", "{\"first_name\":\"Ann\",\"avatar_url\":\""
                + server.baseUrl() + "/avatar.png\"" + profileFields + "}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fields are filled only once the email field is shown.
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        login.findViewById(R.id.btn_signIn).performClick();
        // A one-element array lets the lambda hand back the intent it found, because lambdas may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // Polled until the sign-in reply arrives and login starts its next activity; that first
        // started intent is taken as the one for home.
        waitFor("home intent", () -> (next[0] = nextStartedActivity(login)) != null);
        // Home is built from the intent login produced, so it receives whatever extras login put
        // on it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        // RoboMenuItem lets the settings item be selected without inflating the menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // findViewById returns null until settings are inflated, so the null check has to come
        // before isShown.
        waitFor("settings", () -> home.findViewById(R.id.tv_signout) != null && home.findViewById(R.id.tv_signout).isShown());
        return home;
    }

    /**
     * button is a DialogInterface.BUTTON_* constant, and it acts on whichever dialog was shown
     * last, so call it right after the dialog it is meant for opens.
     */
    private static void clickInLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The dialog hands the click on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * False both when nothing was started and when the started intent targets another class.
     */
    private boolean startedLogin(HomeActivity home) {
        Intent next = nextStartedActivity(home);
        return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }


    @Test
    public void signOutForgetsTheUserAndOpensLogin() {
        HomeActivity home = openSettings("ann@studyapp.example", "");
        // Waiting for a device row first means the emptiness check below proves that sign-out
        // removed it, rather than that registration never happened.
        waitFor("device registered", () -> !server.store().where("devices", d -> true).isEmpty());

        home.findViewById(R.id.tv_signout).performClick();
        clickInLatestDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor("login screen", () -> startedLogin(home));
        // Sign-out must clear the login flag, the stored token and the server's device row.
        assertFalse(Globals.isLoggedIn);
        assertNull(CredentialStore.getCredentials(app).getToken());
        assertTrue(server.store().where("devices", d -> true).isEmpty());
    }

    @Test
    public void signOutCanBeDeclined() {
        HomeActivity home = openSettings("ann@studyapp.example", "");

        home.findViewById(R.id.tv_signout).performClick();
        // The negative button only closes the dialog: the user stays logged in and home keeps
        // running.
        clickInLatestDialog(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(Globals.isLoggedIn);
        assertFalse(home.isFinishing());
    }


    @Test
    public void settingsShowPlanAndVersion() {
        // The extra fields give the account a plan; the row shows plan_name rather than the plan
        // key.
        HomeActivity home = openSettings("ann@studyapp.example",
                ",\"plan\":\"premium\",\"plan_name\":\"Premium\"");

        assertTrue(home.findViewById(R.id.settings_fragment_plan_layout).isShown());
        assertEquals("Premium", ((TextView) home.findViewById(R.id.settings_fragment_plan_text_view)).getText().toString());
        assertEquals("188", ((TextView) home.findViewById(R.id.tv_version_number)).getText().toString());
    }

    @Test
    public void planRowHiddenWithoutPlan() {
        HomeActivity home = openSettings("ann@studyapp.example", "");

        // With no plan field the row is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, home.findViewById(R.id.settings_fragment_plan_layout).getVisibility());
    }


    @Test
    public void developerChoosesACustomServer() throws Exception {
        // Port 0 lets the system pick a free port; the finally block stops this server even when
        // an assertion fails.
        StandInServer other = new StandInServer(0).start();
        try {
            // The environment row is expected for this account, while the address used in
            // environmentRowOnlyForDevelopers leaves it GONE.
            HomeActivity home = openSettings("dev@company.example", "");
            home.findViewById(R.id.settings_fragment_current_environment_text_view).performClick();
            // The list dialog may not exist yet, so both the dialog and its list are checked for
            // null.
            waitFor("environment list", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.custom_list) != null);
            ListView environments = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
            // The last row of the list is the one taken to enter a custom URL; with n rows it is
            // position n - 1.
            int custom = environments.getCount() - 1;
            // performItemClick needs a row view, which the adapter's getView builds for that
            // position; the position is reused as the id.
            environments.performItemClick(environments.getAdapter().getView(custom, null, environments), custom, custom);

            // Picking the custom row opens the URL dialog, which becomes the latest dialog.
            Dialog urlDialog = ShadowDialog.getLatestDialog();
            ((EditText) urlDialog.findViewById(R.id.et_name)).setText(other.baseUrl());
            // The first click accepts the URL. The second hits the dialog that the first one
            // opened, and its confirmation signs out and returns to login, as the asserts check.
            clickInLatestDialog(DialogInterface.BUTTON_POSITIVE);
            clickInLatestDialog(DialogInterface.BUTTON_POSITIVE);

            waitFor("login screen", () -> startedLogin(home));
            assertEquals(other.baseUrl(), EnvironmentHelper.getBaseUrl());
            assertFalse(Globals.isLoggedIn);
        } finally {
            other.stop();
        }
    }

    @Test
    public void environmentRowOnlyForDevelopers() {
        HomeActivity home = openSettings("ann@studyapp.example", "");

        assertEquals(View.GONE, home.findViewById(R.id.settings_fragment_developer_layout).getVisibility());
    }


    @Test
    public void notificationSettingIsWrittenToTheServer() {
        HomeActivity home = openSettings("ann@studyapp.example", "");
        // Robolectric does not launch started activities, so the test builds
        // NotificationsSettingsActivity itself from the intent that home started.
        home.findViewById(R.id.tv_notifications).performClick();
        NotificationsSettingsActivity activity = Robolectric.buildActivity(NotificationsSettingsActivity.class,
                nextStartedActivity(home)).setup().get();
        View friendRequests = settingRow(activity, "Friend requests");
        // The row stays disabled until the server's config has arrived.
        waitFor("config loaded", friendRequests::isEnabled);

        // The asserts below expect this click to turn friend requests off.
        friendRequests.performClick();

        // Exactly one push_configs row for this user must hold friend_request false.
        waitFor("config written", () -> server.store().where("push_configs",
                c -> c.get("user_id").getAsInt() == userId && !c.get("friend_request").getAsBoolean()).size() == 1);
        // The row is locked while the write is in flight; waiting for it to unlock means the reply
        // was handled before the local preference is read.
        waitFor("switches unlocked", friendRequests::isEnabled);
        // The default of true makes a missing key fail the assertion as well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("friend_request", true));
    }

    /** The clickable row of a setting; it stays disabled until the server's config arrived. */
    static View settingRow(Activity activity, String title) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects the views whose text contains
        // title, ignoring case; the first match is used.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs the ancestors of the title text until it reaches the NotificationsSettingView
        // that holds it, then returns that view's inner clickable layout.
        while (!(view instanceof NotificationsSettingView)) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.notifications_settings_layout);
    }


    @Test
    public void clearCacheEmptiesItAndReloadsSubjects() throws Exception {
        HomeActivity home = openSettings("ann@studyapp.example", "");
        // The subject is added on the server after home has loaded, so it can only appear through
        // the reload that clearing the cache triggers.
        server.store().addSubject(userId, "{\"name\":\"Biology\",\"folders\":[{\"name\":\"Cells\",\"is_default\":true}]}");
        // A marker file in the app cache directory; createNewFile returns false if the file
        // already exists, so the assert guarantees a fresh file.
        File cached = new File(FileHelper.getAppCacheDirectory(home), "cached.bin");
        assertTrue(cached.createNewFile());

        home.findViewById(R.id.tv_clear_cache).performClick();
        clickInLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // The file is already gone once the dialog click and the looper idle have returned.
        assertFalse(cached.exists());
        // Exactly the one new subject must come back after the reload.
        waitFor("subjects reloaded", () -> home.getSubjects() != null && home.getSubjects().size() == 1);
        assertEquals("Biology", home.getSubjects().get(0).getName());
    }


    @Test
    public void highRatingOpensTheStore() {
        HomeActivity home = openSettings("ann@studyapp.example", "");

        ((RatingBar) home.findViewById(R.id.rb_rating)).setRating(5);
        // A five-star rating sends the action button to the store details page for this package.
        home.findViewById(R.id.btn_action).performClick();

        Intent store = nextStartedActivity(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void lowRatingOpensAnEmail() {
        HomeActivity home = openSettings("ann@studyapp.example", "");

        ((RatingBar) home.findViewById(R.id.rb_rating)).setRating(2);
        // A two-star rating makes the button start a chooser instead of the store.
        home.findViewById(R.id.btn_action).performClick();

        Intent chooser = nextStartedActivity(home);
        // The chooser wraps the real mail intent in EXTRA_INTENT; the body must carry the rating
        // as a float, "2.0".
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2.0"));
    }
}
