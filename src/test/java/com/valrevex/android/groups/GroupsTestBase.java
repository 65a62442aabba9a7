package com.valrevex.android.groups;

import android.content.Intent;
import android.widget.EditText;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Logs a seeded user in through LoginActivity's form, as the user does before reaching groups and courses. */
public abstract class GroupsTestBase extends AppTestBase {

    protected int userId;

    @Before
    public void addUser() {
        userId = server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\",\"avatar_url\":\""
                + server.baseUrl() + "avatars/ann.png\"}");
    }

    protected void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        login.logIn(login.findViewById(R.id.btn_signIn));
        waitFor("home", () -> {
            Intent next = nextStartedActivity(login);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    protected int addGroup(String name) {
        return server.store().add("groups", "{\"name\":\"" + name + "\",\"logo\":{\"url\":\""
                + server.baseUrl() + "logos/group.png\"}}");
    }

    protected void addMember(int groupId, int user, boolean admin) {
        server.store().add("group_memberships", "{\"group_id\":" + groupId + ",\"user_id\":" + user
                + ",\"administrator\":" + admin + "}");
    }
}
