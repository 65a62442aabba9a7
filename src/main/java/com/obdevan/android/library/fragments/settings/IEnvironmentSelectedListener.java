package com.obdevan.android.library.fragments.settings;

import com.obdevan.android.library.utilities.environment.Environment;

/**
 * Used when environment is changed to provide appropriate feedback.
 */
public interface IEnvironmentSelectedListener {

    /**
     * Called for one of the preset environments.
     */
    void onEnvironmentSelected(Environment environment);

    /**
     * Called when a custom base URL was entered.
     */
    void onEnvironmentSelected(String baseUrl);
}
