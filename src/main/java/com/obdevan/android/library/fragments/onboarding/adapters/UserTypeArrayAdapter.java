package com.obdevan.android.library.fragments.onboarding.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdevan.android.library.model.onboarding.UserType;

import java.util.ArrayList;

/**
 * List of user subtypes for one classification. Each row shows the subtype name, carries the
 * subtype id as its Integer tag and is marked selected when it is the chosen row.
 */
public class UserTypeArrayAdapter extends ArrayAdapter<UserType> {

    private LayoutInflater inflater;
    private int resource;
    private int selectedPosition = -1;

    public UserTypeArrayAdapter(Context context, LayoutInflater inflater, int resource, ArrayList<UserType> userTypes) {
        super(context, resource, userTypes);
        this.inflater = inflater;
        this.resource = resource;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * The name goes into the row itself when the row is a TextView, else into its
     * android.R.id.text1 child.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        UserType userType = getItem(position);

        TextView nameTextView = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1);
        if (nameTextView != null) {
            nameTextView.setText(userType.getName());
        }

        row.setTag(Integer.valueOf(userType.getId()));
        row.setSelected(position == selectedPosition);
        row.setActivated(position == selectedPosition);
        return row;
    }
}
