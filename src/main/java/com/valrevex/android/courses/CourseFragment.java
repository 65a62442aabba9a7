/*
 * Loads one course list through CourseService, splits it into three progress sections, each led by
 * a header row, and hands the flat list to CourseAdapter, or shows an empty-state view when no
 * course comes back. The list type argument picks the service call, and each load ends in a
 * CourseServiceListener callback that hides the spinner and stops the swipe indicator.
 * onCourseClicked fetches the course detail and starts CourseIndexActivity for a result; the
 * progress it sends back decides whether the list reloads. Unenrolling keeps the course id and
 * adapter position in fields between the request and its callback, so one pending unenroll is
 * tracked at a time.
 */
package com.valrevex.android.courses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.courses.index.CourseIndexActivity;
import com.valrevex.android.utilities.courses.service.CourseService;
import com.valrevex.android.utilities.courses.service.CourseServiceListener;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.courses.CreateCourseCompletionMarkersResponse;
import com.obdevan.android.library.model.response.courses.GetCourseDetailResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.model.response.courses.UnenrollCourseReponse;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.groups.GroupServiceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The user's courses (enrolled, or assigned to the user's groups: LIST_TYPE), in sections by
 * progress. A tap loads the course and opens its index; a long press on a started course can
 * unenroll. GroupCoursesFragment lists one group's courses instead. No layout exists for this
 * screen, so its views are built in code.
 */
public class CourseFragment extends RefreshableFragment implements CourseServiceListener, GroupServiceListener {

    /**
     * Values for newInstance. ASSIGNED makes onRefreshRequested load available courses; any other
     * value, ENROLLED included, loads enrolled courses.
     */
    public static final String LIST_TYPE_ENROLLED = "ENROLLED";
    public static final String LIST_TYPE_ASSIGNED = "ASSIGNED";

    /**
     * Bundle key read back by getListType; a fragment built without it counts as not a user course
     * list.
     */
    private static final String ARGUMENT_LIST_TYPE = "LIST_TYPE";
    /**
     * Matched in onActivityResult to pick out the answer from CourseIndexActivity among other
     * results that reach this fragment.
     */
    private static final int COURSE_INDEX_REQUEST_CODE = 8001;

    protected CourseAdapter adapter;
    protected RecyclerView coursesListView;
    protected ProgressBar progressBar;
    protected ViewGroup emptyContentLayout;
    protected TextView noContentTitleTextView;
    protected TextView noContentMessageTextView;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter position of the course being unenrolled, -1 while none is pending; both unenroll
     * callbacks put it back to -1.
     */
    private int unenrollingPosition = -1;
    /**
     * Id of the course being unenrolled, handed to onCourseUnEnrolled when the service reports
     * success; it is not cleared afterwards.
     */
    private int unenrollingCourseId;

    protected Comparator<Course> courseTitleComparator = new Comparator<Course>() {
        @Override
        public int compare(Course lhs, Course rhs) {
            // String.valueOf turns a null title into the text "null", so such a course sorts among
            // titles starting with n instead of throwing; case is ignored, so "algebra" and
            // "Algebra" compare equal.
            return String.valueOf(lhs.getTitle()).compareToIgnoreCase(String.valueOf(rhs.getTitle()));
        }
    };

    /**
     * Latest assignment first (start times are UTC strings of one format, so they sort as text),
     * then by title.
     */
    protected Comparator<Course> courseComparator = new Comparator<Course>() {
        @Override
        public int compare(Course lhs, Course rhs) {
            // A course with no assignment gets an empty start, which sorts last in this descending
            // order.
            String lhsStart = lhs.getCourseAssignment() != null ? lhs.getCourseAssignment().getStartTime() : "";
            String rhsStart = rhs.getCourseAssignment() != null ? rhs.getCourseAssignment().getStartTime() : "";
            // Arguments are swapped to sort newest first: with lhs "B" and rhs "A",
            // "A".compareTo("B") is negative, so lhs comes first; with lhs "" and rhs "A" the
            // result is positive, so the unassigned lhs goes after.
            int result = String.valueOf(rhsStart).compareTo(String.valueOf(lhsStart));
            // Equal start times, including two unassigned courses, fall back to title order.
            return result != 0 ? result : courseTitleComparator.compare(lhs, rhs);
        }
    };

