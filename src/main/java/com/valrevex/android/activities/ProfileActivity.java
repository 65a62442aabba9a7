/*
 * Shows the profile passed in the PROFILE extra in a ProfileFragment under a toolbar, and reports
 * a screen view labelled by whether that profile belongs to the current user.
 */
package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.valrevex.android.fragments.profile.ProfileFragment;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;

public class ProfileActivity extends BaseHomeActivity {

    private boolean currentUser = false;

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so the exit always uses the fade-in and
        // slide-right pair.
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            // The toolbar's up arrow behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without calling super, so the menu is shown as it is.
        return true;
    }

    @Override
    protected boolean usesProfile() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, getString(R.string.fragment_profile_title));

        Intent intent = getIntent();
        if (intent.hasExtra("PROFILE")) {
            Profile profile = intent.getParcelableExtra("PROFILE");
            // Globals.profile must already be set, or this dereference throws; the ids are
            // compared, so e.g. ids 5 and 5 mark the current user.
            currentUser = (profile.getId() == Globals.profile.getId());

            Fragment profileFragment = ProfileFragment.newInstance(getString(R.string.fragment_profile_title), 0, profile, false);

            switchContent(profileFragment, profileFragment.getClass().getSimpleName(), true);
        }
        else {
            // A missing extra fails at once and names the concrete class, e.g. "Profile must be
            // passed to ProfileActivity."
            throw new IllegalArgumentException(String.format("Profile must be passed to %s.", this.getClass().getSimpleName()));
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.profile_activity_fragment_container;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // currentUser is computed in onCreate, which runs before onResume.
        trackScreen(currentUser ? "Profile Screen (Current User)" : "Profile Screen (Other User)");
    }
}
