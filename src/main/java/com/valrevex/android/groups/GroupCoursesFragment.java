/*
 * Lists the courses of one group, reusing CourseFragment's views and adapter setup but fetching
 * courses from GroupService by the group id saved in the arguments. Each response is split into
 * enrolled, available and completed sections, each sorted and preceded by a header entry. Any
 * course start, progress change or unenrollment triggers a full reload.
 */
package com.valrevex.android.groups;

import android.os.Bundle;
import android.view.View;

import com.valrevex.android.R;
import com.valrevex.android.courses.CourseAdapter;
import com.valrevex.android.courses.CourseFragment;
import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.utilities.groups.GroupService;

import java.util.ArrayList;
import java.util.Collections;

public class GroupCoursesFragment extends CourseFragment {

    /**
     * GROUP_ID must be set here because onRefreshRequested reads it from the arguments on every
     * load.
     */
    public static GroupCoursesFragment newInstance(Group group) {
        GroupCoursesFragment courseFragment = new GroupCoursesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TITLE", group.getName());
        arguments.putInt("GROUP_ID", group.getId());
        courseFragment.setArguments(arguments);
        return courseFragment;
    }

    @Override
    protected void attachAdapters() {
        // Starts with an empty list; rows arrive only through onGetGroupCoursesSuccessful.
        adapter = new CourseAdapter(getActivity(), this, new ArrayList<Course>(), false);
        coursesListView.setAdapter(adapter);
    }

    @Override
    public void onRefreshRequested() {
        GroupService.getGroupCourses(getActivity(), this, getArguments().getInt("GROUP_ID"));
    }

    @Override
    public void onGetGroupCoursesFailed() {
        onLoadFailed();
    }

    @Override
    public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse response) {
        ArrayList<Course> enrolledCourses = new ArrayList<Course>();
        ArrayList<Course> availableCourses = new ArrayList<Course>();
        ArrayList<Course> completedCourses = new ArrayList<Course>();
        ArrayList<Course> courses = new ArrayList<Course>();

        for (Course course : response.getCourses()) {
            // Progress of exactly 1 means completed and exactly 0 means available; any other value
            // lands in enrolled.
            if (course.getProgress() == 1) {
                completedCourses.add(course);
            } else if (course.getProgress() == 0) {
                availableCourses.add(course);
            } else {
                enrolledCourses.add(course);
            }
        }

        // Each non-empty section gets a header Course that carries only a title, and empty
        // sections add nothing. For example, 1 available and 2 completed courses give five
        // entries: the available header, that course, the completed header, then the two completed
        // courses.
        if (!enrolledCourses.isEmpty()) {
            Collections.sort(enrolledCourses, courseTitleComparator);
            Course course = new Course();
            course.setHeaderTitle(getResources().getString(R.string.courses_enrolled_title));
            courses.add(course);
            courses.addAll(enrolledCourses);
        }

        if (!availableCourses.isEmpty()) {
            // Available courses use courseComparator, while the enrolled and completed sections
            // sort by title through courseTitleComparator.
            Collections.sort(availableCourses, courseComparator);
            Course course = new Course();
            course.setHeaderTitle(getResources().getString(R.string.courses_available_title));
            courses.add(course);
            courses.addAll(availableCourses);
        }

        if (!completedCourses.isEmpty()) {
            Collections.sort(completedCourses, courseTitleComparator);
            Course course = new Course();
            course.setHeaderTitle(getResources().getString(R.string.courses_completed_title));
            courses.add(course);
            courses.addAll(completedCourses);
        }

        adapter.udpdateList(courses);
        progressBar.setVisibility(View.GONE);
        cancelLoadingIndicators();

        // A response with no courses yields an empty list, and a zero item count swaps the list
        // for the empty-state title and message.
        if (adapter.getItemCount() == 0) {
            coursesListView.setVisibility(View.GONE);
            noContentTitleTextView.setText(R.string.courses_none_assigned_title);
            noContentMessageTextView.setText(R.string.courses_none_assigned_message);
            emptyContentLayout.setVisibility(View.VISIBLE);
        } else {
            emptyContentLayout.setVisibility(View.GONE);
            coursesListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of these hooks reloads after the parent's handling, because a course can move between
     * sections and the sections are rebuilt only from a fresh response.
     */
    @Override
    protected void onCourseStarted(int courseId) {
        super.onCourseStarted(courseId);
        this.onRefreshRequested();
    }

    @Override
    protected void onCourseProgressChanged(int resourceId) {
        super.onCourseProgressChanged(resourceId);
        this.onRefreshRequested();
    }

    @Override
    protected void onCourseUnEnrolled(int courseId, int position) {
        super.onCourseUnEnrolled(courseId, position);
        this.onRefreshRequested();
    }

    @Override
    protected String getViewCourseTrackingLabel() {
        return "Group Detail";
    }
}
