package com.valrevex.android.utilities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the home screen tabs (feed, groups, subjects, profile), in the order given. Each page
 * carries its title in its "TITLE" argument.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages;

    public HomePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Fragment> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only for pages the fragment manager does not already hold. After a
        // restore, the restored fragments are shown rather than these list entries.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment page = pages.get(position);
        if (page.getArguments() != null && page.getArguments().containsKey("TITLE")) {
            return page.getArguments().getString("TITLE");
        }
        // A page without a TITLE argument gets an empty tab label.
        return "";
    }
}
