/*
 * Tests the group screen's resources and courses tabs against a fake server whose store is seeded
 * before the screen opens. Each test adds a group with the current user as a member, stores
 * topics, study aids or courses, opens the first group, and selects a pager tab with tab(). It
 * then polls that tab's text with waitFor until the loaded content shows. The resource tests click
 * list rows, or make the resources fragment refresh, while the course test checks the order of the
 * tab's sections. addCourse draws module ids from a counter, so courses added in one test never
 * share module ids.
 */
package com.valrevex.android.groups;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.ResourcePreviewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupContentJobsTest extends GroupsTestBase {

    /** Selects a tab of the group screen and returns its page. */
    private View tab(GroupDetailActivity detail, int position) {
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(position);
        return page(detail, position);
    }

    @Test
    public void groupResourcesByTopicOpenThePreview() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int bob = addUser("bob");
        int cells = server.store().add("group_topics", "{\"group_id\":" + group + ",\"name\":\"Cells\"}");
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Mitosis notes\",\"author_id\":" + bob + "}");
        server.store().add("group_study_aids", "{\"group_id\":" + group + ",\"group_topic_id\":" + cells
                + ",\"study_aid_id\":" + aid + "}");
        GroupDetailActivity detail = openFirstGroup();

        View resourcesTab = tab(detail, 1);
        waitFor("topics", () -> textOf(resourcesTab).contains("General"));
        ListView topics = (ListView) resourcesTab.findViewById(android.R.id.list);
        // The stored Cells topic is the second of two rows; the first is the group's own General
        // topic.
        assertEquals(2, topics.getCount());
        // Row 1, with the Cells topic's id as the item id, opens that topic's resources.
        topics.performItemClick(topics.getAdapter().getView(1, null, topics), 1, cells);

        waitFor("resources of the topic", () -> textOf(resourcesTab).contains("Mitosis notes"));
        ListView resources = (ListView) resourcesTab.findViewById(R.id.group_resources_fragment_list_view);
        // Clicks the one resource row, passing the study aid's id, which should start the preview
        // screen.
        resources.performItemClick(resources.getAdapter().getView(0, null, resources), 0, aid);
        Intent preview = nextStartedActivity(detail);
        assertEquals(ResourcePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.hasExtra("STUDY_AID_LISTING_OBJECT"));
    }

    @Test
    public void refreshingATopicShowsItsNewResources() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int bob = addUser("bob");
        // The group's one topic, so the screen opens its resources at once.
        int general = server.store().where("group_topics", t -> t.get("group_id").getAsInt() == group).get(0).get("id").getAsInt();
        int first = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Mitosis notes\",\"author_id\":" + bob + "}");
        server.store().add("group_study_aids", "{\"group_id\":" + group + ",\"group_topic_id\":" + general + ",\"study_aid_id\":" + first + "}");
        GroupDetailActivity detail = openFirstGroup();
        View resourcesTab = tab(detail, 1);
        waitFor("resources", () -> textOf(resourcesTab).contains("Mitosis notes"));

        // Added only after the list has loaded, so it can appear only if the refresh fetches
        // again.
        int second = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Meiosis notes\",\"author_id\":" + bob + "}");
        server.store().add("group_study_aids", "{\"group_id\":" + group + ",\"group_topic_id\":" + general + ",\"study_aid_id\":" + second + "}");
        // The tag has the form FragmentPagerAdapter gives its pages, "android:switcher:" plus the
        // pager id and the position; position 1 is the resources page, whose child fragment is
        // told to refresh.
        GroupResourcesParentFragment parent = (GroupResourcesParentFragment) detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ((GroupResourcesFragment) parent.getChildFragmentManager()
                .findFragmentById(R.id.group_resources_parent_fragment_content_layout)).onRefreshRequested();

        waitFor("new resource", () -> textOf(resourcesTab).contains("Meiosis notes"));
    }

    @Test
    public void groupCoursesAreSortedByProgress() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int bob = addUser("bob");
        // Genetics is partly done, so it counts as enrolled; Botany has all its modules done;
        // Zoology has none done.
        addCourse(group, bob, "Genetics", 2, 1);
        addCourse(group, bob, "Botany", 1, 1);
        addCourse(group, bob, "Zoology", 1, 0);
        GroupDetailActivity detail = openFirstGroup();

        View coursesTab = tab(detail, 2);
        // Waits for Zoology as a sign that the course list has loaded before the order is checked.
        waitFor("courses", () -> textOf(coursesTab).contains("Zoology"));
        String text = textOf(coursesTab);
        assertInOrder(text, "Enrolled courses", "Genetics", "Available courses", "Zoology", "Completed courses", "Botany");
    }

    /**
     * Next free module id; each addCourse call takes a block of the ids that follow.
     */
    private int nextModuleId = 9001;

    /** A course assigned to the group with the given number of modules, of which the user has done some. */
    private int addCourse(int group, int author, String title, int modules, int done) {
        StringBuilder list = new StringBuilder();
        int firstModule = nextModuleId;
        nextModuleId += modules;
        // With the counter at 9001 and modules 2, this builds modules 9001 "Part 1" and 9002 "Part
        // 2", leaving the counter at 9003.
        for (int i = 0; i < modules; i++) {
            list.append(i == 0 ? "" : ",").append("{\"id\":").append(firstModule + i).append(",\"title\":\"Part ")
                    .append(i + 1).append("\"}");
        }
        int course = server.store().add("courses", "{\"title\":\"" + title + "\",\"author_id\":" + author
                + ",\"course_modules\":[" + list + "]}");
        server.store().add("course_assignments", "{\"course_id\":" + course + ",\"group_id\":" + group + "}");
        // Marks the first done modules of this course as completed by the current user.
        for (int i = 0; i < done; i++) {
            server.store().add("completion_markers", "{\"course_id\":" + course + ",\"course_module_id\":"
                    + (firstModule + i) + ",\"user_id\":" + userId + "}");
        }
        return course;
    }

    /**
     * Fails unless each part is found in text starting after the position where the previous part
     * started.
     */
    private static void assertInOrder(String text, String... parts) {
        int at = -1;
        for (String part : parts) {
            // Starts searching one past the last match; the first search starts at index 0, since
            // at begins at -1.
            int next = text.indexOf(part, at + 1);
            assertTrue(part + " after position " + at + " in:\n" + text, next > at);
            at = next;
        }
    }
}
