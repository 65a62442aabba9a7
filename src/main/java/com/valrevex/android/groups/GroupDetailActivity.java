/*
 * Shows one group in a three-tab pager and routes the toolbar's back and leave actions to the tab
 * fragments. onCreate reads the required group, builds the toolbar and the pager, and links the
 * tabs to the pager. The adapter's instantiateItem records each page's fragment in tabFragments.
 * The leave menu item and the back button read that array to reach the feed and resources
 * fragments, so they act only once the pager has created those pages.
 */
package com.valrevex.android.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.utilities.UIUtils;

/**
 * A group's page: its feed (GroupDetailFragment), its resources by topic
 * (GroupResourcesParentFragment) and its courses (GroupCoursesFragment) as tabs. The group comes
 * in the "GROUP" extra; the menu's leave item asks the feed fragment to leave the group.
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * Handled in its own case in onOptionsItemSelected, apart from android.R.id.home.
     */
    private static final int MENU_ITEM_LEAVE_GROUP = 1;

    /**
     * These indexes must match the order of TAB_TITLES and the cases in getItem, whose default
     * case is the activity tab.
     */
    private static final int TAB_ACTIVITY = 0;
    private static final int TAB_RESOURCES = 1;
    private static final int TAB_COURSES = 2;
    private static final String[] TAB_TITLES = {"Activity", "Resources", "Courses"};

    private Group group;
    private ViewPager viewPager;
    /**
     * Slots stay null until the pager instantiates that page, so readers check them with
     * instanceof, which is false for null.
     */
    private final Fragment[] tabFragments = new Fragment[TAB_TITLES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Fails at once without the extra, rather than later at group.getName().
        if (!intent.hasExtra("GROUP")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", "GROUP", getClass().getSimpleName()));
        }
        group = intent.getParcelableExtra("GROUP");

        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, group.getName());

        viewPager = (ViewPager) findViewById(R.id.pager);
        // With 3 tabs the limit is 2, so every page stays alive and the tabFragments entries keep
        // pointing at live fragments.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Group Detail Screen");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_LEAVE_GROUP, Menu.NONE, R.string.groups_confirm_leave_dialog_title);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case MENU_ITEM_LEAVE_GROUP: {
                // Null if the feed page was never instantiated; the item is still reported as
                // handled.
                GroupDetailFragment groupDetailFragment = getGroupDetailFragment();
                if (groupDetailFragment != null) {
                    groupDetailFragment.onLeaveGroupClicked();
                }
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Back first leaves a topic's resources for the topic list, then closes the group.
     */
    @Override
    public void onBackPressed() {
        Fragment resources = tabFragments[TAB_RESOURCES];
        // The resources tab keeps its own back stack, which is popped only while that tab is
        // visible and showing a nested topic; otherwise the activity closes.
        if (viewPager != null && viewPager.getCurrentItem() == TAB_RESOURCES
                && resources instanceof GroupResourcesParentFragment
                && !((GroupResourcesParentFragment) resources).isTopLevelFragmentShowing()) {
            ((GroupResourcesParentFragment) resources).popBackStack();
            return;
        }
        finish();
        // Runs after finish so the exit uses these animations instead of the default ones.
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    private GroupDetailFragment getGroupDetailFragment() {
        Fragment fragment = tabFragments[TAB_ACTIVITY];
        // Gives null both before the page exists and if that slot holds another fragment type.
        return fragment instanceof GroupDetailFragment ? (GroupDetailFragment) fragment : null;
    }

    private class GroupPagerAdapter extends FragmentPagerAdapter {

        GroupPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_RESOURCES:
                    // The resources tab needs only the group's id, while the other two tabs get
                    // the whole group.
                    return GroupResourcesParentFragment.newInstance(group.getId());
                case TAB_COURSES:
                    return GroupCoursesFragment.newInstance(group);
                default:
                    return GroupDetailFragment.newInstance(group);
            }
        }

        /**
         * Keeps the fragment the pager shows, which after a recreation is the restored one rather
         * than a new getItem instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Stores whatever super returns (the restored fragment or a fresh getItem result), so
            // the array and the pager agree.
            tabFragments[position] = (Fragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }
}
