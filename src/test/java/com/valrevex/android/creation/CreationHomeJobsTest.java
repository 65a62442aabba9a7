/*
 * Robolectric tests of the creation app's home list and details screen, using this package's
 * example home and editor. logIn seeds an account from a profile JSON, stores its id in annId and
 * signs in through the login form, so the home and editor built afterwards see that account.
 * openCreationHome builds the example home, keeps it in the home field and waits for its list.
 * Tests then tap rows, call the fragment's onMenuItemClick or fill the details fragment, and check
 * started intents and rows read back through CreationStoreView. The editor tests skip the home and
 * build ExampleEditActivity straight from an intent.
 */
package com.valrevex.android.creation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.BaseCreationHomeFragment;
import com.obdevan.android.library.fragments.resource.CreateEditMetaFragment;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.CreationStoreView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My study aids in the creation app's home, and creating or editing an aid's details. */
public class CreationHomeJobsTest extends AppTestBase {

    /**
     * Id of the signed-in account, set by each logIn call and used as the author of seeded aids.
     */
    private int annId;
    /**
     * The creation home built by openCreationHome; openEditor sets it to null, since the editor
     * tests build no home.
     */
    private ExampleCreationHomeActivity home;

    private void logIn() {
        // A quota of 10 leaves room for the aids these tests add; the quota tests pass a profile
        // with 1 instead.
        logIn("{\"first_name\":\"Ann\",\"non_private_resource_quota\":10}");
    }

