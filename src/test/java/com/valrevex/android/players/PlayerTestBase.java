/*
 * Base class for the player tests. Before each test it creates an account and logs in through the
 * login form. playIntent stores an aid on the fake server, fetches it back through the app's own
 * service, and turns it into the intent that starts that aid's player. The static helpers search a
 * view tree depth-first: by exact text, by type, or by id.
 */
package com.valrevex.android.players;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.utilities.PlayStudyAidHelper;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** Logs in through the login form, then opens a study aid the way the preview's Play does. */
public abstract class PlayerTestBase extends AppTestBase {

    /**
     * Account id returned by the store, for tests that seed rows owned by this user.
     */
    protected int userId;
    /** Id of the aid last opened by playIntent. */
    protected int aidId;

    @Before
    public void logIn() {
        // The form login must end on HomeActivity before any test body runs.
        userId = server.store().addAccount("ann@studyapp.example", "secret-1", "{\"first_name\":\"Ann\"}");
        logInThroughForm("ann@studyapp.example", "secret-1", HomeActivity.class);
    }

    /** Stores the aid on the server, fetches it as ResourcePreviewFragment.getStudyAid does and builds the player intent. */
    protected Intent playIntent(String aidJson) throws Exception {
        // aidId is set here, so tests that seed rows for this aid must call playIntent first.
        aidId = server.store().addStudyAid(aidJson);
        // execute() makes the call synchronously. The aid is read from the response's "study_aid"
        // object; optJSONObject gives null when that key is missing, and assertNotNull fails the
        // test if no StudyAid results.
        String body = ServiceGenerator.getObdeVanService(app).getStudyAid(aidId).execute().body().string();
        StudyAid studyAid = Globals.getStudyAidFromJSON(new JSONObject(body).optJSONObject("study_aid"));
        assertNotNull(studyAid);
        return PlayStudyAidHelper.getPlayStudyAidIntent(app, studyAid);
    }

    /**
     * Pre-order search that returns the first TextView whose text matches exactly, or null.
     * contentEquals compares the full CharSequence, so styled text still matches.
     */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds root and every descendant that is an instance of type, in pre-order, to out and returns
     * out. Repeated calls with the same list keep adding to it.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> viewsOf(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                viewsOf(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    protected static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        return viewsOf(root, type, new ArrayList<T>());
    }

    /**
     * View.class matches every view, so this walks the whole tree and keeps those with the id.
     * Rows of a list share an id, so index 0 is the first row in tree order.
     */
    protected static List<View> viewsWithId(View root, int id) {
        List<View> out = new ArrayList<>();
        for (View v : viewsOf(root, View.class)) {
            if (v.getId() == id) {
                out.add(v);
            }
        }
        return out;
    }
}
