/*
 * Binds a list of share options to rows built from the platform's icon-and-text list item, one row
 * per option in list order.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevan.android.library.model.ShareOption;

import java.util.List;

/**
 * The share dialogs' list of apps: one row per share option, with the app's icon and label, in
 * the order given.
 */
public class PackageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ShareOption> shareOptions;

    public PackageAdapter(Context context, List<ShareOption> shareOptions) {
        this.inflater = LayoutInflater.from(context);
        this.shareOptions = shareOptions;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return shareOptions != null ? shareOptions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return shareOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates a new row only otherwise.
        View row = convertView;
        if (row == null) {
            // The platform layout supplies the icon and text1 views looked up below.
            row = inflater.inflate(android.R.layout.activity_list_item, parent, false);
        }

        ShareOption option = shareOptions.get(position);

        ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
        icon.setImageDrawable(option.getIcon());

        TextView label = (TextView) row.findViewById(android.R.id.text1);
        label.setText(option.getLabel());

        return row;
    }
}
