package com.valrevex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.valrevex.android.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free port and points the app at it through the CUSTOM
 * environment, as a user would in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        // A fresh app process: the app's statics hold no session and no screens listen from earlier tests.
        Globals.isLoggedIn = false;
        Globals.token = null;
        Globals.ttl = 0;
        Globals.loginTime = 0;
        Globals.profile = null;
        Globals.subjects = null;
        Globals.invites = null;
        Globals.unreadAlertsCount = 0;
        Globals.availableCoursesCount = 0;
        Globals.isLowerLevelFragment = false;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new StandInServer(0).start();
        app = RuntimeEnvironment.getApplication();
        EnvironmentHelper.setCustomEnvironment(app, server.baseUrl());
    }

    /**
     * Requests that a test's screens left running finish against this server first, so that none
     * holds the app's request queue into the next test.
     */
    @After
    public void stopServer() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock too, so delayed posts (e.g. the version check) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Logs in through LoginActivity's form as a user does and returns the intent of the given
     * screen that the app opens then (the login screen itself is left as the app leaves it).
     */
    protected Intent logInThroughForm(String email, String password, Class<? extends Activity> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.logIn(login.findViewById(R.id.btn_signIn));
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent started = nextStartedActivity(login);
            if (started != null && screen.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    protected Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of every TextView shown by the latest dialog, or "" when none is showing. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return "";
        }
        return textOf(dialog.getWindow().getDecorView());
    }

    public static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
