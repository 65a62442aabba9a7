/*
 * Hosts the user's course lists as two CourseFragment pages in a ViewPager tied to a TabLayout,
 * position 0 for enrolled courses and position 1 for assigned ones. The toolbar's home button and
 * the back key both close the activity with the same slide-out animation.
 */
package com.valrevex.android.courses;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.utilities.UIUtils;

/**
 * The user's courses in two tabs: enrolled courses and courses assigned to the user's groups. The
 * intent action ACTION_OPEN_ASSIGNED_TAB opens on the assigned tab, anything else on the enrolled
 * one.
 */
public class CoursesActivity extends BaseActivity {

    public static final String ACTION_OPEN_ENROLLED_TAB = "ACTION_OPEN_ENROLLED_TAB";
    public static final String ACTION_OPEN_ASSIGNED_TAB = "ACTION_OPEN_ASSIGNED_TAB";

    /**
     * These positions must match the order CoursesPagerAdapter gives its pages.
     */
    private static final int TAB_ENROLLED = 0;
    private static final int TAB_ASSIGNED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, getString(R.string.course_label));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new CoursesPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Only on first creation: after a rotation the ViewPager restores the page the user last
        // chose, and this jump would undo that.
        if (savedInstanceState == null && ACTION_OPEN_ASSIGNED_TAB.equals(getIntent().getAction())) {
            viewPager.setCurrentItem(TAB_ASSIGNED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Courses Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home goes through onBackPressed so both exits play the same animation.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    private class CoursesPagerAdapter extends FragmentPagerAdapter {

        CoursesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter only calls getItem when no fragment exists yet for the
            // position, so each tab gets its own CourseFragment once.
            return CourseFragment.newInstance(position == TAB_ASSIGNED ? CourseFragment.LIST_TYPE_ASSIGNED : CourseFragment.LIST_TYPE_ENROLLED);
        }

        @Override
        public int getCount() {
            // Two pages, matching TAB_ENROLLED and TAB_ASSIGNED.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The assigned tab uses the courses_available_title string, the same one
            // CourseFragment uses for its not-started section.
            return getString(position == TAB_ASSIGNED ? R.string.courses_available_title : R.string.courses_enrolled_title);
        }
    }
}
