package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.StudyAidsResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lets the user pick one of their study aids (their own and the ones they pinned) to attach to a
 * discussion; the pick goes back as "STUDY_AID_LISTING_OBJECT" with RESULT_OK. The list is built in
 * code inside activity_discover_groups' container.
 */
public class AddResourceActivity extends BaseActivity {

    private ArrayList<StudyAidListing> resources = new ArrayList<>();
    private ResourceListAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, getString(R.string.title_activity_home));

        FrameLayout container = (FrameLayout) findViewById(R.id.content_fragment);
        ListView listView = new ListView(this);
        adapter = new ResourceListAdapter(this, R.layout.list_item_resource, resources);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof StudyAidListing) {
                    onResourceChosen((StudyAidListing) item);
                }
            }
        });
        container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(this);
        container.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        StudyAidHelper.requestUsersStudyAids(this, null, true, false, new UsersStudyAidsHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Add Resource Screen");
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
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    private void onResourceChosen(StudyAidListing studyAidListing) {
        trackEvent("User", "Attach Resource", studyAidListing.getClazz());
        Intent result = new Intent();
        result.putExtra("STUDY_AID_LISTING_OBJECT", studyAidListing);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    private void onResourcesLoaded(StudyAidsResponse response) {
        progressBar.setVisibility(View.GONE);
        resources.clear();
        if (response.getStudyAidListings() != null) {
            resources.addAll(response.getStudyAidListings());
        }
        if (response.getPinnedStudyAids() != null) {
            resources.addAll(response.getPinnedStudyAids());
        }
        adapter.setStudyAidListings(resources);
    }

    private void onResourcesFailed() {
        progressBar.setVisibility(View.GONE);
        DialogHelper.showToast(this, R.string.could_not_load_study_aid_message);
    }

    private static class UsersStudyAidsHandler extends BaseActivityHandler<AddResourceActivity> {

        UsersStudyAidsHandler(AddResourceActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccessfulResponse(Bundle data, JSONObject json) {
            getActivity().onResourcesLoaded(new StudyAidsResponse(json));
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle data, JSONObject json) {
            getActivity().onResourcesFailed();
        }

        @Override
        protected void onError(Bundle data) {
            getActivity().onResourcesFailed();
        }
    }
}
