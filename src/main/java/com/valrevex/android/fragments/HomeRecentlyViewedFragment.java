/*
 * Recently viewed list marked as a home tab, which skips its own screen tracking.
 */
package com.valrevex.android.fragments;

public class HomeRecentlyViewedFragment extends RecentlyViewedFragment implements IHomeTabFragment {
}
