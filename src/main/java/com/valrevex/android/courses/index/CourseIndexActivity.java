/*
 * Shows a course's header (title, author, description and a progress bar) above its modules sorted
 * by position, and tracks completion through a marker list kept in memory and saved across
 * recreation. Clicking an available item either shows its contents and records it as completed, or
 * downloads its study aid through Retrofit and starts the player for a result. A marker joins the
 * list only after CourseService reports it created; progress is then recomputed and the list
 * redrawn. Leaving always returns RESULT_OK, so the caller can compare the progress at opening
 * with the progress at leaving.
 */
package com.valrevex.android.courses.index;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.valrevex.android.utilities.courses.service.CourseService;
import com.valrevex.android.utilities.courses.service.CourseServiceListener;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.model.courses.CourseCompletionMarker;
import com.obdevan.android.library.model.courses.CourseModule;
import com.obdevan.android.library.model.request.courses.CreateCourseCompletionMarkersRequest;
import com.obdevan.android.library.model.response.courses.CreateCourseCompletionMarkersResponse;
import com.obdevan.android.library.model.response.courses.GetCourseDetailResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.model.response.courses.UnenrollCourseReponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

/**
 * A course's index: its modules in order, headings as section titles and the other modules as
 * items with a tick once completed. An item opens its study aid's player (PlayStudyAidHelper) with
 * the COURSE_ITEM_ID extra; the player answers with COURSE_ITEM_ID / COURSE_ITEM_COMPLETED, and a
 * completed item gets a completion marker through CourseService. Extras: COURSE,
 * COURSE_COMPLETION_MARKERS, opened_from_smart_link (ORIGINAL_PROGRESS is not needed: progress is
 * worked out from the markers). The result carries COURSE_ID, ORIGINAL_PROGRESS and PROGRESS
 * (fractions, 0 to 1). No layout exists for the index, so the list is built
 * in code inside activity_profile's container.
 */
public class CourseIndexActivity extends BaseActivity implements CourseServiceListener {

    private static final String TAG = CourseIndexActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to pick out the player's answer.
     */
    private static final int PLAY_COURSE_ITEM_REQUEST_CODE = 8101;

    private Course course;
    /**
     * Decides completion everywhere here: a module counts as completed when a marker with its id
     * is in this list.
     */
    private ArrayList<CourseCompletionMarker> completionMarkers;
    /**
     * The course's items in position order; isAvailable relies on this order to find the items
     * before a given one.
     */
    private ArrayList<CourseModule> modules;
    /**
     * Progress as it stood when the index first opened; saved so a recreation does not reset it.
     */
    private double originalProgress;
    private boolean openedFromSmartLink;

    private TextView progressTextView;
    private ProgressBar progressBar;
    private CourseModuleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Checked on restore too, since the intent is kept when the activity is recreated.
        if (!intent.hasExtra("COURSE")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", "COURSE", getClass().getSimpleName()));
        }
        // Saved state wins over the intent, so markers added during this visit survive a rotation.
        if (savedInstanceState != null) {
            course = savedInstanceState.getParcelable("COURSE");
            completionMarkers = savedInstanceState.getParcelableArrayList("COURSE_COMPLETION_MARKERS");
        } else {
            course = intent.getParcelableExtra("COURSE");
            completionMarkers = intent.getParcelableArrayListExtra("COURSE_COMPLETION_MARKERS");
        }
        // With no markers passed in, the list starts empty and every module starts not completed.
        if (completionMarkers == null) {
            completionMarkers = new ArrayList<>();
        }
        openedFromSmartLink = intent.getBooleanExtra("opened_from_smart_link", false);

        modules = new ArrayList<>();
        if (course.getCourseItems() != null) {
            modules.addAll(course.getCourseItems());
        }
        // Collections.sort is stable, so modules with equal positions keep the order the course
        // gave them.
        Collections.sort(modules, new Comparator<CourseModule>() {
            @Override
            public int compare(CourseModule lhs, CourseModule rhs) {
                return lhs.getPosition() < rhs.getPosition() ? -1 : (lhs.getPosition() == rhs.getPosition() ? 0 : 1);
            }
        });

