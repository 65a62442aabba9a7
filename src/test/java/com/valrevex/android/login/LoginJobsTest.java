package com.valrevex.android.login;

import android.content.Intent;
import android.widget.EditText;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.obdevan.android.library.utilities.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginJobsTest extends AppTestBase {

    private LoginActivity openLoginForm() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        waitFor("login form", () -> activity.findViewById(R.id.et_email).isShown());
        return activity;
    }

    private void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.logIn(activity.findViewById(R.id.btn_signIn));
    }

    @Test
    public void logInWithEmailAndPasswordOpensHome() {
        server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\"}");
        LoginActivity activity = openLoginForm();

        logIn(activity, "ann@studyapp.example", "secret-1");

        waitFor("home", () -> {
            Intent next = nextStartedActivity(activity);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(Globals.isLoggedIn);
    }

    @Test
    public void wrongPasswordIsRefusedAndCleared() {
        server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\"}");
        LoginActivity activity = openLoginForm();

        logIn(activity, "ann@studyapp.example", "wrong");

        waitFor("refusal dialog", () -> latestDialogText().length() > 0);
        assertTrue(latestDialogText(), latestDialogText().contains(activity.getString(R.string.authentication_failed)));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
    }
}
