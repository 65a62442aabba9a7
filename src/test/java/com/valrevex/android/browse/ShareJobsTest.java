/*
 * Tests sharing a study aid link, sharing the app from settings and emailing support about an aid.
 * installMessagingApp registers one app that handles text/plain ACTION_SEND, so each share dialog
 * lists it as option 0. openPreview adds the user, seeds one of their notes as published or not,
 * logs in and opens the preview through a search. Results are read from the intents the screens
 * start or from the latest dialog's text.
 */
package com.valrevex.android.browse;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareJobsTest extends BrowseTestBase {

    private int aid;

    /** A messaging app on the device that takes shared text. */
    private void installMessagingApp() {
        // The resolve info is matched to a text/plain ACTION_SEND intent, the kind the share
        // dialogs look for; the package and class names only need to come back unchanged.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private ResourcePreviewActivity openPreview(boolean published) {
        addUser("");
        // The boolean is written into the JSON as is, so published becomes true or false.
        aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Photosynthesis notes\",\"description\":\"Light reactions\","
                + "\"author_id\":" + userId + ",\"published\":" + published + "}");
        logIn();
        return searchAndOpen("photosynthesis", 1);
    }

    private static ListView shareOptions(android.support.v4.app.FragmentActivity host, String tag) {
        // The dialog fragment is found by its tag; its options list has the id custom_list.
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        return (ListView) dialog.findViewById(R.id.custom_list);
    }

    @Test
    public void shareStudyAidLink() {
        installMessagingApp();
        ResourcePreviewActivity preview = openPreview(true);

        shadowOf(preview).clickMenuItem(R.id.action_share);
        // Idling the main looper lets the dialog fragment's transaction run, without which the tag
        // lookup would find nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView options = shareOptions(preview, "ShareStudyAidDialogFragment");
        click(options, 0);

        Intent share = nextStartedActivity(preview);
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        // The shared text must begin with the aid's link, which ends in the aid id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.obdevan.com/p/" + aid));
    }

    @Test
    public void unpublishedAidCannotBeShared() {
        ResourcePreviewActivity preview = openPreview(false);

        shadowOf(preview).clickMenuItem(R.id.action_share);

        // The alert is shown without idling, and its text is read from every visible TextView of
        // the latest dialog.
        assertTrue(latestDialogText(), latestDialogText().contains(preview.getString(R.string.share_not_published_alert)));
    }

    @Test
    public void shareTheAppFromSettings() {
        installMessagingApp();
        addUser("");
        HomeActivity home = openHome();
        home.openSettings();
        // Idling lets the settings screen come up so tv_share can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        home.findViewById(R.id.tv_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(shareOptions(home, "ShareAppDialogFragment"), 0);

        Intent share = nextStartedActivity(home);
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        // The app share text must contain the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("com.valrevex.android"));
    }

    @Test
    public void contactSupportAboutAnAid() {
        ResourcePreviewActivity preview = openPreview(true);

        // Contact support starts a chooser that wraps an email intent.
        shadowOf(preview).clickMenuItem(R.id.action_contact_support);

        Intent chooser = nextStartedActivity(preview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The email body must contain the aid's id and title as "id: title".
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains(aid + ": Photosynthesis notes"));
    }
}
