package com.obdevan.android.library.fragments;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.ui.ActionBarDialogButton;

import java.util.List;

/**
 * This class extends base dialog fragment to add buttons to the header area.
 */
public abstract class BaseActionBarDialogFragment extends BaseDialogFragment
{
	/**
	 * Filled by setActionBarButtons just before the header is built; null or empty adds no
	 * buttons.
	 */
	protected List<ActionBarDialogButton> actionBarButtons;

	// -------------------------------------------------------------------------------------------
	// abstract methods that must be implemented by subclasses
	// -------------------------------------------------------------------------------------------

	/**
	 * Record the button details for the action bar
	 */
	protected abstract void setActionBarButtons();

	// ----------------------------------------------------------------------------
	// overridden from base class
	// ----------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		// Zero means no content layout resource; a subclass that keeps it will hit a failing
		// inflate in onCreateView.
		return 0;
	}

	@Override
	protected void afterHeaderSetup( LayoutInflater inflater, ViewGroup overallLayout )
	{
		// Runs on every view creation, so subclasses should assign the list here rather than
		// append to it, or buttons repeat.
		setActionBarButtons();

		// add the buttons
		if ( actionBarButtons != null && actionBarButtons.size() > 0 )
		{
			// render the buttons from the collection
			LinearLayout buttonLayout = ( LinearLayout ) overallLayout.findViewById( R.id.action_bar_dialog_button_layout );
			for ( ActionBarDialogButton button : actionBarButtons )
			{
				// Inflated with attachToRoot false so each button can be added to the button row,
				// not to the outer layout.
				ImageButton imageButton = ( ImageButton ) inflater.inflate( R.layout.action_bar_button, overallLayout, false );
				imageButton.setImageResource( button.getImageResourceId() );
				imageButton.setOnClickListener( button.getOnClickListener() );
				buttonLayout.addView( imageButton );
			}
		}

	}

	/**
	 * Hook for subclasses; the base class ignores the tag and flag.
	 */
	protected void toggleAddButtonVisibility(String buttonTag, boolean isVisible)
	{
		// does nothing by default
	}
}
