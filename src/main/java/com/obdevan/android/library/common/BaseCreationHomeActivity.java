package com.obdevan.android.library.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.obdevan.android.library.R;
import com.obdevan.android.library.interfaces.HasStudyAidHandler;
import com.obdevan.android.library.interfaces.OnStudyAidListingSelectedListener;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.creation.clone.CloneStudyAidManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Home of the creation app: shows the user's study aids in the home fragment (tagged
 * "HomeFragment"), with the create and edit-details screens stacked above it, and opens the
 * editor of the app's study aid type for a chosen, created or copied study aid.
 */
public abstract class BaseCreationHomeActivity extends BaseHomeActivity implements OnStudyAidListingSelectedListener, HasStudyAidHandler {

    public static final String INTENT_EXTRA_STUDY_AID_ID = "STUDY_AID_ID";

    /**
     * Handed out through getStudyAidHandler to whoever reports the copied study aid.
     */
    private Handler studyAidHandler;

    /**
     * The editor the app creates and edits its study aids in; it gets the study aid's id as
     * STUDY_AID_ID, or the new study aid's details (TITLE, DESCRIPTION, TAGS,
     * STUDY_AID_VISIBILITY, STUDY_AID_COPYABLE) when creating. A BaseEditActivity.
     */
    public abstract Class<? extends Activity> getEditActivityClass();

    /**
     * The home list, a BaseCreationHomeFragment; CreateEditMetaFragment finds it by its tag.
     */
    protected abstract Fragment createHomeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The creation home has no tabs or pages; only the fragment container is shown.
        findViewById(R.id.tabs).setVisibility(View.GONE);
        findViewById(R.id.pager).setVisibility(View.GONE);

        // Created before anything can call copyStudyAid, so getStudyAidHandler never returns null
        // after onCreate.
        studyAidHandler = new StudyAidHandler(this);

        // Only on first creation. After recreation, the fragment manager restores the home
        // fragment, and the editor is not opened again.
        if (savedInstanceState == null) {
            Globals.isLowerLevelFragment = false;
            // Top level, so it is not on the back stack: Back from the home list leaves the
            // activity.
            switchContent(createHomeFragment(), Constants.FRAGMENT_NAME_HOME, true);

            // Launched for one study aid, its editor is opened straight away.
            int studyAidId = getIntent().getIntExtra(INTENT_EXTRA_STUDY_AID_ID, -1);
            // The missing-extra default of -1, and any id of 0 or below, opens nothing.
            if (studyAidId > 0) {
                openEditActivity(studyAidId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on return from the editor. requestStudyAid and copyStudyAid set the flag.
        setLoadingStudyAid(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getmTitle());
            // The Up arrow is shown only while a lower-level fragment is up.
            getSupportActionBar().setDisplayHomeAsUpEnabled(Globals.isLowerLevelFragment);
        }
    }

    @Override
    public void setmTitle(CharSequence title) {
        super.setmTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void requestStudyAid(int id, String studyAidType) {
        setLoadingStudyAid(true);
        // studyAidType is not used: every study aid opens in getEditActivityClass.
        openEditActivity(id);
    }

    /**
     * The server copies the study aid in a background job; the copy's editor opens once the job is
     * done (getStudyAidHandler).
     */
    @Override
    public void copyStudyAid(int id) {
        setLoadingStudyAid(true);
        // Not cancellable, so the user cannot dismiss it while the copy runs. StudyAidHandler
        // hides it on every outcome.
        showLoadingProgressDialog(false);
        CloneStudyAidManager.doClone(this, id);
    }

    @Override
    public Handler getStudyAidHandler() {
        return studyAidHandler;
    }

    protected void openEditActivity(int studyAidId) {
        Intent intent = new Intent(this, getEditActivityClass());
        intent.putExtra(INTENT_EXTRA_STUDY_AID_ID, studyAidId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    @Override
    public void onBackPressed() {
        // The back stack count below is read after super has popped.
        super.onBackPressed();
        // Back from the create or edit-details screen returns to the home list.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && Globals.isLowerLevelFragment) {
            Globals.isLowerLevelFragment = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets the copied study aid ({"success","study_aid"}) and opens its editor.
     */
    private static class StudyAidHandler extends Handler {
        /**
         * Weak, so a late message does not keep a finished activity alive. Once the activity is
         * gone, the message is dropped.
         */
        private final WeakReference<BaseCreationHomeActivity> activity;

        StudyAidHandler(BaseCreationHomeActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseCreationHomeActivity homeActivity = activity.get();
            if (homeActivity == null) {
                return;
            }
            homeActivity.hideLoadingProgressDialog();
            Bundle b = msg.getData();
            // 0 stands for failure. Any id of 0 or below is treated the same.
            int studyAidId = 0;
            if (b.containsKey("response")) {
                try {
                    JSONObject json = new JSONObject(b.getString("response"));
                    JSONObject studyAid = json.optJSONObject("study_aid");
                    // {"success":true,"study_aid":{"id":42}} opens 42. Without success, without
                    // study_aid, or with no id, the result is 0 and the error path runs.
                    if (json.optBoolean("success") && studyAid != null) {
                        studyAidId = studyAid.optInt("id");
                    }
                } catch (Exception ex) {
                    // An unparsable response is only logged and then treated as a failure.
                    Log.e("BaseCreationHomeActivity.StudyAidHandler", ex.toString());
                }
            }

            if (studyAidId > 0) {
                homeActivity.openEditActivity(studyAidId);
            } else {
                // Cleared only on failure. On success, onResume clears it when the editor closes.
                homeActivity.setLoadingStudyAid(false);
                // A transport error takes precedence over the generic message.
                if (b.containsKey("error")) {
                    DialogHelper.showConnectionErrorDialog(homeActivity, b.getString("error"));
                } else {
                    DialogHelper.showDialog(homeActivity, R.string.oops, R.string.could_not_load_study_aid_message);
                }
            }
        }
    }
}
