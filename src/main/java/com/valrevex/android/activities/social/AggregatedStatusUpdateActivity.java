/*
 * Checks that the launching intent carries the aggregated update, builds
 * AggregatedStatusUpdateFragment from it and places it in content_fragment, tagged with the
 * fragment's class name. Back, from either the key or the toolbar home button, finishes the
 * activity directly with a slide-out transition.
 */
package com.valrevex.android.activities.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.valrevex.android.fragments.AggregatedStatusUpdateFragment;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;
import com.obdevan.android.library.utilities.UIUtils;

/**
 * Hosts AggregatedStatusUpdateFragment under a toolbar, listing the status updates grouped in the
 * aggregated update passed as "STATUS_UPDATE".
 */
public class AggregatedStatusUpdateActivity extends BaseActivity {

    /**
     * Tag used for the fragment placed in content_fragment.
     */
    private static final String FRAGMENT_TAG = AggregatedStatusUpdateFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, "");

        if (!getIntent().hasExtra("STATUS_UPDATE")) {
            // The fragment has nothing to list without the aggregated update, so the screen
            // refuses to start.
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", "STATUS_UPDATE", getClass().getSimpleName()));
        }
        AggregatedStatusUpdate aggregatedStatusUpdate = getIntent().getParcelableExtra("STATUS_UPDATE");

        Fragment fragment = AggregatedStatusUpdateFragment.newInstance(aggregatedStatusUpdate);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in content_fragment before adding this one.
        fragmentTransaction.replace(R.id.content_fragment, fragment, FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked in onResume, so the screen counts again each time it returns to the foreground.
        trackScreen("Aggregated Status Update Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without consulting the fragment back stack; no transaction here adds to it.
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
