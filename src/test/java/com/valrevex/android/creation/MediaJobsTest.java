/*
 * Tests the media library and the add-media screen as a logged-in user. Results are checked both
 * in the screens' views and in the server's stored "media" rows, read through CreationStoreView.
 * Tests open MediaGalleryActivity with the extras the profile row sets, then reach
 * MediaUploadActivity through the library's upload item. Picked files are written to a
 * TemporaryFolder and returned as the picker's result. Uploads run in MediaUploadService, which
 * the tests build and start themselves. The upload queue outlives a test, so @After cancels all
 * uploads. Held server replies and the notification's cancel intent let one test stop an upload
 * midway.
 */
package com.valrevex.android.creation;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.media.MediaGalleryActivity;
import com.obdevan.android.library.media.MediaUploadActivity;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.CreationStoreView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media library, and adding media by URL. */
public class MediaJobsTest extends AppTestBase {

    /**
     * Id of the logged-in account; addMedia writes it as user_id so the seeded rows belong to that
     * user.
     */
    private int userId;

    /**
     * Creates the default account, then logs in; the quota test creates its own account with extra
     * profile fields and calls logInAs directly.
     */
    private void logIn() {
        userId = server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\"}");
        logInAs();
    }

    private void logInAs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        login.logIn(login.findViewById(R.id.btn_signIn));
        // Login counts as done once the login screen starts HomeActivity; the intent itself is not
        // kept.
        waitFor("home", () -> {
            Intent next = nextStartedActivity(login);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Writes a video row straight into the server's store, bypassing the app, and returns the id
     * the store gave it; url and embed_url are the same link.
     */
    private int addMedia(String name) {
        JsonObject m = new JsonObject();
        m.addProperty("user_id", userId);
        m.addProperty("name", name);
        m.addProperty("type", "video");
        m.addProperty("url", "https://vimeo.com/1");
        m.addProperty("embed_url", "https://vimeo.com/1");
        m.addProperty("size", 0);
        m.addProperty("processor_id", 0);
        return server.store().add("media", m);
    }

    /** Opens the library as the profile tab's Media library row does. */
    private MediaGalleryActivity openMediaLibrary() {
        Intent intent = new Intent(app, MediaGalleryActivity.class);
        // The MIME types are one space-separated string, and PLAY_WHEN_CLICKED makes a tap on a
        // row open the media, which the PDF test relies on.
        intent.putExtra("INTENT_EXTRA_MEDIA_MIME_TYPES", "image/* video/* application/pdf");
        intent.putExtra("PLAY_WHEN_CLICKED", true);
        MediaGalleryActivity activity = Robolectric.buildActivity(MediaGalleryActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * Returns the first RecyclerView met in a depth-first walk of the window's views, or null if
     * there is none.
     */
    private static RecyclerView listOf(Activity activity) {
        return findRecycler(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order: a match deep in an early child wins over one in a later child.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void chooseInLatestDialog(int position) {
        // Unlike the filter click in the search tests, this uses the child view at the position,
        // so the dialog list must already be laid out; callers idle the main looper before calling
        // it.
        ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(position), position, options.getItemIdAtPosition(position));
    }

    @Test
    public void mediaLibraryListsRenamesAndDeletes() {
        logIn();
        int lecture = addMedia("Lecture");
        addMedia("Lab tour");
        MediaGalleryActivity activity = openMediaLibrary();
        RecyclerView list = listOf(activity);
        // RecyclerView children are the laid-out rows, so two children means both seeded items are
        // on screen.
        waitFor("media list", () -> list.getChildCount() == 2);
        assertTrue(textOf(list).contains("Lecture"));
        assertTrue(textOf(list).contains("Lab tour"));

        // Newest first: "Lab tour", then "Lecture". Long press, Edit, new name, OK.
        list.getChildAt(1).findViewById(R.id.layout).performLongClick();
        // Idling lets the long-press options dialog show before it is read as the latest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chooseInLatestDialog(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The name field has no id to look up, so the first EditText in the dialog's views is
        // used.
        EditText name = findEditText(rename.getWindow().getDecorView());
        name.setText("Lecture 1");
        rename.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name is checked in the server's row first, then in the list, which changes only
        // after the reply.
        waitFor("renamed", () -> "Lecture 1".equals(CreationStoreView.row(server, "media", lecture).get("name").getAsString()));
        waitFor("renamed row", () -> textOf(list).contains("Lecture 1"));

        // Long press, Delete, Yes.
        list.getChildAt(1).findViewById(R.id.layout).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chooseInLatestDialog(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The row must leave the server's store before the list drops to one child.
        waitFor("deleted", () -> CreationStoreView.row(server, "media", lecture) == null);
        waitFor("row removed", () -> list.getChildCount() == 1);
        // With "Lecture" gone, "Lecture 1" is ruled out as well, since it contains that text.
        assertFalse(textOf(list).contains("Lecture"));
    }

    /**
     * Same depth-first walk as findRecycler; returns null when the tree holds no EditText.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Intent the gallery used to open the add-media screen, set by openAddMedia; receiveResult
     * needs it to pair the result with that request.
     */
    private Intent uploadRequest;

    /** From the library's upload menu item to the add-media screen, as the user goes. */
    private MediaUploadActivity openAddMedia(MediaGalleryActivity gallery) {
        // A RoboMenuItem with id 1 goes straight to onOptionsItemSelected, so no menu has to be
        // inflated or clicked.
        gallery.onOptionsItemSelected(new RoboMenuItem(1));
        Intent next = nextStartedActivity(gallery);
        uploadRequest = next;
        assertEquals(MediaUploadActivity.class.getName(), next.getComponent().getClassName());
        // The upload screen is built from the very intent the gallery started, so it keeps that
        // intent's extras.
        return Robolectric.buildActivity(MediaUploadActivity.class, next).setup().get();
    }

    @Test
    public void addingALinkStoresItAndRefreshesTheLibrary() {
        logIn();
        MediaGalleryActivity gallery = openMediaLibrary();
        // Waiting for the empty-library text makes sure the first load has finished before the
        // next screen opens.
        waitFor("empty library", () -> textOf(gallery.getWindow().getDecorView()).contains("No media yet"));
        MediaUploadActivity activity = openAddMedia(gallery);

        ((EditText) activity.findViewById(R.id.edit_insert_media_link)).setText("https://vimeo.com/76979871");
        // The typed link goes to the server as a new media row, which the next lines check.
        activity.findViewById(R.id.button_add_media).performClick();

        waitFor("media stored", () -> CreationStoreView.rows(server, "media").size() == 1);
        assertEquals("https://vimeo.com/76979871", CreationStoreView.rows(server, "media").get(0).get("url").getAsString());
        waitFor("add screen closed", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MediaUploadActivity.REFRESH_LIBRARY, shadowOf(activity).getResultIntent().getAction());

        // Robolectric does not pass results between activities, so the upload screen's result is
        // handed to the gallery, which then reloads its list.
        shadowOf(gallery).receiveResult(uploadRequest, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        waitFor("library shows the link", () -> textOf(listOf(gallery)).contains("https://vimeo.com/76979871"));
    }


    @Test
    public void anEmptyLinkIsIgnored() {
        logIn();
        MediaUploadActivity activity = openAddMedia(openMediaLibrary());

        activity.findViewById(R.id.button_add_media).performClick();
        // With no link typed, two seconds of looper time show no uploading dialog, and the screen
        // stays open with no rows stored.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertFalse(latestDialogText().contains(activity.getString(R.string.uploading_embed)));
        assertFalse(activity.isFinishing());
        assertTrue(CreationStoreView.rows(server, "media").isEmpty());
    }

    /**
     * Each test gets a fresh folder for its picked files, deleted afterwards.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

    @org.junit.After
    public void emptyUploadQueue() {
        com.obdevan.android.library.media.MediaUploadManager.cancelAllUploads();
    }

    /** Picks a file on the device through the add-media screen's device button. */
    private MediaUploadActivity pickFromDevice(MediaGalleryActivity gallery, String name, byte[] data) throws Exception {
        MediaUploadActivity activity = openAddMedia(gallery);
        activity.findViewById(R.id.button_add_media_from_device).performClick();
        Intent picker = nextStartedActivity(activity);
        // The device button starts a document picker, whose result is faked below.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        java.io.File file = folder.newFile(name);
        java.nio.file.Files.write(file.toPath(), data);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        return activity;
    }

    /** Picks a 100-byte PDF on the device. */
    private MediaGalleryActivity pickPdfFromDevice() throws Exception {
        // The read permission is granted before the pick; no permission prompt is answered in
        // these tests.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaGalleryActivity gallery = openMediaLibrary();
        waitFor("empty library", () -> textOf(gallery.getWindow().getDecorView()).contains("No media yet"));
        // The upload screen closes once it has taken the 100-byte pick.
        assertTrue(pickFromDevice(gallery, "notes.pdf", new byte[100]).isFinishing());
        return gallery;
    }

    @Test
    public void aPickedImageGoesThroughTheEditorIntoTheUploadQueue() throws Exception {
        logIn();
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // Real PNG bytes from an 8 by 8 bitmap make the pick an image, which opens the image
        // editor; the PDF in the other tests goes to the queue without one.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        MediaUploadActivity upload = pickFromDevice(openMediaLibrary(), "leaf.png", png.toByteArray());

        Intent edit = nextStartedActivity(upload);
        assertEquals(com.obdevan.android.library.media.ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(com.obdevan.android.library.media.ImageEditorActivity.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(2); // Upload
        waitFor("queued", () -> com.obdevan.android.library.media.MediaUploadManager.getQueuedUploadsCount() == 1);
    }

    @Test
    public void aFileWithinTheQuotaIsQueuedForUpload() throws Exception {
        logIn();
        pickPdfFromDevice();

        waitFor("queued", () -> com.obdevan.android.library.media.MediaUploadManager.getQueuedUploadsCount() == 1);
        Intent upload = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(com.obdevan.android.library.media.MediaUploadService.class.getName(), upload.getComponent().getClassName());
        // The queued upload keeps the picked file's name.
        assertEquals("notes.pdf", com.obdevan.android.library.media.MediaUploadManager.getUploadList().get(0).fileName);

        // The service is built and started by hand from the recorded intent, as in the download
        // tests.
        Robolectric.buildService(com.obdevan.android.library.media.MediaUploadService.class, upload).create().startCommand(0, 1);
        waitFor("uploaded into the library", () -> CreationStoreView.rows(server, "media").size() == 1);
        assertEquals("notes.pdf", CreationStoreView.rows(server, "media").get(0).get("name").getAsString());
        // Size 100 matches the number of bytes written to the picked file.
        assertEquals(100, CreationStoreView.rows(server, "media").get(0).get("size").getAsInt());

        // Listed as a PDF with its size: the row shows "100 B" and the PDF icon, and a tap opens it as a PDF.
        MediaGalleryActivity library = openMediaLibrary();
        RecyclerView list = listOf(library);
        waitFor("uploaded row", () -> list.getChildCount() == 1);
        // The row shows the size in bytes, here "100 B".
        assertTrue(textOf(list), textOf(list).contains("100 B"));
        android.widget.ImageView icon = (android.widget.ImageView) list.getChildAt(0).findViewById(R.id.imageView);
        // The icon is set asynchronously, so the test waits for a drawable rather than checking at
        // once.
        waitFor("PDF icon drawn", () -> icon.getDrawable() != null);
        // The upload's completion broadcast can reload the list meanwhile; its row is back at the next layout.
        waitFor("uploaded row", () -> list.getChildCount() == 1);
        // With PLAY_WHEN_CLICKED set, the tap starts a chooser whose wrapped intent carries the
        // file's MIME type.
        list.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent chooser = nextStartedActivity(library);
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void aFileOverTheQuotaIsNotQueuedAndTheUpgradeIsOffered() throws Exception {
        // A media_quota of 50 is below the 100-byte file, so the pick must be refused.
        userId = server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\",\"media_quota\":50}");
        logInAs();
        MediaGalleryActivity gallery = pickPdfFromDevice();

        Intent[] upgrade = new Intent[1];
        waitFor("upgrade screen", () -> (upgrade[0] = nextStartedActivity(gallery)) != null);
        assertEquals(com.obdevan.android.library.upgrade.UpgradeOverlayActivity.class.getName(), upgrade[0].getComponent().getClassName());
        // The upgrade screen is told which action sent the user there.
        assertEquals("UPLOAD_MEDIA", upgrade[0].getStringExtra("UPGRADE_TRIGGER"));
        assertEquals(0, com.obdevan.android.library.media.MediaUploadManager.getQueuedUploadsCount());
    }

    @Test
    public void aQuotaCheckThatCannotReachTheServerSaysSo() throws Exception {
        logIn();
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaGalleryActivity gallery = openMediaLibrary();
        waitFor("empty library", () -> textOf(gallery.getWindow().getDecorView()).contains("No media yet"));
        // The server stops after the library has loaded, so the quota check is the request that
        // fails.
        server.stop();

        pickFromDevice(gallery, "notes.pdf", new byte[100]);

        waitFor("told", () -> app.getString(R.string.connection_problem_message)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A failed quota check queues nothing.
        assertEquals(0, com.obdevan.android.library.media.MediaUploadManager.getQueuedUploadsCount());
    }

    @Test
    public void theNotificationsCancelStopsARunningUpload() throws Exception {
        logIn();
        // The hold is set before the pick so that the upload's request to api/v1/media/new is kept
        // waiting.
        server.StandInServer.Hold hold = server.holdReplies("api/v1/media/new");
        pickPdfFromDevice();
        waitFor("queued", () -> com.obdevan.android.library.media.MediaUploadManager.getQueuedUploadsCount() == 1);
        Intent upload = shadowOf((android.app.Application) app).getNextStartedService();
        com.obdevan.android.library.media.MediaUploadService service = Robolectric.buildService(
                com.obdevan.android.library.media.MediaUploadService.class, upload).create().startCommand(0, 1).get();
        waitFor("upload under way", hold::holding);

        // The intent the notification's cancel button carries.
        android.app.PendingIntent tap = android.app.PendingIntent.getBroadcast(app, 810,
                new Intent(app, com.obdevan.android.library.media.MediaUploadCancelReceiver.class),
                android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_ONE_SHOT);
        // As in the download test, FLAG_NO_CREATE finds only the cancel PendingIntent the running
        // upload registered, and its saved intent goes straight to a new receiver.
        new com.obdevan.android.library.media.MediaUploadCancelReceiver().onReceive(app, shadowOf(tap).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The reply is released only after the cancel has been handled, so the upload cannot
        // complete first.
        hold.release();

        waitFor("upload ended", () -> shadowOf(service).getStopSelfId() == 1);
        // A cancelled upload leaves no media row on the server and nothing in the queue.
        assertTrue(CreationStoreView.rows(server, "media").isEmpty());
        assertEquals(0, com.obdevan.android.library.media.MediaUploadManager.getQueuedUploadsCount());
    }
}
