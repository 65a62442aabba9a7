/*
 * Featured list marked as a home tab, which skips its own screen tracking.
 */
package com.valrevex.android.fragments;

public class HomeFeaturedFragment extends FeaturedFragment implements IHomeTabFragment {
}
