/*
 * Binds a list of Level options to onboarding rows, taking row inflation and selected-state
 * backgrounds from its base adapter.
 */
package com.obdevan.android.library.fragments.onboarding.adapters;

import android.content.Context;

import com.obdevan.android.library.model.onboarding.Level;

import java.util.ArrayList;

public class LevelAdapter extends LevelAndInterestAdapter<Level> {

    public LevelAdapter(Context context, ArrayList<Level> levels) {
        super(context, levels);
    }
}
