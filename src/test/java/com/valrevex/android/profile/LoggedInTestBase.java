/*
 * Base for profile tests. It creates the main account before each test but logs in only when a
 * test calls logIn. logIn fills and submits the real login form, waits for HomeActivity to be
 * started, then tears the login screen down. Helpers seed more users and invites in the fake
 * server's store and read the text of every ListView row.
 */
package com.valrevex.android.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Logs a user in through LoginActivity's form, so the app holds what it holds after a real login. */
public abstract class LoggedInTestBase extends AppTestBase {

    /**
     * Email of the account created before each test; logIn always signs in with it and the
     * matching password.
     */
    protected static final String EMAIL = "ann@studyapp.example";

    protected int userId;

    @Before
    public void addAccount() {
        // The account is only stored on the server here. Tests add more rows and then call logIn
        // themselves.
        userId = server.store().addAccount(EMAIL, "secret-1", profileJson("Ann", "Lee"));
    }

    protected void logIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        // Submits as if btn_signIn had been tapped, then polls until the login screen starts
        // HomeActivity.
        login.logIn(login.findViewById(R.id.btn_signIn));
        waitFor("home", () -> {
            Intent next = nextStartedActivity(login);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Home covers the login screen, which then finishes.
        controller.pause().stop().destroy();
    }

    protected int addUser(String email, String firstName) {
        // Extra users get last name Doe and a fixed password; nothing here logs them in.
        return server.store().addAccount(email, "pw", profileJson(firstName, "Doe"));
    }

    private String profileJson(String firstName, String lastName) {
        // Names are inserted into the JSON without escaping. The avatar URL points at the fake
        // server, using the lower-cased first name.
        return "{\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName + "\",\"avatar_url\":\""
                + server.baseUrl() + "/avatars/" + firstName.toLowerCase() + ".png\"}";
    }

    protected int addInvite(int from, int to, boolean accepted) {
        // Row from user from to user to with an empty message; accepted false leaves the invite
        // pending.
        return server.store().add("invites", "{\"user_id\":" + from + ",\"user_target_id\":" + to
                + ",\"message\":\"\",\"is_accepted\":" + accepted + "}");
    }

    /** The text of every row the list's adapter shows. */
    protected static String listText(View list) {
        // Throws ClassCastException unless list is a ListView. Each row is made from the adapter
        // with no recycled view, so rows off screen count too. Their text is joined with no
        // separator.
        ListView listView = (ListView) list;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            text.append(textOf(listView.getAdapter().getView(i, null, listView)));
        }
        return text.toString();
    }
}
