/*
 * Wraps the support FragmentPagerAdapter around a list the caller supplies: page n is the nth
 * fragment, and the count is the list's size at each call.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages through a fixed list of fragments, one page each.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    public FragmentPagerAdapter(Context context, FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        super(fragmentManager);
        // The list is kept as given, so later changes to it show in getCount and getItem.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