    private void logIn(String profileJson) {
        annId = server.store().addAccount("ann@studyapp.example", "secret-1", profileJson);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Uses the main app's R because the login screen lives there, while the unqualified R
        // imported in this file is the library's.
        waitFor("login form", () -> login.findViewById(com.valrevex.android.R.id.et_email).isShown());
        ((EditText) login.findViewById(com.valrevex.android.R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(com.valrevex.android.R.id.et_password)).setText("secret-1");
        login.logIn(login.findViewById(com.valrevex.android.R.id.btn_signIn));
        waitFor("home", () -> {
            Intent next = nextStartedActivity(login);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * The title is placed between quotes without escaping, so it must not contain quotes or
     * backslashes.
     */
    private int addMindMap(int authorId, String title, boolean copyable) {
        return server.store().addStudyAid("{\"clazz\":\"MindMap\",\"author_id\":" + authorId + ",\"title\":\"" + title
                + "\",\"copyable\":" + copyable + "}");
    }

    private BaseCreationHomeFragment openCreationHome(int listed) {
        // The creation app registers its home with a theme without action bar (it sets its toolbar).
        ActivityController<ExampleCreationHomeActivity> controller = Robolectric.buildActivity(ExampleCreationHomeActivity.class);
        // The theme has to be set on the unstarted activity, before setup() runs onCreate.
        controller.get().setTheme(com.valrevex.android.R.style.AppTheme_NoActionBar);
        home = controller.setup().get();
        BaseCreationHomeFragment fragment = (BaseCreationHomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // With listed at 0 the empty message is the only sign that loading finished; otherwise the
        // wait needs the adapter and at least that many aid rows, so openCreationHome(1) returns
        // once one aid row exists.
        if (listed == 0) {
            waitFor("empty list", () -> home.findViewById(R.id.empty_message).isShown());
        } else {
            waitFor("my study aids", () -> fragment.getListView().getAdapter() != null && listings(fragment) >= listed);
        }
        return fragment;
    }

    /**
     * Counts only StudyAidListing items, so other kinds of item the adapter holds do not end
     * openCreationHome's wait early.
     */
    private static int listings(BaseCreationHomeFragment fragment) {
        int count = 0;
        for (int i = 0; i < fragment.getListView().getAdapter().getCount(); i++) {
            if (fragment.getListView().getAdapter().getItem(i) instanceof StudyAidListing) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first position whose listing has exactly that title, skipping other item types;
     * a title that is not listed fails the test with an AssertionError.
     */
    private static int positionOf(BaseCreationHomeFragment fragment, String title) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof StudyAidListing && title.equals(((StudyAidListing) item).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static void tap(BaseCreationHomeFragment fragment, String title) {
        ListView list = fragment.getListView();
        int position = positionOf(fragment, title);
        // Takes the child at the adapter position, which lines up only while the list shows its
        // first row at the top.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    private static StudyAidListing listing(BaseCreationHomeFragment fragment, String title) {
        return (StudyAidListing) fragment.getListView().getAdapter().getItem(positionOf(fragment, title));
    }

    private void idle() {
        // Runs the tasks queued on the main looper, such as a dialog shown after a menu or row
        // click, before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownAidOpensInTheEditorAndIsDeleted() {
        logIn();
        int cells = addMindMap(annId, "Cells", true);
        BaseCreationHomeFragment fragment = openCreationHome(1);

        // An aid of one's own opens straight in the editor, carrying its id.
        tap(fragment, "Cells");
        Intent editor = nextStartedActivity(home);
        assertEquals(ExampleEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cells, editor.getIntExtra("STUDY_AID_ID", 0));

        // Menu index 3 is the delete action here; the dialog appears only after idle() runs the
        // queued work.
        fragment.onMenuItemClick(listing(fragment, "Cells"), 3);
        idle();
        assertTrue(latestDialogText().contains(home.getString(R.string.delete_study_aid_dialog_message)));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The server row disappears only after the positive button is pressed and the delete
        // request completes.
        waitFor("deleted on the server", () -> CreationStoreView.row(server, "study_aids", cells) == null);
    }

    @Test
    public void someoneElsesCopyableAidIsCopiedAndOpened() {
        logIn();
        int bobId = server.store().addAccount("bob@studyapp.example", "secret-2", "{\"first_name\":\"Bob\"}");
        int atoms = addMindMap(bobId, "Atoms", true);
        // Files the other account's aid in the signed-in account's default folder so that it shows
        // in that account's list.
        server.store().addSubject(annId, "{\"name\":\"Chemistry\",\"is_default\":true,\"folders\":[{\"name\":\"General\",\"is_default\":true,\"study_aid_ids\":[" + atoms + "]}]}");
        BaseCreationHomeFragment fragment = openCreationHome(1);

        tap(fragment, "Atoms");
        idle();
        // Tapping a copyable aid by another author asks to copy it first instead of opening the
        // editor.
        assertTrue(latestDialogText().contains(home.getString(R.string.copy_and_edit_dialog_message)));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] editor = new Intent[1];
        waitFor("copy's editor", () -> (editor[0] = nextStartedActivity(home)) != null);
        assertEquals(ExampleEditActivity.class.getName(), editor[0].getComponent().getClassName());
        int copy = editor[0].getIntExtra("STUDY_AID_ID", 0);
        // The editor gets a new positive id for the copy, not the original's, and the server row
        // names the signed-in account as author.
        assertTrue(copy != atoms && copy > 0);
        assertEquals(annId, CreationStoreView.row(server, "study_aids", copy).get("author_id").getAsInt());
    }

    private CreateEditMetaFragment openCreateDetails() {
        BaseCreationHomeFragment fragment = openCreationHome(0);
        fragment.getView().findViewById(R.id.fab).performClick();
        // Waits until the details fragment is both added and resumed, so its views exist before
        // the test fills them.
        waitFor("create details", () -> home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment").isResumed());
        return (CreateEditMetaFragment) home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment");
    }

    @Test
    public void aTitleOfOneCharacterIsRefusedThenTheEditorOpens() {
        logIn();
        CreateEditMetaFragment details = openCreateDetails();
        EditText title = details.getView().findViewById(R.id.create_edit_study_aid_activity_title_edit_text);

        title.setText("A");
        details.getView().findViewById(R.id.create_edit_study_aid_activity_create_edit_button).performClick();
        // The refusal appears as the title field's hint, in red, and no activity is started.
        assertEquals(home.getString(R.string.create_study_aid_enter_valid_title_message), title.getHint().toString());
        assertEquals(home.getResources().getColor(R.color.red), title.getCurrentHintTextColor());
        assertNull(nextStartedActivity(home));

        title.setText("Photosynthesis");
        details.getView().findViewById(R.id.create_edit_study_aid_activity_create_edit_button).performClick();
        Intent editor = nextStartedActivity(home);
        assertEquals(ExampleEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Photosynthesis", editor.getStringExtra("TITLE"));
        // Visibility WWW and copyable true are what the details screen passes here, with its
        // checkboxes left untouched.
        assertEquals("WWW", editor.getStringExtra("STUDY_AID_VISIBILITY"));
        assertTrue(editor.getBooleanExtra("STUDY_AID_COPYABLE", false));
    }

    @Test
    public void creatingWithTheQuotaUsedUpOffersTheUpgrade() {
        // A quota of 1, with the one aid added next, leaves no room, so the add button goes to the
        // upgrade screen with the CREATE_STUDY_AID trigger and the details fragment is never
        // added.
        logIn("{\"first_name\":\"Ann\",\"non_private_resource_quota\":1}");
        addMindMap(annId, "Cells", true);
        BaseCreationHomeFragment fragment = openCreationHome(1);

        fragment.getView().findViewById(R.id.fab).performClick();

        Intent[] upgrade = new Intent[1];
        waitFor("upgrade screen", () -> (upgrade[0] = nextStartedActivity(home)) != null);
        assertEquals(UpgradeOverlayActivity.class.getName(), upgrade[0].getComponent().getClassName());
        assertEquals("CREATE_STUDY_AID", upgrade[0].getStringExtra("UPGRADE_TRIGGER"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment"));
    }

    @Test
    public void aFreeUserIsOfferedTheUpgradeForPrivateOrNoCopies() {
        logIn();
        CreateEditMetaFragment details = openCreateDetails();
        CheckBox makePrivate = details.getView().findViewById(R.id.make_private);
        CheckBox allowCopies = details.getView().findViewById(R.id.allow_copies);

        // For this account the click on make private is undone and the upgrade screen opens with a
        // trigger naming the action; unticking allow copies is undone the same way, with its own
        // trigger.
        makePrivate.performClick();
        assertFalse(makePrivate.isChecked());
        Intent upgrade = nextStartedActivity(home);
        assertEquals(UpgradeOverlayActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("MAKE_STUDY_AID_PRIVATE", upgrade.getStringExtra("UPGRADE_TRIGGER"));

        allowCopies.performClick();
        assertTrue(allowCopies.isChecked());
        assertEquals("PROHIBIT_COPIES", nextStartedActivity(home).getStringExtra("UPGRADE_TRIGGER"));
    }

    @Test
    public void editedDetailsAreSavedOnTheServer() {
        logIn();
        int cells = addMindMap(annId, "Cells", true);
        BaseCreationHomeFragment fragment = openCreationHome(1);
        // Menu index 2 opens the details fragment for the existing aid, so the button below saves
        // a changed title for it.
        fragment.onMenuItemClick(listing(fragment, "Cells"), 2);
        waitFor("edit details", () -> home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment").isResumed());
        CreateEditMetaFragment details = (CreateEditMetaFragment) home.getSupportFragmentManager().findFragmentByTag("CreateEditMetaFragment");

        ((EditText) details.getView().findViewById(R.id.create_edit_study_aid_activity_title_edit_text)).setText("Cell biology");
        details.getView().findViewById(R.id.create_edit_study_aid_activity_create_edit_button).performClick();

        // The save finishes after the click returns, so the server row is polled until the new
        // title arrives.
        waitFor("title saved", () -> "Cell biology".equals(CreationStoreView.row(server, "study_aids", cells).get("title").getAsString()));
    }

    /** The editor as the details screen or the home list opens it. */
    private ExampleEditActivity openEditor(Intent intent) {
        // Points the intent at the example editor, keeping whatever extras the caller set.
        intent.setClass(app, ExampleEditActivity.class);
        home = null;
        return Robolectric.buildActivity(ExampleEditActivity.class, intent).setup().get();
    }

    @Test
    public void aNewAidIsSavedOnTheServer() {
        logIn();
        ExampleEditActivity editor = openEditor(new Intent().putExtra("TITLE", "Photosynthesis")
                .putExtra("STUDY_AID_VISIBILITY", "WWW").putExtra("STUDY_AID_COPYABLE", true));

        editor.save();

        // Waits until the editor's mind map has an id above 0 and the server holds that row; only
        // then are the title and author checked.
        waitFor("aid created", () -> editor.mindMap.getId() > 0
                && CreationStoreView.row(server, "study_aids", editor.mindMap.getId()) != null);
        JsonObject stored = CreationStoreView.row(server, "study_aids", editor.mindMap.getId());
        assertEquals("Photosynthesis", stored.get("title").getAsString());
        assertEquals(annId, stored.get("author_id").getAsInt());
    }

    @Test
    public void savingOverTheQuotaOffersTheUpgrade() {
        logIn("{\"first_name\":\"Ann\",\"non_private_resource_quota\":1}");
        addMindMap(annId, "Cells", true);
        ExampleEditActivity editor = openEditor(new Intent().putExtra("TITLE", "Photosynthesis")
                .putExtra("STUDY_AID_VISIBILITY", "WWW").putExtra("STUDY_AID_COPYABLE", true));

        editor.save();

        Intent[] upgrade = new Intent[1];
        // The upgrade screen is started from the editor itself, and the server still holds only
        // the one seeded aid.
        waitFor("upgrade screen", () -> (upgrade[0] = nextStartedActivity(editor)) != null);
        assertEquals(UpgradeOverlayActivity.class.getName(), upgrade[0].getComponent().getClassName());
        assertEquals("CREATE_STUDY_AID", upgrade[0].getStringExtra("UPGRADE_TRIGGER"));
        assertEquals(1, CreationStoreView.rows(server, "study_aids").size());
    }

    @Test
    public void deletingFromTheEditorAsksFirst() {
        logIn();
        int cells = addMindMap(annId, "Cells", true);
        // Passing the seeded aid's id makes the editor act on that aid.
        ExampleEditActivity editor = openEditor(new Intent().putExtra("STUDY_AID_ID", cells).putExtra("TITLE", "Cells"));

        editor.delete();
        idle();
        assertTrue(latestDialogText().contains(editor.getString(R.string.delete_study_aid_dialog_message)));
        // The row must still exist while the dialog is open, which shows that delete() on its own
        // only asks.
        assertTrue(CreationStoreView.row(server, "study_aids", cells) != null);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("deleted on the server", () -> CreationStoreView.row(server, "study_aids", cells) == null);
    }
}
