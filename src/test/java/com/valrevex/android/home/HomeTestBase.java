package com.valrevex.android.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.fragments.ActivityFeedFragment;
import com.valrevex.android.utilities.HomePagerAdapter;
import com.obdevan.android.library.utilities.Globals;

import org.junit.Before;
import org.robolectric.Robolectric;

import server.StoreRows;

/** Logs in through LoginActivity and opens HomeActivity with the intent the login screen started. */
public abstract class HomeTestBase extends AppTestBase {

    protected int me;

    @Before
    public void addAccount() {
        // -1 marks "not loaded yet", so tests can wait for a value of 0 or more; a count left over
        // from an earlier test would otherwise pass that wait at once.
        Globals.unreadAlertsCount = -1;
        me = addUser("ann@studyapp.example", "Ann", "Lee");
    }

    /** Adds an account with password "secret-1" and an avatar, as every account has on the real server. */
    protected int addUser(String email, String firstName, String lastName) {
        // The JSON is built by concatenation, so names must hold no quotes or backslashes. The
        // avatar URL points at the test server so image loads reach it.
        return server.store().addAccount(email, "secret-1", "{\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName
                + "\",\"full_name\":\"" + firstName + " " + lastName + "\",\"avatar_url\":\"" + server.baseUrl() + "/avatars/" + firstName + ".png\"}");
    }

    protected HomeActivity openHome() {
        // This always logs in as the account added in addAccount; users added later with addUser
        // cannot be opened with it.
        return Robolectric.buildActivity(HomeActivity.class, logInThroughForm("ann@studyapp.example", "secret-1", HomeActivity.class)).setup().get();
    }

    protected static ActivityFeedFragment feed(HomeActivity home) {
        // Page 0 of the home pager is the activity feed.
        return (ActivityFeedFragment) ((HomePagerAdapter) home.getViewPager().getAdapter()).getItem(0);
    }

    protected static RecyclerView feedList(HomeActivity home) {
        return (RecyclerView) feed(home).getView().findViewById(R.id.status_updates_list);
    }

    /** Adds a published-study-aid update by the given user; returns its id. */
    protected int addPublishedUpdate(int userId, int studyAidId, String title) {
        return server.store().add("status_updates", "{\"type\":\"StatusUpdates::PublishedStatusUpdate\",\"user_id\":" + userId
                + ",\"asset_type\":\"StudyAid\",\"asset_id\":" + studyAidId + ",\"title\":\"" + title + "\"}");
    }

    protected int addNote(int authorId, String title) {
        return server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"" + title + "\",\"author_id\":" + authorId
                + ",\"published\":true,\"note_pages\":[{\"id\":1,\"title\":\"Cells\",\"clippings\":[{\"id\":1,\"content\":\"<p>Nucleus</p>\"}]}]}");
    }

    /** The first item view of the feed list whose text contains the given text. */
    protected static View feedItemWith(HomeActivity home, String text) {
        RecyclerView list = feedList(home);
        // Only children the RecyclerView has laid out are searched; an item scrolled out of view
        // is not found and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the shown TextView under root whose trimmed text equals the given text: the tap goes to it or its nearest clickable parent. */
    protected static void clickText(View root, String text) {
        View target = findText(root, text);
        // Walks up to the nearest view with a click listener but stops at root, so a tap never
        // lands outside the given subtree.
        while (target != null && !target.hasOnClickListeners()) {
            target = target == root ? null : (View) target.getParent();
        }
        if (target == null) {
            throw new AssertionError("nothing to tap for \"" + text + "\" in:\n" + textOf(root));
        }
        target.performClick();
    }

    private static View findText(View view, String text) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Needs an exact match after trimming; the first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the next activity started from home and returns its intent; it must be of the given class. */
    protected Intent waitForStarted(HomeActivity home, Class<?> activityClass) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(activityClass.getSimpleName(), () -> {
            Intent next = nextStartedActivity(home);
            // Started activities of other classes are taken off the queue and dropped while
            // waiting.
            if (next != null && next.getComponent() != null && activityClass.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            // Once a match is found this stays true, even though later polls may find the queue
            // empty.
            return started[0] != null;
        });
        return started[0];
    }

    /** Adds a group with a logo, as groups have on the real server. */
    protected int addGroup(String name) {
        // Built by concatenation, so the name must hold no quotes or backslashes.
        return server.store().add("groups", "{\"name\":\"" + name + "\",\"description\":\"Games\",\"logo\":{\"url\":\""
                + server.baseUrl() + "/logos/group.png\"}}");
    }

    /**
     * keysAndValues alternate column name and value, e.g. ("user_id", 3, "group_id", 5).
     */
    protected int rows(String table, Object... keysAndValues) {
        return StoreRows.count(server.store(), table, keysAndValues);
    }

    /**
     * Stores an invite that is already accepted, from a to b.
     */
    protected void befriend(int a, int b) {
        server.store().add("invites", "{\"user_id\":" + a + ",\"user_target_id\":" + b + ",\"is_accepted\":true}");
    }
}
