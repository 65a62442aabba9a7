/*
 * Exercises the app's course features against the test server: listing enrolled courses and
 * unenrolling, opening a course and recording a finished module, opening a course from a smart
 * link broadcast, and opening one from a group feed assignment. The course helper stores a course
 * with two modules on one study aid, and enroll links it to the logged-in user. Tests seed these
 * rows before any screen opens, then drive the screens with Robolectric and check both the UI and
 * the stored rows. Activities started by one screen are caught through shadows and built by hand
 * from their intents, so each hop between screens is explicit.
 */
package com.valrevex.android.groups;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valrevex.android.R;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.courses.CoursesActivity;
import com.valrevex.android.courses.index.CourseIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseJobsTest extends GroupsTestBase {

    /**
     * Each course gets its own author, whose name is built from moduleId. The two modules take ids
     * moduleId and moduleId + 1, and only the first carries a Note study_aid_type. Example: 9101
     * gives modules 9101 and 9102.
     */
    private int course(String title, int moduleId, int studyAid) {
        int bob = addUser("bob" + moduleId);
        return server.store().add("courses", "{\"title\":\"" + title + "\",\"author_id\":" + bob + ",\"course_modules\":[{\"id\":"
                + moduleId + ",\"title\":\"Read the notes\",\"attachment_id\":" + studyAid
                + ",\"attachment_type\":\"StudyAid\",\"study_aid_type\":\"Note\"},{\"id\":" + (moduleId + 1)
                + ",\"title\":\"Take the quiz\",\"attachment_id\":" + studyAid + ",\"attachment_type\":\"StudyAid\"}]}");
    }

    private void enroll(int course) {
        // Enrolls the logged-in user, identified by the inherited userId.
        server.store().add("enrollments", "{\"course_id\":" + course + ",\"user_id\":" + userId + "}");
    }

    /** My courses, as the profile tab's Courses row opens them (enrolled tab). */
    private CoursesActivity openMyCourses() {
        logIn();
        return Robolectric.buildActivity(CoursesActivity.class,
                new Intent(app, CoursesActivity.class).setAction(CoursesActivity.ACTION_OPEN_ENROLLED_TAB)).setup().get();
    }

    private static View courseRow(CoursesActivity activity, String title) {
        // The pager's first page is looked up by the tag that FragmentPagerAdapter gives it,
        // android:switcher:<pager id>:<position>, with position 0 here.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        RecyclerView list = find(page, RecyclerView.class);
        // Only children the RecyclerView has attached are searched. If none matches, the error
        // includes the page text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no course row " + title + " in " + textOf(page));
    }

    @Test
    public void myCoursesAndUnenroll() {
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell notes\",\"author_id\":" + userId + "}");
        int genetics = course("Genetics", 9101, aid);
        enroll(genetics);
        // Seeds one completed module for the user in the enrolled course.
        server.store().add("completion_markers", "{\"course_id\":" + genetics + ",\"course_module_id\":9101,\"user_id\":" + userId + "}");
        CoursesActivity courses = openMyCourses();
        waitFor("my courses", () -> textOf(courses.findViewById(R.id.pager)).contains("Genetics"));
        // The enrolled-courses title must appear, showing that the action opened the enrolled tab.
        assertTrue(textOf(courses.findViewById(R.id.pager)).contains(courses.getString(R.string.courses_enrolled_title)));

        // A long press opens a popup whose first item must be Unenroll. The popup's click listener
        // is then called directly with that item.
        courseRow(courses, "Genetics").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Unenroll", menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        // Unenrolling must delete the user's enrollment rows on the server, and only then is the
        // course expected to leave the list.
        waitFor("unenrolled", () -> StoreRows.where(server, "enrollments", "user_id", userId).isEmpty());
        waitFor("course gone", () -> !textOf(courses.findViewById(R.id.pager)).contains("Genetics"));
    }

    @Test
    public void openACourseAndRecordProgress() {
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell notes\",\"author_id\":" + userId
                + ",\"content\":\"\"}");
        int botany = course("Botany", 9201, aid);
        enroll(botany);
        CoursesActivity courses = openMyCourses();
        waitFor("my courses", () -> textOf(courses.findViewById(R.id.pager)).contains("Botany"));

        tap(courseRow(courses, "Botany"));
        // The row starts the course index for a result. Peeking leaves that request queued so
        // lastStartedForResult can take it next.
        waitFor("course index", () -> {
            ShadowActivity.IntentForResult next = shadowOf(courses).peekNextStartedActivityForResult();
            return next != null && CourseIndexActivity.class.getName().equals(next.intent.getComponent().getClassName());
        });
        ShadowActivity.IntentForResult indexRequest = lastStartedForResult(courses, CourseIndexActivity.class);
        CourseIndexActivity index = Robolectric.buildActivity(CourseIndexActivity.class, indexRequest.intent).setup().get();
        assertTrue(textOf(index.findViewById(R.id.profile_activity_fragment_container)).contains("Read the notes"));

        ListView modules = find(index.findViewById(R.id.profile_activity_fragment_container), ListView.class);
        // The click passes item id 9201, the course's first module (the Note one).
        modules.performItemClick(null, 1, 9201);
        waitFor("player", () -> shadowOf(index).peekNextStartedActivityForResult() != null
                && shadowOf(index).peekNextStartedActivityForResult().intent.hasExtra("COURSE_ITEM_ID"));
        ShadowActivity.IntentForResult play = shadowOf(index).getNextStartedActivityForResult();
        // The player intent carries the module id. The result handed back marks that module as
        // completed.
        assertEquals(9201, play.intent.getIntExtra("COURSE_ITEM_ID", 0));
        shadowOf(index).receiveResult(play.intent, Activity.RESULT_OK,
                new Intent().putExtra("COURSE_ITEM_ID", 9201).putExtra("COURSE_ITEM_COMPLETED", true));

        // The index must post exactly one completion marker for the user.
        waitFor("marker stored", () -> StoreRows.where(server, "completion_markers", "user_id", userId).size() == 1);
        // ... and the server's reply handled by the screen.
        waitFor("marker shown", () -> ReflectionHelpers.<java.util.List<?>>getField(index, "completionMarkers").size() == 1);
        // Back sets the result progress from 0 of 2 modules done to 1 of 2, so the values are 0.0
        // and 0.5. The default of -1 makes a missing extra fail.
        index.onBackPressed();
        assertEquals(0.0, shadowOf(index).getResultIntent().getDoubleExtra("ORIGINAL_PROGRESS", -1), 0.001);
        assertEquals(0.5, shadowOf(index).getResultIntent().getDoubleExtra("PROGRESS", -1), 0.001);
    }

    @Test
    public void courseSmartLinkOpensTheCourseOnlyWithAUid() {
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell notes\",\"author_id\":" + userId + "}");
        int course = course("Genetics", 9301, aid);
        enroll(course);
        // The smart links below are broadcast while this log-in screen is up, and only its started
        // activities are checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Neither a link without uid nor one with with_data_capture=1 may open the course. Idling
        // the main looper for two seconds lets any delayed handling run before the test checks
        // that nothing started.
        sendSmartLink(Uri.parse("https://obdevan.com/c/" + course));
        sendSmartLink(Uri.parse("https://obdevan.com/c/" + course + "?uid=" + userId + "&with_data_capture=1"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(nextStartedActivity(login));

        // Only the link with just uid opens the course index, and its intent must carry
        // opened_from_smart_link.
        sendSmartLink(Uri.parse("https://obdevan.com/c/" + course + "?uid=" + userId));
        waitFor("course opened", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && CourseIndexActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(nextStartedActivity(login).getBooleanExtra("opened_from_smart_link", false));
    }

    private void sendSmartLink(Uri uri) {
        // Broadcasts locally with the OPEN_SMART_LINK action and the Uri under the URI extra.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("OPEN_SMART_LINK").putExtra("URI", uri));
    }

    @Test
    public void courseAssignmentInTheGroupFeedOpensTheCourse() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell notes\",\"author_id\":" + userId + "}");
        int course = course("Genetics", 9401, aid);
        // The course is assigned to the group, and a status update of the course-assignment type
        // with the course as asset is what puts the card in the feed.
        server.store().add("course_assignments", "{\"course_id\":" + course + ",\"group_id\":" + group + "}");
        server.store().add("status_updates", "{\"type\":\"StatusUpdates::GroupCourseAssignmentStatusUpdate\",\"user_id\":"
                + userId + ",\"group_id\":" + group + ",\"asset_type\":\"Course\",\"asset_id\":" + course + "}");
        GroupDetailActivity detail = openFirstGroup();
        RecyclerView feed = (RecyclerView) detail.findViewById(R.id.status_updates_list);
        waitFor("assignment card", () -> textOf(feed).contains("Genetics"));

        // Taps the attached-resource area of the first feed card.
        tap(feed.getChildAt(0).findViewById(R.id.attached_resource_view_layout));

        waitFor("course index", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && CourseIndexActivity.class.getName().equals(next.getComponent().getClassName());
        });
        CourseIndexActivity index = Robolectric.buildActivity(CourseIndexActivity.class, nextStartedActivity(detail)).setup().get();
        // The index lists the course's modules, so the second module's title must be shown.
        assertTrue(textOf(index.findViewById(R.id.profile_activity_fragment_container)).contains("Take the quiz"));
    }
}
