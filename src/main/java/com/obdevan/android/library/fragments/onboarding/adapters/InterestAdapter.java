/*
 * Binds a list of Interest options to onboarding rows, taking row inflation and selected-state
 * backgrounds from its base adapter.
 */
package com.obdevan.android.library.fragments.onboarding.adapters;

import android.content.Context;

import com.obdevan.android.library.model.onboarding.Interest;

import java.util.ArrayList;

public class InterestAdapter extends LevelAndInterestAdapter<Interest> {

    public InterestAdapter(Context context, ArrayList<Interest> interests) {
        super(context, interests);
    }
}
