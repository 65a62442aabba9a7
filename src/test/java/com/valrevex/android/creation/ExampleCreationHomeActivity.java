/*
 * Gives the library's creation home its two app-specific pieces: ExampleEditActivity as the editor
 * it starts for an aid, and a new ExampleCreationHomeFragment as its home list fragment.
 */
package com.valrevex.android.creation;

import android.app.Activity;

import com.obdevan.android.library.common.BaseCreationHomeActivity;
import com.obdevan.android.library.fragments.BaseCreationHomeFragment;

/**
 * Test helper: the creation app's home, editing mind maps in ExampleEditActivity.
 */
public class ExampleCreationHomeActivity extends BaseCreationHomeActivity {

    @Override
    public Class<? extends Activity> getEditActivityClass() {
        return ExampleEditActivity.class;
    }

    @Override
    protected BaseCreationHomeFragment createHomeFragment() {
        return new ExampleCreationHomeFragment();
    }
}
