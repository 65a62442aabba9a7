/*
 * Tests pinning a published study aid from its preview into a topic, moving one, unpinning one and
 * the error and quota cases. seed builds two subjects for the user on the test server and, if
 * asked, puts the aid in the Cells topic. openPreview waits for the home screen to load the
 * subjects into Globals.subjects, then searches and opens the preview. tapPin clicks the toolbar
 * action and returns what it started; chooseCells drives the pin-location screen and hands its
 * result back to the preview with receiveResult. Outcomes are checked through toasts, started
 * intents and by polling the Cells listings in Globals.subjects.
 */
package com.valrevex.android.browse;

import android.content.Intent;
import android.widget.PopupMenu;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.pin.ChoosePinLocationActivity;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.utilities.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PinJobsTest extends BrowseTestBase {

    private int bobAid;

    /** Ann's subjects: the default one and Biology (General, Cells); Bob's published notes, pinned in Cells if asked. */
    private void seed(boolean pinned, boolean ownAid) {
        // The aid is authored by a second account unless ownAid is set, in which case the user
        // owns it.
        int bob = server.store().addAccount("bob@studyapp.example", "secret-2", "{\"first_name\":\"Bob\"}");
        bobAid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Photosynthesis notes\",\"author_id\":"
                + (ownAid ? userId : bob) + ",\"published\":true}");
        server.store().addSubject(userId, "{\"name\":\"My Study Aids\",\"is_default\":true,\"folders\":[{\"name\":\"Unsorted\",\"is_default\":true}]}");
        // With pinned false the Cells array is empty, so the aid starts outside every topic.
        server.store().addSubject(userId, "{\"name\":\"Biology\",\"folders\":[{\"name\":\"General\",\"is_default\":true},"
                + "{\"name\":\"Cells\",\"study_aid_ids\":[" + (pinned ? bobAid : "") + "]}]}");
    }

    private ResourcePreviewActivity openPreview() {
        HomeActivity home = openHome();
        // Two subjects are expected: the default one and Biology.
        waitFor("subjects", () -> Globals.subjects != null && Globals.subjects.size() == 2);
        return searchAndOpen("photosynthesis", 1);
    }

    private Subject biology() {
        // Relies on Biology being second in Globals.subjects, after the default subject, as
        // seeded.
        return Globals.subjects.get(1);
    }

    private Folder cells() {
        // Relies on Cells being the second folder, after General.
        return biology().getFolders().get(1);
    }

    private Intent tapPin(ResourcePreviewActivity preview) {
        // Returns whatever the click started, if anything.
        shadowOf(preview).clickMenuItem(R.id.action_pin);
        return nextStartedActivity(preview);
    }

    /** The pin screen: the user picks Biology, then Cells; its result goes back to the preview. */
    private void chooseCells(ResourcePreviewActivity preview, Intent pinScreen) {
        ChoosePinLocationActivity choose = Robolectric.buildActivity(ChoosePinLocationActivity.class, pinScreen).setup().get();
        // Mimics the user picking the subject first and then the topic within it.
        choose.setCurrentSubject(biology());
        choose.onTopicSelected(cells());
        // The same result code is passed on to the preview, together with the chooser's result
        // intent.
        assertEquals(4001, shadowOf(choose).getResultCode());
        shadowOf(preview).receiveResult(pinScreen, 4001, shadowOf(choose).getResultIntent());
    }

    private boolean cellsHolds(int aid) {
        // Linear scan of the topic's listings by id; it reads Globals.subjects as it is at each
        // call, so polling it picks up a refreshed list.
        for (StudyAidListing l : cells().getStudyAids()) {
            if (l.getId() == aid) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pinAidIntoATopic() {
        addUser("");
        seed(false, false);
        ResourcePreviewActivity preview = openPreview();

        Intent pinScreen = tapPin(preview);
        assertEquals(ChoosePinLocationActivity.class.getName(), pinScreen.getComponent().getClassName());
        // The aid is neither pinned nor the user's own, so the screen opens in PIN mode.
        assertEquals("PIN", pinScreen.getStringExtra("PIN_MODE"));
        chooseCells(preview, pinScreen);

        waitFor("pin toast", () -> preview.getString(R.string.pin_complete_message).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("pinned in Cells", () -> cellsHolds(bobAid));
    }

    @Test
    public void unknownPinLocationShowsError() {
        addUser("");
        seed(false, false);
        ResourcePreviewActivity preview = openPreview();
        Intent pinScreen = tapPin(preview);

        // Neither id exists in the seeded subjects; the toast is asserted at once, without
        // polling.
        shadowOf(preview).receiveResult(pinScreen, 4001, new Intent().putExtra("SUBJECT_ID", 9999)
                .putExtra("TOPIC_ID", 9999).putExtra("PIN_MODE", "PIN"));

        assertEquals(preview.getString(R.string.pin_error_dialog_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinQuotaReachedOpensUpgrade() {
        // A pin quota of one for this user.
        addUser("\"pin_quota\":1");
        seed(false, false);
        // The Maths subject pins one aid by another author, which with a quota of one should leave
        // no room for pinning the notes into Cells.
        int other = server.store().addStudyAid("{\"clazz\":\"Quiz\",\"title\":\"Algebra quiz\",\"author_id\":" + (userId + 1) + ",\"published\":true}");
        server.store().addSubject(userId, "{\"name\":\"Maths\",\"folders\":[{\"name\":\"General\",\"is_default\":true,\"study_aid_ids\":[" + other + "]}]}");
        HomeActivity home = openHome();
        // Three subjects now: default, Biology and Maths.
        waitFor("subjects", () -> Globals.subjects != null && Globals.subjects.size() == 3);
        ResourcePreviewActivity preview = searchAndOpen("photosynthesis", 1);

        chooseCells(preview, tapPin(preview));

        Intent[] next = new Intent[1];
        waitFor("upgrade overlay", () -> (next[0] = nextStartedActivity(preview)) != null);
        assertEquals(UpgradeOverlayActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void ownPinnedAidCanOnlyBeMoved() {
        addUser("");
        // The user's own aid already sits in Cells, so the pin screen opens in MOVE mode.
        seed(true, true);
        ResourcePreviewActivity preview = openPreview();

        Intent pinScreen = tapPin(preview);

        assertEquals("MOVE", pinScreen.getStringExtra("PIN_MODE"));
    }

    @Test
    public void unpinAfterConfirming() {
        addUser("");
        seed(true, false);
        ResourcePreviewActivity preview = openPreview();
        // Waits until the pin action is present in the toolbar before clicking it.
        waitFor("pin button in the toolbar", () -> preview.findViewById(R.id.action_pin) != null);

        // For an aid that is already pinned, the pin action shows a popup menu instead of starting
        // the pin screen; the test calls its listener with the unpin item directly.
        shadowOf(preview).clickMenuItem(R.id.action_pin);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pin_study_aid_unpin_menu_item));
        // Unpinning needs the confirm dialog's positive button.
        confirmLatestDialog();

        waitFor("unpin toast", () -> preview.getString(R.string.unpin_complete_message).equals(ShadowToast.getTextOfLatestToast()));
        // Polled until the listing has left Cells in Globals.subjects.
        waitFor("gone from Cells", () -> !cellsHolds(bobAid));
    }
}
