/*
 * Base holder for status update cards. It fills the shared header and the posting time, and
 * subclasses supply the user and the header views through four abstract getters. setData sets the
 * header first and the time text second. setHeader shows the user's name and loads the avatar as a
 * circle with Picasso. It also makes both the name and the avatar report the user's profile id to
 * the click listener.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.activityfeed.User;
import com.obdevan.android.library.utilities.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public abstract class StatusUpdateViewHolder<TStatusUpdate extends StatusUpdate>
        extends ActivityViewHolder<TStatusUpdate> {

    @BindView(R.id.status_update_when_text_view)
    TextView timeTextView;

    public StatusUpdateViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(
            final Context context,
            TStatusUpdate statusUpdate,
            boolean isImageDownloadAllowed,
            final StatusUpdateClickListener listener,
            int statusUpdatePosition) {
        setHeader(context, statusUpdate, isImageDownloadAllowed, listener);
        // timeTextView is filled by the @BindView binding, so that binding must run before
        // setData.
        timeTextView.setText(statusUpdate.getTimePosted(context));
    }

    protected void setHeader(
            final Context context,
            TStatusUpdate statusUpdate,
            boolean isImageDownloadAllowed,
            final StatusUpdateClickListener listener)
    {
        final User user = getUpdateUser(statusUpdate);

        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is captured when the header is set, so the tap reports the profile of the
                // item this holder last bound.
                listener.onUserClicked(user.getProfileId());
            }
        };

        getProfileNameTextView().setText(user.getDisplayName());
        getProfileNameTextView().setOnClickListener(userClickListener);

        // The progress bar is hidden once loading ends either way. On failure, the bundled default
        // avatar is loaded instead, so the image view is made visible in both cases.
        Picasso.with(context)
                .load(user.getAvatarUrl())
                .transform(new CircleTransform())
                .into(getAvatarImageView(), new Callback() {
                    @Override
                    public void onSuccess() {
                        getAvatarProgressBar().setVisibility(View.GONE);
                        getAvatarImageView().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        getAvatarProgressBar().setVisibility(View.GONE);
                        Picasso.with(context)
                                .load(R.drawable.user_default_avatar)
                                .transform(new CircleTransform())
                                .into(getAvatarImageView());
                        getAvatarImageView().setVisibility(View.VISIBLE);
                    }
                });

        getAvatarImageView().setOnClickListener(userClickListener);
    }

    protected abstract User getUpdateUser(TStatusUpdate statusUpdate);
    protected abstract TextView getProfileNameTextView();
    protected abstract ImageView getAvatarImageView();
    protected abstract ProgressBar getAvatarProgressBar();

}
