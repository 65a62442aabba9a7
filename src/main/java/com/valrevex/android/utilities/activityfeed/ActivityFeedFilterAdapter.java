/*
 * Backs a list of filter choices held as an array of string resource ids. The adapter count is the
 * array length. Both the item and the item id for a position are the resource id at that position.
 * getView resolves that id to text through the stored Context and shows it in a row inflated from
 * a fixed layout.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevex.android.R;

public class ActivityFeedFilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * String resource ids in display order; position i always maps to filterIds[i].
     */
    private int[] filterIds;

    public ActivityFeedFilterAdapter(Context context, int[] stringIds) {
        this.context = context;
        this.filterIds = stringIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filterIds.length;
    }

    @Override
    public Integer getItem(int i) {
        return filterIds[i];
    }

    @Override
    public long getItemId(int i) {
        // The row id is the resource id itself, so two equal entries in the array give two rows
        // with the same id.
        return filterIds[i];
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        // Every call inflates a new row with no parent and then fills it, so the returned view
        // never carries text from an earlier position.
        convertView = inflater.inflate(R.layout.activity_feed_filter_list_item, null);

        String filter = context.getString(getItem(position));

        TextView filterTextView = (TextView) convertView
                .findViewById(R.id.activity_feed_filter_item_text_view);

        filterTextView.setText(filter);

        return convertView;
    }
}
