/*
 * Lets the user pick a subject and then a topic as the destination for pinning or moving a study
 * aid, and returns that choice to the caller. onCreate requires a PIN_MODE extra, titles the
 * toolbar by mode, and shows the subject chooser as the top-level fragment. Deeper fragments are
 * pushed onto the back stack through switchContent. requestSubjects fetches subjects;
 * GetSubjectsHandler stores them in Globals.subjects, re-resolves the current subject and
 * refreshes the current fragment. onTopicSelected writes the subject id, topic id and mode into
 * the launch intent and finishes with the pin-location result code.
 */
package com.obdevan.android.library.pin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.resource.BaseFolderFragment;
import com.obdevan.android.library.fragments.resource.ChooseSubjectFragment;
import com.obdevan.android.library.fragments.resource.PinMode;
import com.obdevan.android.library.interfaces.HasAddEditOption;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.model.SubjectResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.SubjectHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChoosePinLocationActivity extends BaseActivity {

    private Handler getSubjectsHandler;
    /**
     * Tracks whichever fragment switchContent last installed; back handling, loading indicators
     * and refresh all act on it.
     */
    private BaseFolderFragment currentFragment;

    private PinMode pinMode;

    private Subject currentSubject;

    @Override
    public void onBackPressed() {
        // Back first closes an open add/edit view on a fragment that offers one. Only when no such
        // view is visible does it pop the fragment or leave the activity.
        if (getCurrentFragment() instanceof HasAddEditOption && getCurrentFragment().isAddEditViewVisible()) {
            getCurrentFragment().hideAddEditView();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the one from onTopicSelected, so the screen always
        // slides out to the right.
        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pin_study_aid, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any selection is reported as handled whatever the
        // superclass returned.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public BaseFolderFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(BaseFolderFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Returns the shared static list that GetSubjectsHandler replaces after each successful load.
     */
    public ArrayList<Subject> getSubjects() {
        return Globals.subjects;
    }

    public Subject getCurrentSubject() {
        return currentSubject;
    }

    public void setCurrentSubject(Subject currentSubject) {
        this.currentSubject = currentSubject;
    }

    public PinMode getPinMode() {
        return pinMode;
    }

    public void requestSubjects() {

        String url = EnvironmentHelper.getSubjectsUrl();
        // The reply is posted to getSubjectsHandler, which is assigned only in onCreate, so this
        // must not run before onCreate.
        ApiClient.getInstance().doCallWithNoBody(this, url, "GET", true, null, getSubjectsHandler);
    }

    public void onTopicSelected(Folder topic) {

        Intent intent = getIntent();
        // A subject must already be chosen here, because getCurrentSubject() is dereferenced. The
        // extras go onto the intent that launched this activity, and that same intent is returned
        // as the result data.
        intent.putExtra("SUBJECT_ID", getCurrentSubject().getId());
        intent.putExtra("TOPIC_ID", topic.getId());
        intent.putExtra("PIN_MODE", getPinMode().name());
        setResult(Constants.ACTIVITY_RESULT_CODE_PIN_LOCATION_SELECTED, intent);
        finish();
    }

    public void switchContent(final BaseFolderFragment fragment, String tag, boolean isTopLevelFragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only non-top-level fragments get slide animations and a back-stack entry, so Back from
        // the topic list returns to the subject chooser, while Back from the top level leaves the
        // activity. The title also switches to the topic title.
        if (!isTopLevelFragment) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade, R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
            fragmentTransaction.addToBackStack("previous");
            UIUtils.configureActionBar(this, getString(R.string.choose_topic_dialog_title));
        }
        fragmentTransaction.replace(R.id.content_fragment, fragment, tag);
        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, at the
        // cost of the change possibly being lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

        // Set as soon as the transaction is queued, so currentFragment already names the new
        // fragment before it is attached.
        setCurrentFragment(fragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_study_aid);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Without PIN_MODE the activity fails immediately; a value that names no PinMode constant
        // also makes valueOf throw.
        if (!intent.hasExtra("PIN_MODE")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", "PIN_MODE", getClass().getSimpleName()));
        }

        pinMode = PinMode.valueOf(intent.getStringExtra("PIN_MODE"));

        int title;
        // PIN gets the pin title; every other mode gets the move title.
        if (pinMode.equals(PinMode.PIN)) {
            title = R.string.pin_study_aid_title;
        } else {
            title = R.string.move_study_aid_title;
        }
        UIUtils.configureActionBar(this, getString(title));


        // Created before the first fragment is shown, since requestSubjects hands this handler to
        // the API call.
        getSubjectsHandler = new GetSubjectsHandler(this);

        BaseFolderFragment fragment = new ChooseSubjectFragment();
        switchContent(fragment, fragment.getClass().getSimpleName(), true);
    }

    private void cancelLoadingIndicators() {

        // Relies on a current fragment being set; onCreate always sets one through switchContent.
        getCurrentFragment().cancelLoadingIndicators();
    }


    private void afterSubjectsUpdated() {
        // Replaces the selected subject with the instance that has the same id in the newly loaded
        // list, storing the lookup result as it is.
        if (getCurrentSubject() != null) {
            setCurrentSubject(SubjectHelper.findSubjectById(getCurrentSubject().getId()));
        }
        getCurrentFragment().refresh();
    }

    private static class GetSubjectsHandler extends Handler {

        /**
         * A weak reference, so a pending reply does not keep a finished activity alive.
         */
        private WeakReference<ChoosePinLocationActivity> activity;

        public GetSubjectsHandler(ChoosePinLocationActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {

            try {
                Bundle data = message.getData();
                String url = data.getString("target_url");
                if (data.containsKey("response")) {
                    String dataString = data.getString("response");
                    try {
                        JSONObject json = new JSONObject(dataString);
                        // Only a reply whose success flag is true updates the subjects; when the
                        // flag is false or missing, optBoolean returns false and only the finally
                        // block runs.
                        if (json.optBoolean("success")) {
                            SubjectResponse response = new SubjectResponse(json);

                            // The global list is replaced before both callbacks, so each of them
                            // sees the new subjects.
                            Globals.subjects = response.getSubjects();
                            activity.get().notifySubjectsUpdated();
                            activity.get().afterSubjectsUpdated();
                        }
                    } catch (Exception ex) {
                        // Any parse or update failure is logged as a non-fatal error tagged with
                        // the request URL and is not rethrown.
                        CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("ChoosePinLocationActivity.GetSubjectsHandler:" + url, ex));
                    }

                } else if (data.containsKey("INTERNAL_ERROR")) {
                    CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException(String.format("Could not load subjects: %s", data.containsKey("INTERNAL_ERROR"))));
                }
            } finally {
                // Runs on every message, success or error, so loading indicators stop while the
                // activity is still reachable; it expects a current fragment set.
                ChoosePinLocationActivity target = activity.get();
                if (target != null) {
                    target.cancelLoadingIndicators();
                }
            }
        }
    }
}
