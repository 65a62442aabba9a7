package com.obdevan.android.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseApplication;

/**
 * All fragments that are rendered as dialogs need to utilise this base class.
 */
public abstract class BaseDialogFragment extends DialogFragment
{
	// overridden Activity instance - may be null if fragment is detached
	private Activity activity;
	// header title TextView
	private TextView titleTextView;

	// -------------------------------------------------------------------------------------------
	// abstract methods that must be implemented by subclasses
	// -------------------------------------------------------------------------------------------

	/**
	 * Get the layout resource ID to be used for the dialog that extends this class.
	 *
	 * @return the layout resource ID
	 */
	protected abstract int getLayoutResourceId();

	// ----------------------------------------------------------------------------
	// Activity overrides
	// ----------------------------------------------------------------------------

	@Override
	public void onAttach( Activity activity )
	{
		// call superclass
		super.onAttach( activity );

		this.activity = activity;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The feature request must happen before the dialog window shows its content, so it comes
		// first in view creation.
		getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );

		// the parent layout of all dialogs
		LinearLayout overallLayout = ( LinearLayout ) inflater.inflate( R.layout.action_bar_dialog_header, container, false );

		// set up the dialog title
		titleTextView = ( TextView ) overallLayout.findViewById( R.id.action_bar_dialog_header_title_text_view );

		// set the dialog title text
		int titleResourceId = getTitleResourceId();
		// A resource id wins over a string title; with neither, the text is cleared to an empty
		// string.
		if ( titleResourceId != 0 )
			// a resource id was returned
			titleTextView.setText( getTitleResourceId() );
		else if ( !TextUtils.isEmpty( getTitle() ) )
			// a string was returned
			titleTextView.setText( getTitle() );
		else
			// nothing was returned
			titleTextView.setText( "" );

		// custom setup of the header before the main layout is added
		afterHeaderSetup( inflater, overallLayout );

		// inflate the layout itself
		View thisDialogLayout = inflater.inflate( getLayoutResourceId(), container, false );
		// The subclass layout goes under the header, after afterHeaderSetup has run, so header
		// buttons exist first.
		overallLayout.addView( thisDialogLayout );

		return overallLayout;
	}

	// ----------------------------------------------------------------------------
	// methods that may be overridden by subclasses
	// ----------------------------------------------------------------------------

	/**
	 * Any custom setup of the header after standard creation and before main layout added.
	 *
	 * @param inflater the LayoutInflater
	 * @param overallLayout the container layout
	 */
	protected void afterHeaderSetup( LayoutInflater inflater, ViewGroup overallLayout )
	{
		// do nothing in the superclass. Override if things need to happen here.
	}

	/**
	 * Override to return the resource, or 0 for no title.
	 *
	 * @return title resource id or 0
	 */
	protected int getTitleResourceId()
	{
		return 0;
	}

	/**
	 * Override to return the title as a string.
	 *
	 * @return the title
	 */
	protected String getTitle()
	{
		return null;
	}

	// -------------------------------------------------------------------------------------------
	// public methods
	// -------------------------------------------------------------------------------------------

	/**
	 * Set the title resource.
	 *
	 * @param titleResourceId the title resource id
	 */
	protected void setTitle( int titleResourceId )
	{
		// Only valid after onCreateView has set titleTextView; called earlier it throws a
		// NullPointerException.
		titleTextView.setText( titleResourceId );
	}

	/**
	 * Set the title text.
	 *
	 * @param title the title
	 */
	protected void setTitle( String title )
	{
		titleTextView.setText( title );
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
