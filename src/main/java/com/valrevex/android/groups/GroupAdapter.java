/*
 * Adapts a list of group memberships to list rows, each showing the group's circular logo and name
 * and reporting taps to a GroupMembershipClickListener. getView inflates a row and hands it to
 * populateRow. Subclasses can override populateRow and reach the context and listener through the
 * protected getters.
 */
package com.valrevex.android.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.utilities.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

    private ArrayList<GroupMembership> groupMemberships;
    private boolean imageDownloadAllowed;
    private int layoutResourceId;
    private Context context;
    private GroupMembershipClickListener buttonClickListener;

    /**
     * The list is stored by reference, so changes the caller makes to it are seen on the next
     * getView.
     */
    public GroupAdapter(Context context, ArrayList<GroupMembership> groupMemberships, boolean imageDownloadAllowed, GroupMembershipClickListener listener) {
        this.context = context;
        this.layoutResourceId = R.layout.list_item_group;
        this.groupMemberships = groupMemberships;
        this.imageDownloadAllowed = imageDownloadAllowed;
        this.buttonClickListener = listener;
    }

    @Override
    public GroupMembership getItem(int position) {
        return groupMemberships.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groupMemberships.get(position).getId();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before memberships are
        // loaded.
        return (groupMemberships != null) ? groupMemberships.size() : 0;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setGroupMemberships(ArrayList<GroupMembership> groups) {
        this.groupMemberships = groups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(layoutResourceId, null);
        GroupMembership groupMembership = groupMemberships.get(position);

        populateRow(row, groupMembership);

        return row;
    }

    protected void populateRow(View row, GroupMembership groupMembership) {
        final Group group = groupMembership.getGroup();
        // The click reports the membership's group, not the membership itself.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onLaunchGroupDetailActivity(group);
            }
        });
        final ImageView logoImageView = (ImageView) row.findViewById(R.id.group_logo_image_view);
        final ProgressBar logoProgressBar = (ProgressBar) row.findViewById(R.id.group_logo_progress_bar);
        // The logo loads asynchronously and is cropped to a circle; the row's progress bar stays
        // visible until Picasso reports success or failure.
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
                        Picasso.with(context)
                                .load(R.drawable.avatar_group)
                                .transform(new CircleTransform())
                                .into(logoImageView);
                        logoImageView.setVisibility(View.VISIBLE);
                    }
                });

        TextView groupNameTextView = (TextView) row.findViewById(R.id.group_name_text_view);
        groupNameTextView.setText(group.getName());
    }

    /**
     * Exposed for subclasses that override populateRow.
     */
    protected Context getContext() {
        return context;
    }

    protected GroupMembershipClickListener getButtonClickListener() {
        return buttonClickListener;
    }

}
