/*
 * Tests searching study aids and the preview screen against the test server. Each test seeds a
 * user, and usually three aids by a second author, in the server's store. It then logs in and
 * either searches or opens a result. Replies arrive on other threads, so every check on list
 * contents goes through waitFor. Tests that stop the server check the error the app shows instead
 * of results. Rating is checked for both cases: an aid by someone else takes the user's rating,
 * and the owner's own aid shows a read-only rating bar.
 */
package com.valrevex.android.browse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.activities.SearchActivity;

import com.valrevex.android.notes.ResponsiveNotesActivity;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndPreviewJobsTest extends BrowseTestBase {

    /**
     * Id of the seeded author account, used as author_id for every aid addAids creates.
     */
    private int bobId;

    /**
     * Two titles contain "Photosynthesis" and one does not, so a photosynthesis query lists two
     * hits, while French verbs is found only as the author's other aid in the preview.
     */
    private void addAids() {
        bobId = server.store().addAccount("bob@studyapp.example", "secret-2",
                "{\"first_name\":\"Bob\",\"avatar_url\":\"" + server.baseUrl() + "bob.png\"}");
        server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Photosynthesis notes\",\"description\":\"Light reactions\","
                + "\"author_id\":" + bobId + ",\"published\":true,\"content\":\"<p>Light</p>\"}");
        server.store().addStudyAid("{\"clazz\":\"Quiz\",\"title\":\"Photosynthesis quiz\",\"author_id\":" + bobId + ",\"published\":true}");
        server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"French verbs\",\"author_id\":" + bobId + ",\"published\":true}");
    }

    private ResourcePreviewActivity searchAndOpen(String query) {
        // Every search in this class passes 2 as the second argument.
        return searchAndOpen(query, 2);
    }

    @Test
    public void searchListsMatchingAids() {
        addUser("");
        addAids();
        logIn();

        SearchActivity search = search("photosynthesis");

        ListView results = search.findViewById(android.R.id.list);
        // The adapter may be null or empty until the reply arrives, so the wait needs more than
        // one row before the text is read.
        waitFor("results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 1);
        String text = listText(results);
        assertTrue(text, text.contains("Photosynthesis notes") && text.contains("Photosynthesis quiz"));
        assertTrue(text, !text.contains("French verbs"));
        // Hits were found, so the empty message must stay GONE.
        assertEquals(android.view.View.GONE, search.findViewById(R.id.empty_message).getVisibility());
    }

    @Test
    public void searchNarrowedToOneTypeFromTheMenu() {
        addUser("");
        addAids();
        logIn();
        SearchActivity search = search("photosynthesis");
        ListView results = search.findViewById(android.R.id.list);
        waitFor("results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 1);

        // The filter item opens an AlertDialog whose list holds the aid types.
        shadowOf(search).clickMenuItem(R.id.action_filter);
        ListView types = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The entry at position 5 is clicked with a view built from the adapter, since the
        // dialog's list need not be laid out yet; the wait below checks that only the quiz
        // remains.
        types.performItemClick(types.getAdapter().getView(5, null, types), 5, types.getItemIdAtPosition(5));

        waitFor("quizzes only", () -> listText(results).contains("Photosynthesis quiz") && !listText(results).contains("Photosynthesis notes"));
    }

    @Test
    public void searchWithoutHitsShowsEmptyMessage() {
        addUser("");
        addAids();
        logIn();

        SearchActivity search = search("astronomy");

        // A query with no hits shows the empty message instead of rows.
        waitFor("empty message", () -> search.findViewById(R.id.empty_message).isShown());
    }

    @Test
    public void searchThatCannotReachTheServerShowsTheConnectionError() {
        addUser("");
        logIn();
        // The server stops after login, so only the search request fails, and the error is read
        // from the latest dialog's text.
        server.stop();

        search("photosynthesis");

        waitFor("connection error", () -> latestDialogText().contains(app.getString(R.string.no_connectivity_message)));
    }

    @Test
    public void previewShowsAidAndAuthorsOtherAids() {
        addUser("");
        addAids();
        logIn();

        ResourcePreviewActivity preview = searchAndOpen("photosynthesis");

        String shown = textOf(preview.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Photosynthesis"));
        ListView others = preview.findViewById(R.id.lv_resources);
        // French verbs does not match the query, so it can only reach this list as another aid by
        // the same author.
        waitFor("same-author list", () -> others.getAdapter() != null && listText(others).contains("French verbs"));
    }

    @Test
    public void playFromPreviewOpensThePlayer() {
        addUser("");
        addAids();
        logIn();
        ResourcePreviewActivity preview = searchAndOpen("photosynthesis notes");

        preview.findViewById(R.id.btn_play).performClick();

        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the started intent and also ends the wait once
        // one exists.
        waitFor("player", () -> (next[0] = nextStartedActivity(preview)) != null);
        assertEquals(ResponsiveNotesActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void rateAnotherUsersAid() {
        addUser("");
        addAids();
        logIn();
        ResourcePreviewActivity preview = searchAndOpen("photosynthesis notes");
        RatingBar bar = preview.findViewById(R.id.rb_rating);
        TextView count = preview.findViewById(R.id.tv_ratingsCount);
        // The aid belongs to another account, so the bar must accept input.
        assertTrue(!bar.isIndicator());

        // setRating reports the change with fromUser false, so even after a second of looper time
        // no rating is sent and the count stays "0".
        bar.setRating(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", count.getText().toString());

        // Calling the listener with fromUser true is what a user's touch does; the stored rating
        // brings the count to "1".
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        waitFor("rating stored", () -> count.getText().toString().equals("1"));
    }

    @Test
    public void ownerCannotRateOwnAid() {
        addUser("");
        // Both aids have the logged-in user's id as author_id, so the opened preview shows the
        // user's own aid.
        server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"My genetics notes\",\"author_id\":" + userId + ",\"published\":true}");
        server.store().addStudyAid("{\"clazz\":\"Quiz\",\"title\":\"My genetics quiz\",\"author_id\":" + userId + ",\"published\":true}");
        logIn();

        ResourcePreviewActivity preview = searchAndOpen("genetics");

        // For the owner the bar is only an indicator and takes no rating.
        assertTrue(((RatingBar) preview.findViewById(R.id.rb_rating)).isIndicator());
    }
}
