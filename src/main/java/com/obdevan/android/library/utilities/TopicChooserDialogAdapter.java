package com.obdevan.android.library.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Identifiable;

import java.util.List;

/**
 * This is an adapter for the topic chooser dialog box. IT is not to be
 * confused with the TopicListAdapter which is for the browse screen.
 * 
 */
public class TopicChooserDialogAdapter extends BaseAdapter {

	private final Context context;
	private final List<Folder> items;
	private LayoutInflater inflater;
	private int layout;

	public TopicChooserDialogAdapter(Context context, int listItemLayout,
			List<Folder> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
		this.layout = listItemLayout;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are read as Identifiable, so only the name is used.
		Identifiable currentItem = items.get(position);

		// A new row is inflated every time and convertView is ignored, which is why the ViewHolder
		// lint is suppressed.
		convertView = this.inflater.inflate(layout, null);

		TextView itemName = (TextView) convertView
				.findViewById(R.id.topic_list_item_name_text_view);
		itemName.setText(currentItem.getName());

		// We don't need an overflow menu in the topic chooser dialog list
		ImageView overflowMenuImageView = (ImageView) convertView
				.findViewById(R.id.topic_list_item_overflow_image_view);
		// This layout must contain the overflow view; otherwise findViewById returns null and this
		// line throws.
		overflowMenuImageView.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public int getCount() {
		// The list is stored without being copied and may be null, which the count treats as
		// empty; getItem would still throw.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
}
