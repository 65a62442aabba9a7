/*
 * Shows a list of note pages in a RecyclerView and reports the tapped row back to the hosting
 * activity. The pages travel through the fragment arguments: newInstance stores them and onCreate
 * reads them back. onCreateView sets up the list view with a linear layout manager.
 * onActivityCreated then attaches the adapter, which needs both the pages and the RecyclerView to
 * exist. A tap sets the row position as the activity's result and then goes back.
 */
package com.valrevex.android.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.model.NotePage;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class NoteIndexFragment extends BaseFragment implements NoteIndexRecyclableAdapter.NoteIndexItemClickListener {
	
	/**
	 * The activity reads its intent with the same key, so both sides use "PAGES".
	 */
	public static final String NOTE_PAGES_ARG = "PAGES";

	private RecyclerView mRecyclerView;
	private NoteIndexRecyclableAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	
	private ArrayList<NotePage> notePages;

	public static NoteIndexFragment newInstance(ArrayList<NotePage> notePages) {
		NoteIndexFragment f = new NoteIndexFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(NOTE_PAGES_ARG, notePages);
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getLayoutResourceId() {

		return R.layout.fragment_note_index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notePages = getArguments().getParcelableArrayList(NOTE_PAGES_ARG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutResourceId(), container, false);
		
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.alert_list_recycler_view);
	    mRecyclerView.setHasFixedSize(false);
	    mLayoutManager = new LinearLayoutManager(getActivity());
	    mRecyclerView.setLayoutManager(mLayoutManager);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment passes itself as the click listener, and setHasStableIds works with the
		// adapter's getItemId, which returns each page's own id.
		mAdapter = new NoteIndexRecyclableAdapter(getContext(), notePages, this);
		mAdapter.setHasStableIds(true);
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public BaseActivity getParentActivity() {
		return (BaseActivity) getActivity();
	}

	@Override
    public void onNoteIndexItemClick(int position) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("SELECTED_INDEX", position);
		// The result is set before onBackPressed so that it is in place when the activity closes:
		// RESULT_OK, with the tapped position under SELECTED_INDEX.
		getParentActivity().setResult(Activity.RESULT_OK,returnIntent);
		getParentActivity().onBackPressed();
    }
}
