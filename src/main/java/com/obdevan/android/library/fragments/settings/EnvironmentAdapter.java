/*
 * Backs a ListView with a list of label strings. For each row it reuses a recycled view when one
 * is given, or otherwise inflates the layout passed to the constructor. It then writes the label
 * at the requested position into that row's text view.
 */
package com.obdevan.android.library.fragments.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdevan.android.library.R;

import java.util.List;

/**
 * Provides a UI representation of list of environments.
 */
public class EnvironmentAdapter extends ArrayAdapter<String> {

    /**
     * Kept so getView can inflate the same row layout that the super constructor received.
     */
    private int layoutResourceId;

    public EnvironmentAdapter(Context context, int resource, List<String> environments) {
        super(context, resource, environments);
        layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set the view and populate the adapter
        View listItem = convertView;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (listItem == null) {
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the list.
            listItem = inflater.inflate(layoutResourceId, null);
        }

        String environment = getItem(position);
        // The row layout must contain simple_list_item_text_view; a recycled view is only
        // relabelled, not inflated again.
        TextView environmentTextView = (TextView) listItem.findViewById(R.id.simple_list_item_text_view);
        environmentTextView.setText(environment);

        return listItem;
    }
}
