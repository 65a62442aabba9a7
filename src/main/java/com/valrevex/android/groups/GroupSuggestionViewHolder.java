/*
 * Renders one suggested group in a RecyclerView row and reports join taps for it. The constructor
 * binds the annotated views and keeps the listener; setData fills the text, loads the logo into a
 * circle with Picasso, and records the group id that requestToJoinClicked later hands to the
 * listener.
 */
package com.valrevex.android.groups;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrevex.android.R;
import com.obdevan.android.library.model.groups.SuggestedGroup;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.views.FetchableImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GroupSuggestionViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.list_item_group_suggestion_logo_image_view)
    FetchableImageView logoImageView;
    @BindView(R.id.list_item_group_suggestion_logo_progress_bar)
    ProgressBar logoProgressBar;
    @BindView(R.id.list_item_group_suggestion_name_text_view)
    TextView titleTextView;
    @BindView(R.id.list_item_group_suggestion_description_text_view)
    TextView descriptionTextView;
    @BindView(R.id.list_item_group_suggestion_member_count_text_view)
    TextView memberCountTextView;
    @BindView(R.id.list_item_group_suggestion_resource_count_text_view)
    TextView resourceCountTextView;

    /**
     * Zero until setData first runs; overwritten on each bind so a recycled row reports the group
     * it currently shows.
     */
    private int groupId;
    private GroupSuggestionClickListener listener;

    public GroupSuggestionViewHolder(View v, GroupSuggestionClickListener listener) {
        super(v);
        this.listener = listener;
        // Runs after super so itemView is already set.
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.list_item_group_suggestion_request_to_join_button)
    void requestToJoinClicked() {
        listener.requestToJoinClicked(groupId);
    }

    public void setData(final Context context, SuggestedGroup group, boolean isImageDownloadAllowed, int position) {
        groupId = group.getId();

        // The bundled avatar is used when downloads are off, there is no logo or URL, or the URL
        // is the text "null".
        if (!isImageDownloadAllowed || group.getLogo() == null || TextUtils.isEmpty(group.getLogo().getUrl()) || group.getLogo().getUrl().equals("null")) {
            logoProgressBar.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform()).into(logoImageView);
            logoImageView.setVisibility(View.VISIBLE);
        } else {
            // Downloads the logo; both callbacks hide the bar, and a failed download falls back to
            // the bundled avatar.
            Picasso.with(context)
                    .load(group.getLogo().getUrl())
                    .transform(new CircleTransform())
                    .into(logoImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            logoProgressBar.setVisibility(View.GONE);
                            logoImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            logoProgressBar.setVisibility(View.GONE);
                            // Use default avatar in place of any resources that do not load
                            Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform()).into(logoImageView);
                            logoImageView.setVisibility(View.VISIBLE);
                        }
                    });
        }
        // These run as soon as the load starts, before any callback, so the bar is INVISIBLE and
        // still takes its space until a callback sets it to GONE; the avatar branch has no
        // callback, so its bar stays INVISIBLE.
        logoImageView.setVisibility(View.VISIBLE);
        logoProgressBar.setVisibility(View.INVISIBLE);
        titleTextView.setText(group.getName());
        descriptionTextView.setText(group.getDescription());
        // Counts go through String.valueOf because setText with an int would look the number up as
        // a string resource id.
        memberCountTextView.setText(String.valueOf(group.getMemberCount()));
        resourceCountTextView.setText(String.valueOf(group.getResourceCount()));
    }

}
