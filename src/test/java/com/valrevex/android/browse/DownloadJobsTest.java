/*
 * Tests saving a study aid for offline use. Each test but the last seeds an author account and one
 * published Note, logs in, and opens the aid's preview through search. It then drives the
 * preview's Download menu item and the DownloadStudyAidService that item starts. Robolectric only
 * records started services, so each test builds and starts the service itself with the recorded
 * intent. Results are then polled in the shared database helper. The download queue and the
 * database rows outlive a test, so the @After step cancels all queued downloads and deletes the
 * aid by its id.
 */
package com.valrevex.android.browse;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.activities.SavedResourceListActvity;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.obdevan.android.library.utilities.DownloadNotificationReceiver;
import com.obdevan.android.library.utilities.DownloadResourceManager;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.service.DownloadStudyAidService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import com.obdevan.android.library.sqlite.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadJobsTest extends BrowseTestBase {

    /**
     * Id the server's store returned for the seeded Note, set by openPreview and read by the tests
     * and by the cleanup; in the test that never calls openPreview it stays 0.
     */
    private int aid;

    private ResourcePreviewActivity openPreview() {
        addUser("");
        int bob = server.store().addAccount("bob@studyapp.example", "secret-2", "{\"first_name\":\"Bob\"}");
        // author_id is spliced into the JSON as a bare number, so the aid belongs to the second
        // account and not to the logged-in user.
        aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Photosynthesis notes\",\"author_id\":" + bob
                + ",\"published\":true,\"content\":\"<p>Light reactions</p>\"}");
        logIn();
        return searchAndOpen("photosynthesis", 1);
    }

    /** Taps Download and runs the service it starts until the aid is stored. */
    private void saveForOffline(ResourcePreviewActivity preview) {
        MenuItem download = shadowOf(preview).getOptionsMenu().findItem(R.id.action_download);
        preview.onOptionsItemSelected(download);
        // The item is disabled as soon as it is tapped, before any service has run; the failure
        // test later waits for it to be enabled again.
        assertFalse(download.isEnabled());
        // getNextStartedService pops the intent the preview passed to startService; the next lines
        // check it names DownloadStudyAidService, then create the service from that intent and
        // call onStartCommand with start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadStudyAidService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadStudyAidService.class, service).create().startCommand(0, 1);
        // The download completes off the main thread, so the test polls the database for the row
        // rather than asserting at once.
        waitFor("saved", () -> Globals.getDatabaseHelper(app).getStudyAid(aid) != null);
    }

    @After
    public void clearDownloadQueue() {
        // The queue and the database helper are static and outlive a test.
        DownloadResourceManager.cancelAllDownloads();
        // Runs even when a test failed before anything was saved; removing an id with no row is
        // expected here.
        Globals.getDatabaseHelper(app).removeStudyAid(aid);
    }

    @Test
    public void saveAidForOffline() {
        ResourcePreviewActivity preview = openPreview();

        saveForOffline(preview);

        // The title comes only from the server's JSON, so a match shows the saved row holds the
        // downloaded data.
        assertEquals("Photosynthesis notes", Globals.getDatabaseHelper(app).getStudyAid(aid).getTitle());
    }

    @Test
    public void savedAidIsRemovedByTheSameItem() {
        ResourcePreviewActivity preview = openPreview();
        saveForOffline(preview);

        // Selecting the same item on an aid that is already saved removes it; the removal is not
        // immediate, hence the wait for a null row.
        preview.onOptionsItemSelected(shadowOf(preview).getOptionsMenu().findItem(R.id.action_download));

        waitFor("removed", () -> Globals.getDatabaseHelper(app).getStudyAid(aid) == null);
    }

    @Test
    public void savedListPlaysOffline() {
        ResourcePreviewActivity preview = openPreview();
        saveForOffline(preview);
        // With the server stopped, any network request fails, so the list and the player launch
        // below must come from the local database alone.
        server.stop();

        SavedResourceListActvity saved = Robolectric.buildActivity(SavedResourceListActvity.class).setup().get();
        // The list has no id of its own and is taken as the first child of the content_fragment
        // container.
        ListView list = (ListView) ((android.view.ViewGroup) saved.findViewById(R.id.content_fragment)).getChildAt(0);
        assertTrue(listText(list), listText(list).contains("Photosynthesis notes"));
        // The author's first name must appear and the literal "null" must not, which shows the
        // author was stored with the aid.
        assertTrue(listText(list), listText(list).contains("Bob") && !listText(list).contains("null"));
        // Tapping the only row starts ResponsiveNotesActivity, the player the preview also opens
        // for an aid whose clazz is Note.
        click(list, 0);

        assertEquals(ResponsiveNotesActivity.class.getName(), nextStartedActivity(saved).getComponent().getClassName());
    }

    @Test
    public void tappingTheNotificationCancelsARunningDownload() {
        ResourcePreviewActivity preview = openPreview();
        // Holding replies on the aid's path lets the service send its request while the answer is
        // kept back, so the download is still running when the cancel arrives.
        StandInServer.Hold hold = server.holdReplies("api/v1/study_aids/" + aid);
        preview.onOptionsItemSelected(shadowOf(preview).getOptionsMenu().findItem(R.id.action_download));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownloadStudyAidService service = Robolectric.buildService(DownloadStudyAidService.class, start).create().startCommand(0, 1).get();
        waitFor("download under way", hold::holding);

        // The intent the notification's cancel button carries.
        android.app.PendingIntent tap = android.app.PendingIntent.getBroadcast(app, 808,
                new Intent(app, DownloadNotificationReceiver.class), android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_ONE_SHOT);
        // With FLAG_NO_CREATE, getBroadcast returns only a PendingIntent already registered for
        // the same request code and receiver intent, so it exists only once the download has set
        // up its cancel action. Its saved intent is handed straight to a new receiver.
        new DownloadNotificationReceiver().onReceive(app, shadowOf(tap).getSavedIntent());
        // Idling runs whatever the receiver posted to the main looper before the held reply is
        // released, so the cancel takes effect before the download could finish.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        hold.release();

        // Stop id 1 matches the start id given to startCommand, so the service stopped itself for
        // this start; nothing may be saved and the queue must be empty.
        waitFor("download ended", () -> shadowOf(service).getStopSelfId() == 1);
        assertNull(Globals.getDatabaseHelper(app).getStudyAid(aid));
        assertEquals(0, DownloadResourceManager.getQueuedDownloadsCount());
    }

    @Test
    public void aFailedDownloadLeavesTheQueueAndSaysSo() {
        ResourcePreviewActivity preview = openPreview();
        MenuItem download = shadowOf(preview).getOptionsMenu().findItem(R.id.action_download);
        // The server stops after the preview has loaded but before the tap, so only the download
        // request fails.
        server.stop();
        preview.onOptionsItemSelected(download);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadStudyAidService.class, start).create().startCommand(0, 1);

        waitFor("told", () -> app.getString(R.string.connection_problem_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DownloadResourceManager.getQueuedDownloadsCount());
        // The item that was disabled on tap is enabled again once the failure has been handled.
        waitFor("can save again", () -> shadowOf(preview).getOptionsMenu().findItem(R.id.action_download).isEnabled());
    }

    /**
     * The title is inserted without escaping, so it must not contain quotes or backslashes.
     */
    private static String note(int id, String title) {
        return "{\"id\":" + id + ",\"clazz\":\"Note\",\"title\":\"" + title + "\",\"content\":\"\"}";
    }

    @Test
    public void savingAgainKeepsOneCopyAndASharedEmbedStaysForItsOtherAid() {
        DatabaseHelper db = Globals.getDatabaseHelper(app);
        db.saveStudyAid(901, note(901, "Cells"), false);
        // Saving id 901 a second time replaces the row: the count stays 1 and the later title
        // wins.
        db.saveStudyAid(901, note(901, "Cells, revised"), false);
        assertEquals(1, db.getStudyAidCount());
        assertEquals("Cells, revised", db.getStudyAid(901).getTitle());

        db.saveStudyAid(902, note(902, "Tissues"), false);
        // Aid 903 is saved with the third argument true and attached to both 901 and 902; removing
        // 901 must keep 903, because 902 still lists it.
        db.saveStudyAid(903, note(903, "Membranes"), true);
        db.saveAttachedResources(901, new String[] {"903"});
        db.saveAttachedResources(902, new String[] {"903"});
        db.removeStudyAid(901);

        assertNull(db.getStudyAid(901));
        assertEquals("Membranes", db.getStudyAid(903).getTitle());
        // This row and 903 are not the field aid, so the @After cleanup does not touch them.
        db.removeStudyAid(902);
    }
}
