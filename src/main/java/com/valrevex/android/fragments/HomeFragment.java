/*
 * Home screen fragment built on the library's base home fragment. It reports its section number to
 * HomeActivity on attach and logs a screen view on resume. On destroy it removes the home tab
 * fragments still held by the activity's fragment manager.
 */
package com.valrevex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.obdevan.android.library.fragments.BaseHomeFragment;
import com.obdevan.android.library.fragments.BaseListFragment;
import com.obdevan.android.library.utilities.PlatformHelper;

import java.util.ArrayList;

public class HomeFragment extends BaseHomeFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String POSITION = "position";
    public static Handler refreshTokenHandler;
    public static Handler subjectsHandler;
    public static Handler featuredHandler;

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    private ArrayList<BaseListFragment> pages;

    /**
     * The section number stored here is what onAttach passes to HomeActivity.
     */
    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Home Screen");
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.fragment_settings_title;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroy() {
        // Activity.isDestroyed needs API 17, so older devices skip this cleanup entirely.
        if (PlatformHelper.isJellyBeanMR1OrAbove()) {
            // Remove the home tab fragments from the fragment manager
            if (!getParentActivity().isDestroyed() && getParentActivity().getFragments() != null) {
                FragmentTransaction trans = getParentActivity().getSupportFragmentManager().beginTransaction();
                // Tabs are recognised only by the IHomeTabFragment marker, so the Home* subclasses
                // are removed while plain Featured and RecentlyViewed instances stay.
                for (Fragment frag : getParentActivity().getFragments()) {
                    if (frag != null && frag instanceof IHomeTabFragment) {
                        trans.remove(frag);
                    }
                }
                // Allowing state loss lets the removal commit even after the activity has saved
                // its state.
                trans.commitAllowingStateLoss();
            }
        }

        super.onDestroy();
    }
}
