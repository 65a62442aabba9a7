package com.obdevan.android.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.BaseApplication;

/**
 * Standard fragment wrapper with utility methods.
 */
public abstract class BaseFragment extends Fragment
{
	// overridden activity instance - may be null if fragment is detached
	private Activity activity;

	// -------------------------------------------------------------------------------------------
	// abstract methods that must be implemented by subclasses
	// -------------------------------------------------------------------------------------------

	/**
	 * Get the layout resource ID to be used for the fragment that extends this class.
	 *
	 * @return the layout resource ID
	 */
	protected abstract int getLayoutResourceId();

	/**
	 * Get the parent activity as the base class type to provide access to common properties and methods.
	 *
	 * @return the parent activity
	 */
	public abstract BaseActivity getParentActivity();

	// ----------------------------------------------------------------------------
	// Activity overrides
	// ----------------------------------------------------------------------------

	@Override
	public void onAttach( Activity activity )
	{
		// call superclass
		super.onAttach( activity );

		// keep hold of the activity instance
		this.activity = activity;
	}

	// The served support Fragment (r7) lacks these: the activity is the context, and a nested
	// fragment lives in the activity's fragment manager with the fragment that added it as target.

	public Context getContext()
	{
		return getActivity();
	}

	public FragmentManager getChildFragmentManager()
	{
		return getFragmentManager();
	}

	public Fragment getParentFragment()
	{
		return getTargetFragment();
	}

	// ----------------------------------------------------------------------------------------------------
	//	methods that may be overridden by subclasses
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Override to return the resource, or 0 for no title.
	 *
	 * @return title resource id or 0
	 */
	protected int getTitleResourceId()
	{
		// Zero means no resource; callers then fall back to getTitle.
		return 0;
	}

	/**
	 * Override to return the title as a string.
	 *
	 * @return the title
	 */
	protected String getTitle()
	{
		// Empty rather than null so callers can set the title text without a null check.
		return "";
	}

	// -------------------------------------------------------------------------------------------
	// public methods
	// -------------------------------------------------------------------------------------------

	/**
	 * Show a sub dialog fragment.
	 *
	 * @param dialogFragment the sub dialog fragment
	 */
	protected void showDialogFragment( BaseDialogFragment dialogFragment )
	{
		// set target fragment to receive result from sub dialog fragment
		dialogFragment.setTargetFragment( BaseFragment.this, 1 );

		// show the sub dialog fragment
		dialogFragment.show( getActivity().getSupportFragmentManager(), dialogFragment.getClass().getSimpleName() );
	}

	/**
	 * Utility method to handle Google Analytics screen tracking.
	 *
	 * @param screenLabel the screen label
	 */
	protected void trackScreen( String screenLabel )
	{
		// Skips tracking when the fragment was never attached, since getMyApplication needs the
		// activity.
		if ( activity != null )
			getMyApplication().trackGAScreen( screenLabel );
	}

	/**
	 * Utility method to handle Google Analytics activity tracking.
	 *
	 * @param category the category
	 * @param action the action
	 * @param label the label
	 */
	protected void trackEvent( String category, String action, String label )
	{
		// Same attach guard as trackScreen.
		if ( activity != null )
			getMyApplication().trackGAEvent( category, action, label );
	}

	private BaseApplication getMyApplication()
	{
		// The application class must extend BaseApplication or this cast throws.
		return ( BaseApplication ) activity.getApplication();
	}
}
