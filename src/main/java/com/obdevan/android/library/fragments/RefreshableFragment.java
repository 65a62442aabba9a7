package com.obdevan.android.library.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevan.android.library.R;

/**
 * Fragment whose layout holds a SwipeRefreshLayout (the id from getSwipeRefreshLayoutId); a pull
 * calls onRefreshRequested, and cancelLoadingIndicators stops the refresh spinner.
 */
public abstract class RefreshableFragment extends BaseFragment implements IHasLoadingIndicators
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
