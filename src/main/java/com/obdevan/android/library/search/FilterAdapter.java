/*
 * Supplies the rows of the filter dialog, one per Filter, each showing that filter's localized
 * display string. Positions match the list order, so the index the dialog reports maps straight
 * back into the same list.
 */
package com.obdevan.android.library.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.Filter;

import java.util.List;

public class FilterAdapter extends BaseAdapter{

	private final Activity context;
	private LayoutInflater inflater;
	private List<Filter> filters;
	
	public FilterAdapter(final LayoutInflater inflater, final Activity context, int fid, final List<Filter> filters) {
	    this.context = context;
	    this.inflater = inflater;
	    this.filters = filters;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final Filter current = filters.get(position);
		
		view = inflater.inflate(R.layout.list_item_search_filter, null);
		final TextView text1 = (TextView) view.findViewById(R.id.title);
		
		// The title is resolved from the filter's string resource through the activity, and a
		// fresh row is inflated on each call.
		text1.setText(context.getString(current.getDisplayStringId()));

		return view;
	}

	@Override
	public int getCount() {
		return this.filters.size();
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public Object getItem(final int position) {
		return this.filters.get(position);
	}
}
