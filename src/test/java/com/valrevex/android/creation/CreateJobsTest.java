/*
 * Robolectric tests of the Create choice reached from home. openCreateFromHome logs a seeded
 * account in through the real login form and waits for the intent that starts home. It builds home
 * from that intent, selects Create and returns the overlay that offers the creation apps. Each
 * test taps one entry and checks the intent the overlay starts: a store page when the matching app
 * is missing, or a launch of that app carrying the account's credentials when the package manager
 * reports it installed. In both cases the overlay is finishing afterwards.
 */
package com.valrevex.android.creation;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.content.ComponentName;
import android.widget.EditText;

import com.obdevan.android.library.model.CredentialsLite;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.CreateOverlayActivity;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting to create an aid from home. */
public class CreateJobsTest extends AppTestBase {

    /** Logs in, opens home and picks Create in its menu. */
    private CreateOverlayActivity openCreateFromHome() {
        // The avatar URL points at the test server's base URL, so loading the avatar stays on that
        // server.
        server.store().addAccount("ann@studyapp.example", "secret-1",
                "{\"first_name\":\"Ann\",\"avatar_url\":\"" + server.baseUrl() + "/uploads/avatar.png\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        login.logIn(login.findViewById(R.id.btn_signIn));
        Intent[] home = new Intent[1];
        // Each poll takes the next started intent, so intents for other screens are passed over
        // until one targets HomeActivity; the array keeps that intent outside the lambda.
        waitFor("home", () -> {
            home[0] = nextStartedActivity(login);
            return home[0] != null && HomeActivity.class.getName().equals(home[0].getComponent().getClassName());
        });
        // Home is built from the captured intent so it receives whatever extras login put in it.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        homeActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        // Selecting Create starts the overlay at once, so no wait is needed before reading the
        // next intent.
        Intent create = nextStartedActivity(homeActivity);
        assertEquals(CreateOverlayActivity.class.getName(), create.getComponent().getClassName());
        return Robolectric.buildActivity(CreateOverlayActivity.class, create).setup().get();
    }

    @Test
    public void creationAppNotInstalledOpensTheStore() {
        CreateOverlayActivity activity = openCreateFromHome();

        activity.onClick(activity.findViewById(R.id.activity_create_mindmap));

        Intent store = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obdevan.android.mindmaps", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedCreationAppIsOpenedWithTheCredentials() {
        // Registers a package whose main activity has a MAIN/LAUNCHER filter, so the package
        // manager can resolve a launch intent for it; this setup runs before the overlay opens.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo quizzes = new PackageInfo();
        quizzes.packageName = "com.obdevan.android.quizzes";
        quizzes.applicationInfo = new ApplicationInfo();
        quizzes.applicationInfo.packageName = quizzes.packageName;
        packages.installPackage(quizzes);
        ComponentName main = new ComponentName(quizzes.packageName, quizzes.packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        CreateOverlayActivity activity = openCreateFromHome();

        activity.onClick(activity.findViewById(R.id.activity_create_quiz));

        Intent open = nextStartedActivity(activity);
        assertEquals(quizzes.packageName, open.getComponent().getPackageName());
        // -1 as the aid id stands for a new aid, while the default of 0 would show the extra was
        // missing; the credentials extra must carry the email logged in above.
        assertEquals(-1, open.getIntExtra("STUDY_AID_ID", 0));
        assertTrue(open.getBooleanExtra("launch create flag", false));
        assertTrue(open.getBooleanExtra("INTENT_EXTRA_IS_QUIZ", false));
        assertEquals("ann@studyapp.example", ((CredentialsLite) open.getParcelableExtra("CREDENTIALS")).getEmail());
        assertTrue(activity.isFinishing());
    }
}