    /**
     * The list type is stored as an argument rather than a field so it survives the fragment being
     * recreated by the system.
     */
    public static CourseFragment newInstance(String listType) {
        CourseFragment courseFragment = new CourseFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_LIST_TYPE, listType);
        courseFragment.setArguments(arguments);
        return courseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // A FrameLayout stacks its children, so the empty-state layout and the centred spinner
        // draw on top of the swipe-refresh list.
        FrameLayout rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(getResources().getColor(R.color.comments_background));

        swipeRefreshLayout = new SwipeRefreshLayout(activity);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_primary, R.color.grey_default);
        // A pull to refresh runs the same load as the first one.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        });
        coursesListView = new RecyclerView(activity);
        coursesListView.setLayoutManager(new LinearLayoutManager(activity));
        // The RecyclerView is the SwipeRefreshLayout's only child, which is how the layout knows
        // what to track for the pull gesture.
        swipeRefreshLayout.addView(coursesListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(swipeRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout noContentLayout = new LinearLayout(activity);
        noContentLayout.setOrientation(LinearLayout.VERTICAL);
        noContentLayout.setGravity(Gravity.CENTER);
        // 16dp converted to pixels for this screen, e.g. 32px at a display density of 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        noContentLayout.setPadding(padding, padding, padding, padding);
        noContentTitleTextView = new TextView(activity);
        noContentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        noContentTitleTextView.setGravity(Gravity.CENTER);
        noContentMessageTextView = new TextView(activity);
        noContentMessageTextView.setGravity(Gravity.CENTER);
        noContentLayout.addView(noContentTitleTextView);
        noContentLayout.addView(noContentMessageTextView);
        // Hidden until showCourses finds no course to show.
        noContentLayout.setVisibility(View.GONE);
        emptyContentLayout = noContentLayout;
        rootView.addView(noContentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Visible from creation until the first load callback hides it, so the first load shows a
        // spinner without an extra call.
        progressBar = new ProgressBar(activity);
        rootView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The adapter must exist before the load starts, because showCourses writes straight into
        // it.
        attachAdapters();
        // A load starts each time the view is built, including when the fragment's view is
        // recreated.
        onRefreshRequested();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses change the label through getViewCourseTrackingLabel, e.g. "Courses Courses
        // Screen" here.
        trackScreen(getViewCourseTrackingLabel() + " Courses Screen");
    }

    protected void attachAdapters() {
        // Starts empty; showCourses replaces its contents after each successful load.
        adapter = new CourseAdapter(getActivity(), this, new ArrayList<Course>(), true);
        coursesListView.setAdapter(adapter);
    }

    @Override
    public void onRefreshRequested() {
        // Only the exact ASSIGNED value picks available courses; a null list type falls through to
        // enrolled courses.
        if (LIST_TYPE_ASSIGNED.equals(getListType())) {
            CourseService.getAvailableCourses(getActivity(), this);
        } else {
            CourseService.getEnrolledCourses(getActivity(), this);
        }
    }

    @Override
    public void cancelLoadingIndicators() {
        super.cancelLoadingIndicators();
        // swipeRefreshLayout is null until onCreateView has run, and this can be called before
        // that.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public BaseActivity getParentActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return 0;
    }

    protected String getViewCourseTrackingLabel() {
        return "Courses";
    }

    private String getListType() {
        // Null when the fragment has no arguments, which isUserCourseList reads as not a user
        // course list.
        return getArguments() != null ? getArguments().getString(ARGUMENT_LIST_TYPE) : null;
    }

    private boolean isUserCourseList() {
        // True for fragments made by newInstance with a list type; a fragment without one skips
        // the reloads in the course event methods below.
        return getListType() != null;
    }

    // Course events

    public void onCourseClicked(Course course) {
        trackEvent("User", "View Course", getViewCourseTrackingLabel());
        // The spinner stays up until onGetCourseDetailSuccessful or onGetCourseDetailFailed hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        CourseService.getCourseDetail(getActivity(), course.getId(), this);
    }

    public void onUnenrollClicked(Course course, int position) {
        // Stored before the request so onUnenrollFromCourseSuccessful knows which row to drop; a
        // second unenroll before the first answers overwrites both fields.
        unenrollingCourseId = course.getId();
        unenrollingPosition = position;
        progressBar.setVisibility(View.VISIBLE);
        CourseService.unenrollFromCourse(getActivity(), course.getId(), this);
    }

    protected void onCourseStarted(int courseId) {
        trackEvent("User", "Start Course", getViewCourseTrackingLabel());
        // Started courses move from the not-started section to the in-progress one, so the whole
        // list is fetched again rather than patched.
        if (isUserCourseList()) {
            onRefreshRequested();
        }
    }

    protected void onCourseProgressChanged(int resourceId) {
        if (isUserCourseList()) {
            onRefreshRequested();
        }
    }

    protected void onCourseUnEnrolled(int courseId, int position) {
        trackEvent("User", "Unenroll Course", getViewCourseTrackingLabel());
        if (isUserCourseList()) {
            // The row is dropped at once for quick feedback, then the reload rebuilds the sections
            // from the server's list.
            adapter.removeItem(position);
            onRefreshRequested();
        }
    }

    /**
     * CourseIndexActivity answers with the course id and its progress; a course that had none
     * before counts as started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COURSE_INDEX_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // COURSE_ID is read only to pass on; the reload refetches the whole list either way.
            int courseId = data.getIntExtra("COURSE_ID", 0);
            double originalProgress = data.getDoubleExtra("ORIGINAL_PROGRESS", 0);
            // PROGRESS defaults to the original figure, so a result without it counts as no change
            // and triggers no reload.
            double progress = data.getDoubleExtra("PROGRESS", originalProgress);
            // Example: 0 to 0.25 is a first start and goes to onCourseStarted; 0.25 to 0.5 goes to
            // onCourseProgressChanged; 0.5 to 0.5 does nothing.
            if (progress != originalProgress) {
                if (originalProgress == 0) {
                    onCourseStarted(courseId);
                } else {
                    onCourseProgressChanged(courseId);
                }
            }
        }
    }

    /**
     * Sections: courses in progress, courses not started, completed courses (progress 1).
     */
    private void showCourses(ArrayList<Course> response) {
        ArrayList<Course> enrolledCourses = new ArrayList<>();
        ArrayList<Course> availableCourses = new ArrayList<>();
        ArrayList<Course> completedCourses = new ArrayList<>();
        for (Course course : response) {
            // Exact comparisons: 1.0 is completed, 0 or NaN is not started, and anything else,
            // such as 0.4, a negative value or 1.2, counts as in progress.
            if (course.getProgress() == 1) {
                completedCourses.add(course);
            } else if (course.getProgress() == 0 || Double.isNaN(course.getProgress())) {
                availableCourses.add(course);
            } else {
                enrolledCourses.add(course);
            }
        }

        ArrayList<Course> courses = new ArrayList<>();
        // In-progress and completed courses sort by title, not-started ones by newest assignment
        // first.
        addSection(courses, enrolledCourses, R.string.courses_enrolled_title, courseTitleComparator);
        addSection(courses, availableCourses, R.string.courses_available_title, courseComparator);
        addSection(courses, completedCourses, R.string.courses_completed_title, courseTitleComparator);

        // The adapter gets header rows and courses mixed in one list, in the order built above.
        adapter.udpdateList(courses);
        progressBar.setVisibility(View.GONE);
        cancelLoadingIndicators();

        // Header rows are only added for non-empty sections, so a count of zero means the response
        // held no course at all.
        if (adapter.getItemCount() == 0) {
            coursesListView.setVisibility(View.GONE);
            // Both list types show the same none-assigned title, and the message line is cleared.
            noContentTitleTextView.setText(R.string.courses_none_assigned_title);
            noContentMessageTextView.setText("");
            emptyContentLayout.setVisibility(View.VISIBLE);
        } else {
            emptyContentLayout.setVisibility(View.GONE);
            coursesListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty section adds nothing, not even its header, so no heading appears above an empty
     * group.
     */
    private void addSection(ArrayList<Course> courses, ArrayList<Course> section, int titleResourceId, Comparator<Course> comparator) {
        if (!section.isEmpty()) {
            Collections.sort(section, comparator);
            // The header row is a blank Course that carries only its title, which the adapter has
            // to tell apart from real courses.
            Course header = new Course();
            header.setHeaderTitle(getResources().getString(titleResourceId));
            courses.add(header);
            courses.addAll(section);
        }
    }

    /**
     * Shared by both list loads: it hides the spinner and the swipe indicator but leaves the
     * previously shown list in place.
     */
    protected void onLoadFailed() {
        progressBar.setVisibility(View.GONE);
        cancelLoadingIndicators();
        DialogHelper.showToast(getActivity(), R.string.connection_problem_message);
    }

    // Course service events

    @Override
    public void onGetEnrolledCoursesSuccessful(GetCoursesResponse getCoursesResponse) {
        // Both list calls land in showCourses, so the sectioning is the same whatever the list
        // type.
        showCourses(getCoursesResponse.getCourses());
    }

    @Override
    public void onGetEnrolledCoursesFailed() {
        onLoadFailed();
    }

    @Override
    public void onGetAvailableCoursesSuccessful(GetCoursesResponse getCoursesResponse) {
        showCourses(getCoursesResponse.getCourses());
    }

    @Override
    public void onGetAvailableCoursesFailed() {
        onLoadFailed();
    }

    @Override
    public void onGetCourseDetailSuccessful(GetCourseDetailResponse getCourseDetailResponse) {
        // The spinner is hidden before the index opens, so it is already gone when the user comes
        // back.
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), CourseIndexActivity.class);
        intent.putExtra("COURSE", getCourseDetailResponse.getCourse());
        intent.putParcelableArrayListExtra("COURSE_COMPLETION_MARKERS", getCourseDetailResponse.getCourseCompletionMarkers());
        // The server's progress goes along as ORIGINAL_PROGRESS; the index works out its own
        // figure and sends its own back.
        intent.putExtra("ORIGINAL_PROGRESS", getCourseDetailResponse.getCourse().getProgress());
        // The answer comes back through onActivityResult with COURSE_INDEX_REQUEST_CODE.
        startActivityForResult(intent, COURSE_INDEX_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onGetCourseDetailFailed() {
        progressBar.setVisibility(View.GONE);
        DialogHelper.showToast(getActivity(), R.string.connection_problem_message);
    }

    @Override
    public void onCreateCourseCompletionMarkersSuccessful(CreateCourseCompletionMarkersResponse response) {
    }

    @Override
    public void onCreateCourseCompletionMarkersFailed(CreateCourseCompletionMarkersResponse response) {
    }

    @Override
    public void onUnenrollFromCourseSuccessful(UnenrollCourseReponse response) {
        progressBar.setVisibility(View.GONE);
        // The position is copied and the field reset first, so it is already cleared when
        // onCourseUnEnrolled runs.
        int position = unenrollingPosition;
        unenrollingPosition = -1;
        onCourseUnEnrolled(unenrollingCourseId, position);
    }

    @Override
    public void onUnenrollFromCourseFailed() {
        progressBar.setVisibility(View.GONE);
        // The row stays in place on failure; only the pending position is cleared, and the user is
        // asked to try later.
        unenrollingPosition = -1;
        DialogHelper.showToast(getActivity(), R.string.try_later);
    }

    // Group service events (only GroupCoursesFragment asks for group courses)

    @Override
    public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse getGroupCoursesResponse) {
    }

    @Override
    public void onGetGroupCoursesFailed() {
    }

    @Override
    public void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> groupMemberships) {
    }

    @Override
    public void onGetMembershipsResponseFailed() {
    }

    @Override
    public void onLeaveGroupResponseSuccessful() {
    }

    @Override
    public void onLeaveGroupResponseFailed() {
    }

    @Override
    public void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> groupInvites) {
    }

    @Override
    public void onGetInvitesResponseFailed() {
    }

    @Override
    public void onAcceptInviteResponseSuccessful() {
    }

    @Override
    public void onAcceptInviteResponseFailed() {
    }

    @Override
    public void onRejectInviteResponseSuccessful() {
    }

    @Override
    public void onRejectInviteResponseFailed() {
    }

    @Override
    public void onRequestToJoinGroupFailed(int groupId) {
    }

    @Override
    public void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse groupInvite) {
    }

    @Override
    public void onGetSuggestedGroupsFailed() {
    }

    @Override
    public void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse getSuggestedGroupsResponse) {
    }

    @Override
    public void onGetGroupResourcesFailed() {
    }

    @Override
    public void onGetGroupResourcesSuccessful(GetGroupResourcesResponse getGroupResourcesResponse, int topicId) {
    }

    @Override
    public void onGetGroupResourcesNextPageFailed() {
    }

    @Override
    public void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse getGroupResourcesResponse) {
    }

    @Override
    public void onGetGroupTopicsFailed() {
    }

    @Override
    public void onGetGroupTopicsSuccessful(GetGroupTopicsResponse getGroupTopicsResponse) {
    }
}
