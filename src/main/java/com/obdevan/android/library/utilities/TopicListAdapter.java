/*
 * Shows the topics (folders) being browsed as list rows on top of BaseFolderAdapter. It keeps a
 * private copy of the topic list and gives the base class the row layout and overflow image ids.
 * Each folder's name is written into its row, and overflow menu clicks go to the listener given to
 * the constructor.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.interfaces.TopicOverflowMenuItemClickListener;
import com.obdevan.android.library.model.Folder;

import java.util.ArrayList;

/**
 * This is the adapter for the list of topics currently being browsed by the
 * user.
 * 
 */
public class TopicListAdapter extends BaseFolderAdapter<Folder> {

	private ArrayList<Folder> topics;
	private TopicOverflowMenuItemClickListener overflowMenuItemClickListener;

	/**
	 * @param inflater
	 * @param context
	 * @param topics
	 * @param overflowMenuItems
	 * @param overflowMenuItemClickListener
	 */
	public TopicListAdapter(LayoutInflater inflater, Context context,
			ArrayList<Folder> topics, ArrayList<OverflowMenuItem> overflowMenuItems, TopicOverflowMenuItemClickListener overflowMenuItemClickListener) {
		super(context, inflater, overflowMenuItems);
		this.overflowMenuItemClickListener = overflowMenuItemClickListener;
		// The incoming list is copied, so edits to the caller's list appear only after another
		// setTopics call.
		setTopics(topics);
	}

	/**
	 * @param topics
	 *            the topics to set
	 */
	public void setTopics(ArrayList<Folder> topics) {
		// Create an empty ArrayList
		this.topics = new ArrayList<Folder>();
		// Passing null yields an empty list and a count of 0.
		if (topics != null) {
			this.topics.addAll(topics);
		}
		Log.d("TopicListAdapter.setTopics",
				String.format("Topics set, dataset contains %s items.",
						this.topics.size()));
	}

	@Override
	public int getCount() {
		return (topics != null) ? topics.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across setTopics calls.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns Object rather than Folder, so callers must cast the result.
		return topics.get(position);
	}

	@Override
	protected View populateRow(Folder currentTopic) {
		// The base class supplies the row view; this adds the topic name only.
		View convertView = super.populateRow(currentTopic);

		TextView itemName = (TextView) convertView
				.findViewById(R.id.topic_list_item_name_text_view);
		itemName.setText(currentTopic.getName());

		return convertView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_topic;
	}

	@Override
	protected boolean useOverflowMenu(Folder folder) {
		// Default folders answer false, all others true.
		return !folder.isDefault();
	}

	@Override
	protected int getOverflowImageViewId() {
		return R.id.topic_list_item_overflow_image_view;
	}

	@Override
	protected void onOverflowMenuItemClick(Folder folder,
			int overflowMenuItemId, View listItemView) {
		// The listener receives the folder, the chosen menu item id and the row view.
		this.overflowMenuItemClickListener.onMenuItemClick(folder,
				overflowMenuItemId, listItemView);
	}
}
