/*
 * Sets the subclass layout, then wires the swipe-to-refresh view found by its id so that a pull
 * calls the subclass's refresh hook. Callers stop the spinner through cancelLoadingIndicators once
 * loading ends.
 */
package com.obdevan.android.library.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.IHasLoadingIndicators;

/**
 * Activity whose layout (getLayoutResourceId) holds a SwipeRefreshLayout (getSwipeRefreshLayoutId);
 * a pull calls onRefreshRequested, and cancelLoadingIndicators stops the refresh spinner.
 */
public abstract class RefreshableActivity extends BaseActivity implements IHasLoadingIndicators {

    private SwipeRefreshLayout swipeRefreshLayout;

    protected abstract int getLayoutResourceId();

    protected abstract int getSwipeRefreshLayoutId();

    protected abstract void onRefreshRequested();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());

        // Null when the layout has no view with that id; the refresh setup and
        // cancelLoadingIndicators then do nothing. A view of another type fails the cast.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(getSwipeRefreshLayoutId());
        if (swipeRefreshLayout != null) {
            // The spinner cycles through these two colors while refreshing.
            swipeRefreshLayout.setColorSchemeResources(R.color.app_primary, R.color.grey_default);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshRequested();
                }
            });
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void cancelLoadingIndicators() {
        if (swipeRefreshLayout != null) {
            // Hides the spinner, whether the refresh was started by a pull or in code.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
