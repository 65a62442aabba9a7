/*
 * Robolectric tests of the subjects tab on the home screen, run against the test server whose
 * store the base class exposes. Each test seeds one user and two subjects through addSubjects. It
 * opens home with openSubjects, which blocks until both subject rows are listed. It then drives
 * the fragments with clicks, the add button or direct onMenuItemClick calls, and waits for the
 * lists to change. Topic and aid lists are found by fragment tag through listOf, so a test must
 * wait until that fragment is shown before looking it up.
 */
package com.valrevex.android.browse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.fragments.SubjectsFragment;
import com.valrevex.android.fragments.TopicsFragment;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SubjectsJobsTest extends BrowseTestBase {

    /**
     * Seeds one published note and two subjects for the user: a default subject with only its
     * default folder, and a subject with a default folder plus a second folder that files the note
     * by the id addStudyAid returned. The note has to be added first, since its id goes into the
     * folder JSON. Returns what the second addSubject call returns.
     */
    private int addSubjects() {
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell biology notes\",\"author_id\":" + userId + ",\"published\":true}");
        server.store().addSubject(userId, "{\"name\":\"My Study Aids\",\"is_default\":true,\"folders\":[{\"name\":\"Unsorted\",\"is_default\":true}]}");
        return server.store().addSubject(userId, "{\"name\":\"Biology\",\"folders\":[{\"name\":\"General\",\"is_default\":true},"
                + "{\"name\":\"Cells\",\"study_aid_ids\":[" + aid + "]}]}");
    }

    private HomeActivity openSubjects() {
        HomeActivity home = openHome();
        // Two rows means both seeded subjects have loaded; with a different number of seeded
        // subjects this condition would never hold.
        waitFor("subjects", () -> subjectsList(home).getAdapter().getCount() == 2);
        return home;
    }

    private SubjectsFragment subjectsFragment(HomeActivity home) {
        // Casts whatever page the pager currently shows, so this works only while the subjects
        // page is current.
        return (SubjectsFragment) home.getCurrentPagerFragment();
    }

    private static ListView listOf(HomeActivity home, String tag) {
        // Looks the fragment up by tag and takes its android.R.id.list view; if no fragment has
        // that tag yet, or its view is not created, this throws a NullPointerException.
        return (ListView) home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
    }

    @Test
    public void browseSubjectTopicsAndOpenAidPreview() {
        addUser("");
        addSubjects();
        HomeActivity home = openSubjects();

        ListView subjects = subjectsList(home);
        // Row 1 must be the seeded subject holding the Cells folder, since the clicks below rely
        // on it; the row text doubles as the failure message.
        assertTrue(rowText(subjects, 1), rowText(subjects, 1).contains("Biology"));
        click(subjects, 1);
        // Clicking the subject brings in the fragment tagged TopicsFragment; waiting here also
        // makes sure listOf finds it on the next line.
        waitFor("topics", () -> listText(listOf(home, "TopicsFragment")).contains("Cells"));
        // Position 1 is clicked as the Cells folder; only that folder files the note, so the next
        // wait fails if another folder opened.
        click(listOf(home, "TopicsFragment"), 1);
        waitFor("aids", () -> listText(listOf(home, "ResourcesFragment")).contains("Cell biology notes"));
        // The folder's only aid sits at position 0.
        click(listOf(home, "ResourcesFragment"), 0);

        Intent preview = nextStartedActivity(home);
        assertEquals(ResourcePreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void createSubjectShowsItInTheList() {
        addUser("");
        addSubjects();
        HomeActivity home = openSubjects();

        // The add button reveals the name row; enterName then submits the name, and the new
        // subject counts only once the list text shows it and the adapter holds three rows.
        home.findViewById(R.id.fab).performClick();
        EditText name = (EditText) home.findViewById(R.id.add_subject_list_item_name_edit_text);
        waitFor("add row", name::isShown);
        enterName(name, "Chemistry");

        waitFor("new subject listed", () -> listText(subjectsList(home)).contains("Chemistry"));
        assertEquals(3, subjectsList(home).getAdapter().getCount());
    }

    @Test
    public void blankOrDuplicateSubjectNameIsRefused() {
        addUser("");
        addSubjects();
        HomeActivity home = openSubjects();
        home.findViewById(R.id.fab).performClick();
        EditText name = (EditText) home.findViewById(R.id.add_subject_list_item_name_edit_text);
        waitFor("add row", name::isShown);

        // A blank name and a name equal to an existing subject are each refused with their own
        // toast, checked right after each entry.
        enterName(name, "");
        assertEquals(home.getString(R.string.subject_name_cannot_be_blank_message), ShadowToast.getTextOfLatestToast());
        enterName(name, "Biology");
        assertEquals(home.getString(R.string.subject_name_exists_message), ShadowToast.getTextOfLatestToast());

        // The field stays enabled and the count stays at the two seeded subjects, so neither
        // refused name reached the list.
        assertTrue(name.isEnabled());
        waitFor("list unchanged", () -> subjectsList(home).getAdapter().getCount() == 2);
    }

    @Test
    public void subjectQuotaReachedOpensUpgrade() {
        // A quota of two equals the two subjects addSubjects seeds, so the add button is expected
        // to go to the upgrade screen instead of showing the name row.
        addUser("\"subject_quota\":2");
        addSubjects();
        HomeActivity home = openSubjects();

        home.findViewById(R.id.fab).performClick();

        // A one-slot array lets the waitFor lambda keep the intent it found, because locals used
        // in a lambda must be effectively final.
        Intent[] next = new Intent[1];
        waitFor("upgrade overlay", () -> (next[0] = nextStartedActivity(home)) != null);
        assertEquals(UpgradeOverlayActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(home.findViewById(R.id.add_subject_list_item_name_edit_text).isShown());
    }

    @Test
    public void renameSubject() {
        addUser("");
        addSubjects();
        HomeActivity home = openSubjects();
        ListView subjects = subjectsList(home);
        // Builds a fresh row view for position 1 from the adapter rather than the on-screen child;
        // the menu call and the typing below both work on this same view.
        android.view.View row = subjects.getAdapter().getView(1, null, subjects);

        // Menu index 1 is the one this test uses to put the row into title editing; enterName then
        // submits the new name from that row's edit text.
        subjectsFragment(home).onMenuItemClick(subjectsFragment(home).adapter.getItem(1), 1, row);
        enterName((EditText) row.findViewById(R.id.subject_list_item_title_edit_text), "Human biology");

        waitFor("renamed", () -> listText(subjectsList(home)).contains("Human biology"));
    }

    @Test
    public void deleteSubjectAfterConfirming() {
        addUser("");
        addSubjects();
        HomeActivity home = openSubjects();
        ListView subjects = subjectsList(home);

        // Menu index 2 asks for deletion; nothing changes until the confirmation dialog is
        // accepted.
        subjectsFragment(home).onMenuItemClick(SubjectsFragment.adapter.getItem(1), 2, subjects.getAdapter().getView(1, null, subjects));
        assertTrue(latestDialogText(), latestDialogText().contains(home.getString(R.string.delete_subject_confirmation_message)));
        confirmLatestDialog();

        // One row left means only the other seeded subject remains.
        waitFor("deleted", () -> subjectsList(home).getAdapter().getCount() == 1);
        assertFalse(listText(subjectsList(home)).contains("Biology"));
    }

    @Test
    public void addRenameAndDeleteTopic() {
        addUser("");
        addSubjects();
        HomeActivity home = openSubjects();
        click(subjectsList(home), 1);
        waitFor("topics", () -> listText(listOf(home, "TopicsFragment")).contains("Cells"));
        TopicsFragment topics = (TopicsFragment) home.getSupportFragmentManager().findFragmentByTag("TopicsFragment");

        topics.getView().findViewById(R.id.fab).performClick();
        EditText name = (EditText) topics.getView().findViewById(R.id.add_topic_list_item_name_edit_text);
        // Cells already exists in the opened subject, so this entry is refused with a toast; the
        // same field is then reused for the next name.
        enterName(name, "Cells");
        assertEquals(home.getString(R.string.topic_name_exists_message), ShadowToast.getTextOfLatestToast());
        enterName(name, "Genetics");
        waitFor("topic added", () -> listText(listOf(home, "TopicsFragment")).contains("Genetics"));

        ListView list = listOf(home, "TopicsFragment");
        // One fresh row view for position 1 serves both the rename and the delete below, so both
        // act on whatever topic sits there after Genetics was added.
        android.view.View row = list.getAdapter().getView(1, null, list);
        topics.onMenuItemClick((Folder) TopicsFragment.adapter.getItem(1), 1, row);
        enterName((EditText) row.findViewById(R.id.topic_list_item_name_edit_text), "Cell structure");
        waitFor("topic renamed", () -> listText(listOf(home, "TopicsFragment")).contains("Cell structure"));

        // The count is read before deleting, into an effectively final local, so the lambda can
        // wait for exactly one row fewer.
        int count = listOf(home, "TopicsFragment").getAdapter().getCount();
        topics.onMenuItemClick((Folder) TopicsFragment.adapter.getItem(1), 2, row);
        confirmLatestDialog();
        waitFor("topic deleted", () -> listOf(home, "TopicsFragment").getAdapter().getCount() == count - 1);
        assertFalse(listText(listOf(home, "TopicsFragment")).contains("Cell structure"));
    }
}
