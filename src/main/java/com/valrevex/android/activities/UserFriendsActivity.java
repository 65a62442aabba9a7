/*
 * Reads the profile, its invites and the current-user flag from the launching intent and builds a
 * UserFriendsFragment from them, which it hands to the base class's switchContent. The toolbar's
 * home button and the system Back key both go through onBackPressed. That method pops a fragment
 * while the back stack has entries and otherwise closes the screen with a slide-out transition.
 */
package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.valrevex.android.fragments.profile.UserFriendsFragment;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;

/**
 * Hosts UserFriendsFragment for the profile ("PROFILE") with its invites ("INVITES");
 * "IS_CURRENT_USER" tells whether that profile is the signed-in user's.
 */
public class UserFriendsActivity extends BaseHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, getString(R.string.fragment_friends_title));

        Intent intent = getIntent();
        if (!intent.hasExtra("PROFILE") || !intent.hasExtra("INVITES")) {
            // A missing profile or missing invites list stops the screen from starting, since the
            // fragment needs both.
            throw new IllegalArgumentException(String.format("Profile and invites must be passed to %s.", getClass().getSimpleName()));
        }

        Profile profile = intent.getParcelableExtra("PROFILE");
        ArrayList<Invite> invites = intent.getParcelableArrayListExtra("INVITES");
        // Without the extra, the profile is treated as someone other than the signed-in user.
        boolean isCurrentUser = intent.getBooleanExtra("IS_CURRENT_USER", false);

        Fragment userFriendsFragment = UserFriendsFragment.newInstance(profile, invites, isCurrentUser);
        switchContent(userFriendsFragment, userFriendsFragment.getClass().getSimpleName(), true);
    }

    @Override
    protected int getFragmentContainerId() {
        // The id of the container in activity_profile that this activity gives the base class for
        // its fragments.
        return R.id.profile_activity_fragment_container;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button takes the same path as the Back key, including the back-stack check.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Profiles opened from the list are lower-level fragments; Back first returns to the list.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Reached only with an empty back stack, so this Back closes the screen.
        finish();
        // overridePendingTransition has to come right after finish for the exit animation to
        // apply.
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
