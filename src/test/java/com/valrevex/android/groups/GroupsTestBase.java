package com.valrevex.android.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logs a seeded user in through LoginActivity's form, as the user does before reaching groups and courses. */
public abstract class GroupsTestBase extends AppTestBase {

    /**
     * Set before every test; used as the logged-in user in rows the tests seed.
     */
    protected int userId;

    @Before
    public void addAnn() {
        userId = addUser("ann");
    }

    /** Adds an account named after its e-mail, with an avatar as the server gives every profile. */
    protected int addUser(String name) {
        // The e-mail is the name at studyapp.example and every account shares the password, which
        // logIn relies on for "ann".
        return server.store().addAccount(name + "@studyapp.example", "secret-1", "{\"first_name\":\"" + name
                + "\",\"avatar_url\":\"" + server.baseUrl() + "avatars/" + name + ".png\"}");
    }

    protected void logIn() {
        // Must match the account that addAnn creates.
        logInThroughForm("ann@studyapp.example", "secret-1", HomeActivity.class);
    }

    /** A group with its default topic, as every group has one. */
    protected int addGroup(String name) {
        int group = server.store().add("groups", "{\"name\":\"" + name + "\",\"logo\":{\"url\":\""
                + server.baseUrl() + "logos/group.png\"}}");
        // Tests count and wait on this topic, so every group has one more topic than a test adds.
        server.store().add("group_topics", "{\"group_id\":" + group + ",\"name\":\"General\"}");
        return group;
    }

    protected void addMember(int groupId, int user, boolean admin) {
        server.store().add("group_memberships", "{\"group_id\":" + groupId + ",\"user_id\":" + user
                + ",\"administrator\":" + admin + "}");
    }

    /** Logs in and opens the home screen's groups tab. */
    protected HomeActivity openGroupsTab() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        return home;
    }

    /** Opens the groups tab of the home screen, then the first of my groups, as the user taps its row. */
    protected GroupDetailActivity openFirstGroup() {
        HomeActivity home = openGroupsTab();
        ListView groups = (ListView) home.findViewById(R.id.groups_fragment_groups_list_view);
        waitFor("my groups", () -> groups.getCount() > 0);
        // The click goes to a freshly built row for item 0, as the first of my groups.
        groups.getAdapter().getView(0, null, groups).performClick();
        Intent intent = nextStartedActivity(home);
        // visible() attaches the screen to a window, so the isShown() checks in tests can be true.
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().visible().get();
    }

    protected int addDiscussion(int groupId, int author, String title, String body) {
        return server.store().add("status_updates", "{\"type\":\"StatusUpdates::GroupDiscussionStatusUpdate\",\"user_id\":"
                + author + ",\"group_id\":" + groupId + ",\"asset_type\":\"Group\",\"asset_id\":" + groupId
                + ",\"title\":\"" + title + "\",\"body\":\"" + body + "\"}");
    }

    /** The latest activity started for a result, checked to be the expected screen. */
    protected static ShadowActivity.IntentForResult lastStartedForResult(Activity activity, Class<?> expected) {
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), last.intent.getComponent().getClassName());
        return last;
    }

    /** A page of the group screen (FragmentPagerAdapter tags its fragments by pager and position). */
    protected static View page(GroupDetailActivity detail, int position) {
        // For example "android:switcher:" + R.id.pager + ":1" is the second page.
        return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /**
     * Page 0 of the group screen is the feed.
     */
    protected static View feedPage(GroupDetailActivity detail) {
        return page(detail, 0);
    }

    /** Taps a view and lets the main looper run, as between two taps of a user (ButterKnife drops a tap in the same frame). */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of a type inside a screen built in code (no ids). */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first and returns null when no view of the type is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
