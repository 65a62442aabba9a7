/*
 * Shows subjects as list rows on top of BaseFolderAdapter. It keeps its own copy of the subject
 * list and gives the base class the row layout and overflow image ids. Each row's title is set
 * from the subject name, and overflow menu clicks go to the listener given to the constructor.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.interfaces.SubjectOverflowMenuItemClickListener;
import com.obdevan.android.library.model.Subject;

import java.util.ArrayList;

public class SubjectListAdapter extends BaseFolderAdapter<Subject> {

	private ArrayList<Subject> subjects;
	private SubjectOverflowMenuItemClickListener overflowMenuItemClickListener;

	/**
	 * @param inflater
	 * @param context
	 * @param subjects
	 * @param overflowMenuItems
	 * @param overflowMenuItemClickListener
	 */
	public SubjectListAdapter(LayoutInflater inflater, Context context,
			ArrayList<Subject> subjects, ArrayList<OverflowMenuItem> overflowMenuItems, SubjectOverflowMenuItemClickListener overflowMenuItemClickListener) {
		super(context, inflater, overflowMenuItems);
		// The list is copied rather than kept, so later changes to the caller's list are not seen
		// until setSubjects is called again.
		setSubjects(subjects);
		this.overflowMenuItemClickListener = overflowMenuItemClickListener;
	}

	/**
	 * @param subjects
	 *            the subjects to set
	 */
	public void setSubjects(ArrayList<Subject> subjects) {
		// Create an empty ArrayList
		this.subjects = new ArrayList<Subject>();
		// A null argument leaves the adapter with an empty list, so getCount returns 0 instead of
		// failing.
		if (subjects != null) {
			this.subjects.addAll(subjects);
		}
		Log.d("SubjectListAdapter.setSubjects",
				String.format("Subjects set, dataset contains %s items.",
						this.subjects.size()));
	}

	@Override
	public int getCount() {
		return (subjects != null) ? subjects.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so row ids shift when the list is replaced.
		return position;
	}

	@Override
	public Subject getItem(int position) {
		return subjects.get(position);
	}

	/**
	 * @return the subjects
	 */
	public ArrayList<Subject> getSubjects() {
		// Returns the adapter's internal copy, so changes made through it alter what the adapter
		// shows.
		return subjects;
	}

	@Override
	protected View populateRow(Subject currentSubject) {
		// The row view comes from the base class; only the title text is filled in here.
		View convertView = super.populateRow(currentSubject);

		TextView itemName = (TextView) convertView
				.findViewById(R.id.subject_list_item_title_text_view);
		itemName.setText(currentSubject.getName());

		return convertView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_subject;
	}

	@Override
	protected boolean useOverflowMenu(Subject folder) {
		// Default subjects answer false, every other subject true.
		return !folder.isDefault();
	}

	@Override
	protected int getOverflowImageViewId() {
		return R.id.subject_list_item_overflow_image_view;
	}

	@Override
	protected void onOverflowMenuItemClick(Subject folder,
			int overflowMenuItemId, View listItemView) {
		// The listener receives the subject, the chosen menu item id and the row view.
		this.overflowMenuItemClickListener.onMenuItemClick(folder,
				overflowMenuItemId, listItemView);
	}
}
