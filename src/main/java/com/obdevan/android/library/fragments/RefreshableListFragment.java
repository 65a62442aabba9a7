package com.obdevan.android.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevan.android.library.R;

/**
 * List fragment whose layout (with its @android:id/list) holds a SwipeRefreshLayout, the id from
 * getSwipeRefreshLayoutId; a pull calls onRefreshRequested, and cancelLoadingIndicators stops the
 * refresh spinner.
 */
public abstract class RefreshableListFragment extends BaseListFragment implements IHasLoadingIndicators
{
	private SwipeRefreshLayout swipeRefreshLayout;

	protected abstract int getSwipeRefreshLayoutId();

	public abstract void onRefreshRequested();

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( getLayoutResourceId(), container, false );

		swipeRefreshLayout = ( SwipeRefreshLayout ) rootView.findViewById( getSwipeRefreshLayoutId() );
		if ( swipeRefreshLayout != null )
		{
			swipeRefreshLayout.setColorSchemeResources( R.color.app_primary, R.color.grey_default );
			swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					onRefreshRequested();
				}
			} );
		}

		return rootView;
	}

	/**
	 * The hosting activity; the served support Fragment (r7) has no getContext of its own.
	 */
	public Context getContext()
	{
		return getActivity();
	}

	/**
	 * The fragment that added this one (its target fragment); the served support Fragment (r7)
	 * has no nested fragments.
	 */
	public Fragment getParentFragment()
	{
		return getTargetFragment();
	}

	public SwipeRefreshLayout getSwipeRefreshLayout()
	{
		return swipeRefreshLayout;
	}

	@Override
	public void cancelLoadingIndicators()
	{
		if ( swipeRefreshLayout != null )
			swipeRefreshLayout.setRefreshing( false );
	}
}
