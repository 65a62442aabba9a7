package com.valrevex.android.slides;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.model.SlideSet;

/**
 * Lists a slide set. Picking a slide returns its index as SELECTED_INDEX with RESULT_OK, then
 * leaves through the host's back handling.
 */
public class SlideIndexFragment extends BaseFragment implements SlideIndexRecyclableAdapter.SlideIndexItemClickListener
{
    /**
     * These keys also serve as intent extras in SlideIndexActivity.
     */
    public static final String SLIDES_ARG = "SLIDES";
    public static final String THEME_CSS = "CSS";

    private SlideSet slideSet;
    private String css;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SlideIndexRecyclableAdapter mAdapter;

    /**
     * Creates and returns new SlideIndexFragment instance.
     *
     * @return new SlideIndexFragment instance
     */
    public static SlideIndexFragment newInstance(SlideSet slideSet, String themesCss)
    {
        SlideIndexFragment fragment = new SlideIndexFragment();
        Bundle args = new Bundle();
        args.putString(THEME_CSS, themesCss);
        args.putParcelable(SLIDES_ARG, slideSet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void onSlideItemClicked(int index)
    {
        // Return selected position to Slide set activity
        Intent data = new Intent();
        data.putExtra("SELECTED_INDEX", index);
        // setResult has to run before onBackPressed closes the activity, or the caller gets no
        // index.
        getParentActivity().setResult(Activity.RESULT_OK, data);
        getParentActivity().onBackPressed();
    }

    /**
     * Same result as onSlideItemClicked. The list adapter passes null views and id -1; only
     * position is read.
     */
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Return selected position to Slide set activity
        Intent data = new Intent();
        data.putExtra("SELECTED_INDEX", position);
        getParentActivity().setResult(Activity.RESULT_OK, data);
        getParentActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the slideSet and css read here survive without
        // onCreate running again.
        setRetainInstance(true);
        slideSet = getArguments().getParcelable(SLIDES_ARG);
        css = getArguments().getString(THEME_CSS);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The note index layout must contain alert_list_recycler_view.
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);

        // find and cache RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.alert_list_recycler_view);
        // use this setting to improve performance if
        // changes in content do not change the layout size of the RecyclerView
        // better performance if RecyclerView is already a fixed size
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager(for now)
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Create adapter to manage view for each individual slide
        this.mAdapter = new SlideIndexRecyclableAdapter(getContext(), slideSet, css, this);
        // This must be set before setAdapter, because RecyclerView rejects the change once the
        // adapter has observers.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The host activity must extend BaseActivity, or the cast throws.
     */
    @Override
    public BaseActivity getParentActivity()
    {
        return (BaseActivity) getActivity();
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_note_index;
    }


}