        // The host layout supplies the toolbar and the container that buildViews fills.
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, getString(R.string.course_label));

        // buildViews must run first: updateProgress writes to the progress bar and text view it
        // creates.
        buildViews();
        // This also writes the figure from the markers back into course, so course.getProgress()
        // below reads the recomputed value whenever the course has a non-heading module.
        updateProgress();
        // The progress as worked out from the markers on opening, so the result compares like
        // with like (the ORIGINAL_PROGRESS extra holds the server's figure).
        originalProgress = savedInstanceState != null
                ? savedInstanceState.getDouble("ORIGINAL_PROGRESS", course.getProgress())
                : course.getProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("COURSE", course);
        outState.putParcelableArrayList("COURSE_COMPLETION_MARKERS", completionMarkers);
        outState.putDouble("ORIGINAL_PROGRESS", originalProgress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Course Index Screen");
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
        Intent result = new Intent();
        // Read by CourseFragment.onActivityResult; PROGRESS reflects any markers added during this
        // visit.
        result.putExtra("COURSE_ID", course.getId());
        result.putExtra("ORIGINAL_PROGRESS", originalProgress);
        result.putExtra("PROGRESS", course.getProgress());
        // Always RESULT_OK; the caller judges whether anything changed by comparing the two
        // progress values.
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    private void buildViews() {
        // The list is added to this container from activity_profile, which must exist in that
        // layout.
        FrameLayout container = (FrameLayout) findViewById(R.id.profile_activity_fragment_container);
        int padding = dp(16);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(padding, padding, padding, padding);

        TextView titleTextView = new TextView(this);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setText(course.getTitle());
        header.addView(titleTextView);

        if (!TextUtils.isEmpty(course.getAuthorName())) {
            TextView authorTextView = new TextView(this);
            authorTextView.setText(getString(R.string.by) + " " + course.getAuthorName());
            header.addView(authorTextView);
        }

        if (!TextUtils.isEmpty(course.getDescription())) {
            TextView descriptionTextView = new TextView(this);
            descriptionTextView.setText(Html.fromHtml(course.getDescription()));
            descriptionTextView.setPadding(0, dp(8), 0, 0);
            header.addView(descriptionTextView);
        }

        // The horizontal style draws a bar; with max 100, updateProgress sets it as a percentage.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        header.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressTextView = new TextView(this);
        header.addView(progressTextView);

        ListView listView = new ListView(this);
        // Added as a non-selectable header, so tapping the course details does nothing and they
        // scroll with the modules.
        listView.addHeaderView(header, null, false);
        adapter = new CourseModuleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0, so the item is fetched through the ListView, which
                // allows for the header, not from modules by position; the instanceof check skips
                // anything that is not a module.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof CourseModule) {
                    onModuleClicked((CourseModule) item);
                }
            }
        });
        container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isCompleted(CourseModule module) {
        for (CourseCompletionMarker marker : completionMarkers) {
            // A linear scan; every isCompleted call is one pass over the markers.
            if (marker.getCourseItemId() == module.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With only_allow_sequential, an item opens only once every item before it is completed.
     */
    private boolean isAvailable(CourseModule module) {
        if (!course.isOnlyAllowSequential()) {
            return true;
        }
        // Walks the modules in order until the module itself, and the first non-heading item
        // before it that is not completed locks it. Example: items A (done), a heading, B (not
        // done), C gives B available and C locked.
        for (CourseModule previous : modules) {
            // Compared by identity, so the module must be an object from this list; a module not
            // found returns true after the loop.
            if (previous == module) {
                return true;
            }
            if (!previous.isHeading() && !isCompleted(previous)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A module attaches a study aid when its attachment is one (or it names a study aid type).
     */
    private boolean isStudyAidModule(CourseModule module) {
        String attachmentType = module.getAttachmentType();
        String studyAidType = module.getStudyAidType();
        // An attachment id of 0 or less never counts; beyond that, an attachment type of
        // "StudyAid" or a study aid type other than empty or the text "null" is enough.
        return module.getAttachmentId() > 0
                && ("StudyAid".equals(attachmentType)
                || (!TextUtils.isEmpty(studyAidType) && !"null".equals(studyAidType)));
    }

    /**
     * Returns null for an id not in this course, which recordCompletion and the marker callback
     * both treat as no module.
     */
    private CourseModule findModule(int moduleId) {
        for (CourseModule module : modules) {
            if (module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    /**
     * Progress is the completed share of the non-heading modules, 0 to 1.
     */
    private void updateProgress() {
        int total = 0;
        int completed = 0;
        for (CourseModule module : modules) {
            if (!module.isHeading()) {
                total++;
                if (isCompleted(module)) {
                    completed++;
                }
            }
        }
        // With no non-heading module the course keeps the progress it came with.
        if (total > 0) {
            // Example: 3 of 4 items completed gives 0.75, a bar at 75 and the text "3 of 4" built
            // from the of string; 1 of 3 gives 0.333, rounded to 33.
            course.setProgress(completed / (double) total);
        }
        // A NaN progress from the course is shown as an empty bar.
        double progress = Double.isNaN(course.getProgress()) ? 0 : course.getProgress();
        progressBar.setProgress((int) Math.round(progress * 100));
        progressTextView.setText(completed + " " + getString(R.string.of) + " " + total);
    }

    private void onModuleClicked(final CourseModule module) {
        // Headings and locked items do nothing; isEnabled in the adapter already stops most such
        // clicks.
        if (module.isHeading() || !isAvailable(module)) {
            return;
        }

        // 0 means the module has no study aid to play.
        int studyAidId = isStudyAidModule(module) ? module.getAttachmentId() : 0;
        if (studyAidId <= 0) {
            // A module without a study aid only carries its contents, which count as read once shown.
            if (!TextUtils.isEmpty(module.getContents())) {
                // Html.fromHtml(...).toString() drops the markup, so the dialog shows the contents
                // as plain text.
                DialogHelper.showDialog(this, module.getTitle(), Html.fromHtml(module.getContents()).toString());
                recordCompletion(module.getId());
            }
            return;
        }

        // The event label is the module's study aid type, which can be null.
        trackEvent("User", "Play Course Item", module.getStudyAidType());
        // The dialog stays up until one of the two callbacks below hides it.
        showLoadingProgressDialog();
        setLoadingStudyAid(true);
        Call<ResponseBody> call = ServiceGenerator.getObdeVanService(this).getStudyAid(studyAidId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideLoadingProgressDialog();
                setLoadingStudyAid(false);
                try {
                    // An unsuccessful status still has its error body parsed, so a JSON error
                    // reply reaches the success check below instead of the catch.
                    JSONObject json = new JSONObject(response.isSuccessful() ? response.body().string() : response.errorBody().string());
                    JSONObject studyAidJson = json.optJSONObject("study_aid");
                    // A reply with success missing or false, or without a study_aid object, gets
                    // the same toast as a failed parse.
                    if (!json.optBoolean("success") || studyAidJson == null) {
                        DialogHelper.showToast(CourseIndexActivity.this, R.string.could_not_load_study_aid_message);
                        return;
                    }
                    StudyAid studyAid = Globals.getStudyAidFromJSON(studyAidJson);
                    Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(CourseIndexActivity.this, studyAid);
                    // The player hands this id back as COURSE_ITEM_ID, which onActivityResult uses
                    // to find the module.
                    intent.putExtra("COURSE_ITEM_ID", module.getId());
                    startActivityForResult(intent, PLAY_COURSE_ITEM_REQUEST_CODE);
                    overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
                } catch (Exception e) {
                    Log.e(TAG, "Could not open course item " + module.getId(), e);
                    DialogHelper.showToast(CourseIndexActivity.this, R.string.could_not_load_study_aid_message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures get the connection-problem toast, a different message from a
                // bad reply.
                hideLoadingProgressDialog();
                setLoadingStudyAid(false);
                DialogHelper.showToast(CourseIndexActivity.this, R.string.connection_problem_message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAY_COURSE_ITEM_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            int courseItemId = data.getIntExtra("COURSE_ITEM_ID", 0);
            // Only a result that names an item and reports it completed records anything;
            // returning without finishing leaves the item as it was.
            if (courseItemId > 0 && data.getBooleanExtra("COURSE_ITEM_COMPLETED", false)) {
                recordCompletion(courseItemId);
            }
        }
    }

    /**
     * Marks are only kept for a signed-in user; a smart-link visitor has no account to record to.
     */
    private void recordCompletion(int courseItemId) {
        // Unknown ids and items that already have a marker stop here, so a repeated completion
        // sends no second request.
        CourseModule module = findModule(courseItemId);
        if (module == null || isCompleted(module)) {
            return;
        }
        // A signed-in user opened through a smart link still gets markers recorded.
        if (openedFromSmartLink && !Globals.isLoggedIn) {
            return;
        }
        // Nothing is added locally yet; the item shows as completed only once
        // onCreateCourseCompletionMarkersSuccessful adds the returned marker.
        CourseService.createCourseCompletionMarkers(this, course.getId(), new CreateCourseCompletionMarkersRequest(courseItemId), this);
    }

    // Course service events

    @Override
    public void onCreateCourseCompletionMarkersSuccessful(CreateCourseCompletionMarkersResponse response) {
        if (response.getCompletionMarkers() != null) {
            for (CourseCompletionMarker marker : response.getCompletionMarkers()) {
                CourseModule module = findModule(marker.getCourseItemId());
                // A marker for a module outside this course, or for an item already marked, is
                // skipped, so the list holds at most one marker per module.
                if (module != null && !isCompleted(module)) {
                    completionMarkers.add(marker);
                }
            }
        }
        // Recomputed even when the response had no markers, so the view matches the marker list
        // either way.
        updateProgress();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateCourseCompletionMarkersFailed(CreateCourseCompletionMarkersResponse response) {
        // The item stays unmarked, so a later completion of it sends the request again.
        Log.w(TAG, "Completion markers not created for course " + course.getId());
        DialogHelper.showToast(this, R.string.try_later);
    }

    @Override
    public void onGetEnrolledCoursesSuccessful(GetCoursesResponse getCoursesResponse) {
    }

    @Override
    public void onGetEnrolledCoursesFailed() {
    }

    @Override
    public void onGetAvailableCoursesSuccessful(GetCoursesResponse getCoursesResponse) {
    }

    @Override
    public void onGetAvailableCoursesFailed() {
    }

    @Override
    public void onGetCourseDetailSuccessful(GetCourseDetailResponse getCourseDetailResponse) {
    }

    @Override
    public void onGetCourseDetailFailed() {
    }

    @Override
    public void onUnenrollFromCourseSuccessful(UnenrollCourseReponse response) {
    }

    @Override
    public void onUnenrollFromCourseFailed() {
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen, e.g. 16dp becomes 32px at a display density of 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Headings as bold section titles; items with their type icon, title and a tick once completed,
     * dimmed while a sequential course keeps them locked.
     */
    private class CourseModuleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modules.size();
        }

        @Override
        public Object getItem(int position) {
            return modules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Module ids serve as the row ids the ListView reports.
            return modules.get(position).getId();
        }

        @Override
        public boolean isEnabled(int position) {
            // False for headings and locked items, so the ListView does not deliver clicks on
            // them.
            CourseModule module = modules.get(position);
            return !module.isHeading() && isAvailable(module);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is built on each call; convertView is not reused.
            CourseModule module = modules.get(position);

            LinearLayout row = new LinearLayout(CourseIndexActivity.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));

            TextView titleTextView = new TextView(CourseIndexActivity.this);
            // Falls back to the study aid's name when the module has no title of its own.
            String title = !TextUtils.isEmpty(module.getTitle()) ? module.getTitle() : module.getStudyAidName();
            titleTextView.setText(title);

            if (module.isHeading()) {
                titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                titleTextView.setTextColor(getResources().getColor(R.color.app_primary));
                row.addView(titleTextView);
                return row;
            }

            ImageView typeImageView = new ImageView(CourseIndexActivity.this);
            // The same empty or "null" check as isStudyAidModule; without a type the image stays
            // empty but keeps its 24dp space so titles line up.
            if (!TextUtils.isEmpty(module.getStudyAidType()) && !"null".equals(module.getStudyAidType())) {
                typeImageView.setImageDrawable(StudyAidListing.getTypeIcon(CourseIndexActivity.this, module.getStudyAidType()));
            }
            row.addView(typeImageView, new LinearLayout.LayoutParams(dp(24), dp(24)));

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleTextView.setPadding(dp(12), 0, dp(12), 0);
            // Weight 1 with zero width gives the title whatever space the two icons leave.
            row.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            ImageView completedImageView = new ImageView(CourseIndexActivity.this);
            completedImageView.setImageResource(R.drawable.tick);
            // INVISIBLE rather than GONE keeps the tick's space, so rows line up whether completed
            // or not.
            completedImageView.setVisibility(isCompleted(module) ? View.VISIBLE : View.INVISIBLE);
            row.addView(completedImageView, new LinearLayout.LayoutParams(dp(24), dp(24)));

            // Locked items stay visible at 40% opacity; isEnabled is what stops them opening.
            row.setAlpha(isAvailable(module) ? 1f : 0.4f);
            return row;
        }
    }
}
