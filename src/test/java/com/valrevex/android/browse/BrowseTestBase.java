package com.valrevex.android.browse;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.activities.SearchActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Logs in through LoginActivity's form, then opens the home screen the login started. */
public abstract class BrowseTestBase extends AppTestBase {

    /**
     * These are the credentials addUser stores and logIn types. They must stay the same for both.
     */
    protected static final String EMAIL = "ann@studyapp.example";
    protected static final String PASSWORD = "secret-1";

    /**
     * Set by addUser. Tests use it in the data they add afterwards, so addUser has to run first.
     */
    protected int userId;

    /** Adds the account to log in as; the profile gets an avatar as the server's profiles have. */
    protected int addUser(String profileFields) {
        // An empty profileFields adds nothing. Otherwise it is appended after a comma, so it must
        // be whole JSON members with no leading comma, for example "\"plan\":\"premium\"".
        userId = server.store().addAccount(EMAIL, PASSWORD, "{\"first_name\":\"Ann\",\"avatar_url\":\""
                + server.baseUrl() + "avatar.png\",\"subject_quota\":5" + (profileFields.isEmpty() ? "" : "," + profileFields) + "}");
        return userId;
    }

    /** Logs in as the user added by addUser and returns the Intent the login started (home). */
    protected Intent logIn() {
        return logInThroughForm(EMAIL, PASSWORD, HomeActivity.class);
    }

    protected HomeActivity openHome() {
        Intent intent = logIn();
        // Builds the home screen from the exact intent the login started.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        // Selects the third page of the pager before tests read its lists.
        home.getViewPager().setCurrentItem(2);
        return home;
    }

    /** What the toolbar's search view sends when the user submits a query. */
    protected SearchActivity search(String query) {
        // The query travels in SearchManager.QUERY with ACTION_SEARCH, as a submitted search does.
        Intent intent = new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Searches, taps the first of at least minResults results and opens the preview it starts. */
    protected ResourcePreviewActivity searchAndOpen(String query, int minResults) {
        SearchActivity search = search(query);
        ListView results = search.findViewById(android.R.id.list);
        // The adapter stays null until results arrive.
        waitFor("results", () -> results.getAdapter() != null && results.getAdapter().getCount() >= minResults);
        click(results, 0);
        // The row tap must start the preview. Reading the intent consumes it.
        Intent preview = nextStartedActivity(search);
        assertEquals(ResourcePreviewActivity.class.getName(), preview.getComponent().getClassName());
        return Robolectric.buildActivity(ResourcePreviewActivity.class, preview).setup().get();
    }

    protected ListView subjectsList(HomeActivity home) {
        return (ListView) home.getViewPager().findViewById(R.id.subjects_fragment_swipe_refresh_layout)
                .findViewById(android.R.id.list);
    }

    protected static String rowText(ListView list, int position) {
        // Passing a null convertView builds a fresh row, so the text can be read without the list
        // being laid out.
        return textOf(list.getAdapter().getView(position, null, list));
    }

    protected static String listText(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(rowText(list, i));
        }
        return text.toString();
    }

    /** Types a name into a name field and presses Done on the keyboard. */
    protected static void enterName(EditText field, String name) {
        field.setText(name);
        // setText alone does not submit. The Done action runs the field's editor-action listener
        // as the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Casts to AlertDialog, so the latest dialog must be one. Clicks its positive button.
     */
    protected static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void click(ListView list, int position) {
        // Passes the position as both position and id. The listener gets a freshly built row, not
        // the one inside the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
