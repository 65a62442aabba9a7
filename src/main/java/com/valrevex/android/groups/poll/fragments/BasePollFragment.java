/*
 * Base for fragments hosted by PollActivity: it binds to that activity on attach, inflates the
 * layout the subclass names, and reads the poll from the activity, so every subclass works from
 * one shared poll. Subclasses supply the layout id and a refreshFragment that redraws from the
 * current poll.
 */
package com.valrevex.android.groups.poll.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.groups.poll.PollActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;

public abstract class BasePollFragment extends BaseFragment {

    private PollActivity parentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to any other activity throws, so after a successful attach parentActivity is
        // set.
        if (activity instanceof PollActivity) {
            parentActivity = (PollActivity) activity;
        } else {
            String message = String.format("Parent activity of %s must be instance of %s.",
                    getClass().getSimpleName(), PollActivity.class.getSimpleName());

            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public PollActivity getParentActivity() {
        return parentActivity;
    }

    public abstract void refreshFragment();

    public AttachedPoll getPoll() {
        // Reads through the activity on each call, so it needs onAttach to have run first.
        return parentActivity.getPoll();
    }
}
