package com.obdevan.android.library.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.BaseApplication;

/**
 * Standard list wrapper with utility methods.
 */
public abstract class BaseListFragment extends ListFragment
{
	// overridden activity instance - may be null if fragment is detached
	private Activity activity;
	// this fragment
	private ListFragment fragment = this;

	// ----------------------------------------------------------------------------
	// Activity overrides
	// ----------------------------------------------------------------------------

	@Override
	public void onAttach( Activity activity )
	{
		// call superclass
		super.onAttach( activity );

		// Kept for tracking and getParentActivity; stays null until attached.
		this.activity = activity;
	}

	// ----------------------------------------------------------------------------
	//	methods that may be overridden by subclasses
	// ----------------------------------------------------------------------------

	/**
	 * Placeholder factory method; the base class creates no instance.
	 *
	 * @param sectionNumber section number
	 * @return always null
	 */
	public static Fragment newInstance( int sectionNumber )
	{
		// Static, so subclasses hide rather than override it; calling it through this class yields
		// null.
		return null;
	}

	// ----------------------------------------------------------------------------
	// abstract methods that must be implemented by subclasses
	// ----------------------------------------------------------------------------

	/**
	 * Get the layout resource ID to be used for the fragment that extends this class.
	 *
	 * @return the layout resource ID
	 */
	protected abstract int getLayoutResourceId();

	/**
	 * Override to return the resource, or 0 for no title.
	 *
	 * @return title resource id or 0
	 */
	public int getTitleResourceId()
	{
		// Zero means no resource; public, unlike the other title accessors.
		return 0;
	}

	/**
	 * Override to return the title as a string.
	 *
	 * @return the title
	 */
	protected String getTitle()
	{
		// Empty rather than null so callers can use it without a null check.
		return "";
	}

	// -------------------------------------------------------------------------------------------
	// public methods
	// -------------------------------------------------------------------------------------------

	/**
	 * Get the parent Activity.
	 *
	 * @return the parent Activity
	 */
	public BaseActivity getParentActivity()
	{
		// get the parent activity as the base to avoid typing
		return ( BaseActivity ) activity;
	}

	/**
	 * Show a sub dialog fragment.
	 *
	 * @param dialogFragment the sub dialog fragment
	 */
	protected void showDialogFragment( BaseDialogFragment dialogFragment )
	{
		// set target fragment to receive result from sub dialog fragment
		dialogFragment.setTargetFragment( fragment, 1 );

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
