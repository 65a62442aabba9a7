/*
 * Robolectric tests of editing an aid from its preview and of the creation app started for one
 * aid. After logIn signs in a seeded account, openPreview builds the preview from a listing JSON
 * as the featured list would pass it. The Edit item in the options menu shows only when the
 * listing's author is the signed-in account, and choosing it with no creation app installed starts
 * the store page. The last test starts the example creation home with an aid id and the launch
 * flag, and expects it to start the editor for that aid right away.
 */
package com.valrevex.android.creation;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.obdevan.android.library.model.StudyAidListing;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's aid in the creation app: the preview's Edit item and the creation app's start. */
public class EditFromPreviewJobsTest extends AppTestBase {

    /**
     * Id of the signed-in account, used as the author of the aids it owns.
     */
    private int annId;

    private void logIn() {
        annId = server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        login.logIn(login.findViewById(R.id.btn_signIn));
        waitFor("home", () -> {
            Intent next = nextStartedActivity(login);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** Opens the preview as the featured list does, with the listing the server sent. */
    private ResourcePreviewActivity openPreview(int id, int authorId) throws Exception {
        // author_id and profile_id both get the given id, so passing the signed-in id marks the
        // aid as the user's own.
        StudyAidListing listing = new StudyAidListing(new JSONObject("{\"id\":" + id + ",\"clazz\":\"MindMap\",\"title\":\"Cells\","
                + "\"author_id\":" + authorId + ",\"profile_id\":" + authorId + ",\"author_name\":\"Ann\"}"));
        Intent intent = new Intent(app, ResourcePreviewActivity.class);
        intent.putExtra("STUDY_AID_LISTING_OBJECT", listing);
        intent.putExtra("STUDY_AID_ORIGIN", "FEATURED");
        return Robolectric.buildActivity(ResourcePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void editingOwnAidOpensTheCreationAppOrItsStorePage() throws Exception {
        logIn();
        int cells = server.store().addStudyAid("{\"clazz\":\"MindMap\",\"author_id\":" + annId + ",\"title\":\"Cells\"}");
        ResourcePreviewActivity preview = openPreview(cells, annId);
        Menu menu = shadowOf(preview).getOptionsMenu();
        // The item is visible because the aid's author is the signed-in account.
        assertTrue(menu.findItem(R.id.action_create).isVisible());

        preview.onOptionsItemSelected(menu.findItem(R.id.action_create));

        Intent store = nextStartedActivity(preview);
        // No creation app is installed in this test, so choosing the item starts the store page.
        assertEquals("market://details?id=com.obdevan.android.mindmaps", store.getDataString());
    }

    @Test
    public void someoneElsesAidHasNoEditItem() throws Exception {
        logIn();
        int bobId = server.store().addAccount("bob@studyapp.example", "secret-2", "{\"first_name\":\"Bob\"}");
        int atoms = server.store().addStudyAid("{\"clazz\":\"MindMap\",\"author_id\":" + bobId + ",\"title\":\"Atoms\"}");
        ResourcePreviewActivity preview = openPreview(atoms, bobId);

        // The author is a second account, so the item stays hidden.
        assertFalse(shadowOf(preview).getOptionsMenu().findItem(R.id.action_create).isVisible());
    }

    @Test
    public void theCreationAppLaunchedForAnAidOpensItsEditor() {
        logIn();
        int cells = server.store().addStudyAid("{\"clazz\":\"MindMap\",\"author_id\":" + annId + ",\"title\":\"Cells\"}");
        // The launch flag together with an aid id makes the home start the editor during setup,
        // with no tap needed.
        Intent launch = new Intent(Intent.ACTION_VIEW).putExtra("STUDY_AID_ID", cells).putExtra("launch create flag", true);
        launch.setClass(app, ExampleCreationHomeActivity.class);
        ActivityController<ExampleCreationHomeActivity> controller = Robolectric.buildActivity(ExampleCreationHomeActivity.class, launch);
        // The theme has to be set before setup() runs onCreate.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        ExampleCreationHomeActivity home = controller.setup().get();

        Intent editor = nextStartedActivity(home);
        assertEquals(ExampleEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cells, editor.getIntExtra("STUDY_AID_ID", 0));
    }
}
