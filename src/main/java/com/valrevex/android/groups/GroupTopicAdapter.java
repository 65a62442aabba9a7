/*
 * Adapts a list of group topics to list rows that show only the topic name.
 */
package com.valrevex.android.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.groups.GroupTopic;

import java.util.ArrayList;

/**
 * Rows of a group's topics: the topic name in a list_item_topic row, without the overflow menu
 * (group topics can't be edited here).
 */
public class GroupTopicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<GroupTopic> topics;

    public GroupTopicAdapter(LayoutInflater inflater, ArrayList<GroupTopic> topics) {
        this.inflater = inflater;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; the other methods assume a non-null list once rows are
        // shown.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the topics' own ids, so two topics with the same id share an id here.
        return topics.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A new row is inflated only when there is no recycled row to reuse.
            row = inflater.inflate(R.layout.list_item_topic, parent, false);
        }

        GroupTopic topic = topics.get(position);
        TextView nameTextView = (TextView) row.findViewById(R.id.topic_list_item_name_text_view);
        nameTextView.setText(topic.getName());
        // Runs on every bind, so recycled rows also keep the overflow icon hidden.
        row.findViewById(R.id.topic_list_item_overflow_image_view).setVisibility(View.GONE);

        return row;
    }
}
