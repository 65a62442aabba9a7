/*
 * Keeps two parallel lists, the saved study aids read from the local database and one listing
 * built from each, and shows the listings through ResourceListAdapter while a tap looks up the aid
 * at the same position. loadSavedStudyAids rebuilds both lists together and hands the new listings
 * to the adapter. It runs on every onResume and whenever the reload receiver fires. The receiver
 * is registered in onResume and unregistered in onPause, so reload broadcasts are heard only while
 * the screen is in the foreground, and the reload in onResume picks up anything that changed while
 * it was paused. A tapped aid is passed to PlayStudyAidHelper for the intent that plays it.
 */
package com.valrevex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;

/**
 * Lists the study aids saved for offline use (the local database, in saved order) and plays the
 * one tapped. The list is reloaded when the screen comes back and when a download finishes or a
 * saved study aid is removed. It is built in code inside activity_discover_groups' container.
 */
public class SavedResourceListActvity extends BaseActivity {

    private static final String TITLE = "Downloads";

    /**
     * Index-aligned with listings: row i of the list shows listings[i], which was built from
     * savedStudyAids[i]. Each reload replaces both lists rather than changing them in place.
     */
    private ArrayList<StudyAid> savedStudyAids = new ArrayList<>();
    private ArrayList<StudyAidListing> listings = new ArrayList<>();
    /**
     * Created in onCreate, which runs before the first onResume reload, so loadSavedStudyAids
     * always finds it set.
     */
    private ResourceListAdapter adapter;

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers broadcasts on the main thread, so the reload can
            // update the adapter directly.
            loadSavedStudyAids();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, TITLE);

        FrameLayout container = (FrameLayout) findViewById(R.id.content_fragment);
        ListView listView = new ListView(this);
        // The adapter starts with the empty listings list; rows appear only after onResume
        // reloads.
        adapter = new ResourceListAdapter(this, R.layout.list_item_resource, listings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check skips a row position that has no matching saved aid instead of
                // throwing.
                if (position < savedStudyAids.size()) {
                    playStudyAid(savedStudyAids.get(position));
                }
            }
        });
        container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Constants.INTENT_ACTION_RESOURCE_DOWNLOAD_COMPLETE_BROADCAST);
        // Either action means the saved set may have changed, so one receiver handles both.
        filter.addAction(Constants.INTENT_ACTION_RELOAD_MENU_BROADCAST);
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, filter);
        loadSavedStudyAids();
        trackScreen("Saved Resources Screen");
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause to pair with the registration in onResume, so the
        // receiver is not registered twice on the next resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onPause();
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
        super.onBackPressed();
        // The custom transition must be set right after the activity finishes for it to replace
        // the default animation.
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    private void loadSavedStudyAids() {
        // Reads the saved aids in the database's order, which becomes the row order.
        savedStudyAids = Globals.getDatabaseHelper(this).getStudyAids();
        listings = new ArrayList<>();
        for (StudyAid studyAid : savedStudyAids) {
            listings.add(toListing(studyAid));
        }
        // The adapter gets the new listings object, and savedStudyAids was replaced in the same
        // call, so clicks and rows stay aligned.
        adapter.setStudyAidListings(listings);
    }

    /**
     * A downloaded study aid keeps the server's public_author, from which createStudyAidListing
     * sets the author's full name that the row shows. createStudyAidListing needs that author, so
     * a saved aid without one gets a listing of just its title and type.
     */
    private static StudyAidListing toListing(StudyAid studyAid) {
        // Both the author and the author's profile must be present before createStudyAidListing is
        // used.
        if (studyAid.getPublicAuthor() != null && studyAid.getPublicAuthor().getProfile() != null) {
            return StudyAidListing.createStudyAidListing(studyAid);
        }
        // The fallback listing leaves every author field unset, so the row has no author to show.
        StudyAidListing listing = new StudyAidListing();
        listing.setId(studyAid.getId());
        listing.setTitle(studyAid.getTitle());
        listing.setClazz(studyAid.getClazz());
        return listing;
    }

    private void playStudyAid(StudyAid studyAid) {
        // The event label is the aid's type, so plays are counted per study aid type.
        trackEvent("User", "Play Saved Resource", studyAid.getClazz());
        Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(this, studyAid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }
}
