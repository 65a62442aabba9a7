package com.valrevex.android.fragments;

/**
 * Defines a fragment that can be in the home activity tab view
 */
public interface IHomeTabFragment {

}
