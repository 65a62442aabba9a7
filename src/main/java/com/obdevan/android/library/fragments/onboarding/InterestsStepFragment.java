/*
 * Onboarding step that lists interests taken from the parent activity and lets the user toggle
 * them by tapping, add custom ones through the inline new-option row, and delete user-created ones
 * by long press. After each change it writes "interestsOk" into the page data, true when at least
 * one interest is selected, and calls notifyPage so the Next button follows. beforeShow must run
 * after the views and page exist, because it binds the list and sets the first flag; the interests
 * list stays null until then. On Next, the selected names go to OnboardingService.updateInterests.
 */
package com.obdevan.android.library.fragments.onboarding;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.onboarding.adapters.InterestAdapter;
import com.obdevan.android.library.fragments.onboarding.adapters.OnboardingOptionAdapter;
import com.obdevan.android.library.model.onboarding.Interest;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.onboarding.Interests;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.onboarding.OnboardingService;

import java.util.ArrayList;

public class InterestsStepFragment extends BaseOnboardingStepFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	/**
	 * Given focus at the end of beforeShow so focus lands there rather than on an input field.
	 */
	private View focusAnchorView;

	// List
	private ArrayList<Interest> interests;
	/**
	 * Built in beforeShow over the same interests list, so adds and deletes need only
	 * notifyDataSetChanged.
	 */
	private OnboardingOptionAdapter interestAdapter;

	// Views
	private ViewGroup interestsLayout;
	private TextView interestsLabelTextView;
	private ListView interestListView;

	private ViewGroup newInterestLayout;
	private View newInterestView;
	private EditText newInterestEditText;
	private ImageView newInterestImageView;

	private View addInterestView;
	private TextView addInterestTextView;

	/**
	 * The popup menu has only this item, so its click handler does not check the id.
	 */
	private final int DELETE_OPTION_MENU_ITEM_ID = 1;

	//***********************************************************************************************
	// Lifecycle
	//***********************************************************************************************

	public static InterestsStepFragment create( String key )
	{
		// The key is read back in onActivityCreated to fetch this step's Page.
		Bundle args = new Bundle();
		args.putString( ARG_KEY, key );

		InterestsStepFragment fragment = new InterestsStepFragment();
		fragment.setArguments( args );

		return fragment;
	}

	/**
	 * A public no-argument constructor lets the framework re-create the fragment; arguments are
	 * supplied through create.
	 */
	public InterestsStepFragment()
	{
	}

	//***********************************************************************************************
	// Core
	//***********************************************************************************************

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = super.onCreateView( inflater, container, savedInstanceState );

		focusAnchorView = rootView.findViewById( R.id.onboarding_interests_fragment_focus_anchor_view );

		interestsLayout = (ViewGroup) rootView.findViewById( R.id.onboarding_interests_fragment_interests_layout );
		interestsLabelTextView = (TextView) rootView.findViewById( R.id.onboarding_interests_fragment_interests_label_text_view );
		interestListView = (ListView) rootView.findViewById( R.id.onboarding_interests_fragment_interest_list_view );
		interestListView.setOnItemClickListener( this );
		interestListView.setOnItemLongClickListener( this );

		newInterestLayout = (ViewGroup) rootView.findViewById( R.id.onboarding_interests_fragment_new_interest_layout );
		newInterestView = rootView.findViewById( R.id.onboarding_option_new_interest_view );
		newInterestEditText = (EditText) newInterestView.findViewById( R.id.onboarding_option_new_list_item_edit_text );
		newInterestImageView = (ImageView) newInterestView.findViewById( R.id.onboarding_option_new_list_item_button );
		newInterestImageView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				// With an empty field the button acts as cancel and just closes the row.
				if ( TextUtils.isEmpty( newInterestEditText.getText().toString() ) )
				{
					hideNewOptionView( newInterestLayout, newInterestView, newInterestEditText );
				}
				else
				{
					// Add new interest
					String newInterest = newInterestEditText.getText().toString();

					// Check for empty or duplicate
					if ( !TextUtils.isEmpty( newInterest ) && !doesInterestExist( newInterest ) )
					{
						// Hide new interest view
						hideNewOptionView( newInterestLayout, newInterestView, newInterestEditText );
						// New interests are created selected and marked as user-created, which
						// makes them deletable by long press; the page flag is updated here.
						interests.add( new Interest( newInterest, true, true ) );
						// The list height is recomputed after the add, then the flag is
						// recalculated; a duplicate name, compared case-insensitively, skips this
						// branch and leaves the row open with its text.
						refreshInterestListView();
						validateInterestsAndNotify();
					}

				}
			}
		} );

		addInterestView = rootView.findViewById( R.id.onboarding_interests_fragment_add_interest_view );
		addInterestView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				showNewOptionView( newInterestLayout, newInterestView, newInterestEditText, newInterestImageView );
			}
		} );
		addInterestTextView = (TextView) addInterestView.findViewById( R.id.onboarding_add_option_text_view );

		return rootView;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_onboarding_interests;
	}

	@Override
	public boolean isPageValid()
	{
		// True when the page model reports completed, which gates the Next button's call to
		// callUpdate.
		return mPage.isCompleted();
	}

	@Override
	public void callUpdate()
	{
		// The request carries only the selected interest names; see buildUpdateRequest.
		UpdateOnboardingRequest request = buildUpdateRequest();
		OnboardingService.updateInterests( getParentActivity(), request, getParentActivity() );
	}

	@Override
	public void beforeShow()
	{
		super.beforeShow();

		// Interests data comes from the parent activity; null, or shouldShow false, hides the
		// whole section and leaves interests unset.
		Interests interestsData = getParentActivity().getInterests();

		if ( interestsData != null && interestsData.shouldShow() )
		{
			interestsLayout.setVisibility( View.VISIBLE );

			interestsLabelTextView.setText( interestsData.getLabel() );
			// The fragment keeps the list returned by getList, and all later adds, deletes and
			// selection toggles act on it.
			interests = interestsData.getList();
			interestAdapter = new InterestAdapter( getParentActivity(), interests );
			interestListView.setAdapter( interestAdapter );

			// Sizing waits for the first layout pass so the list width is known; the listener
			// removes itself so it runs once, using the API 16 method name where it is available.
			final ViewTreeObserver listViewTreeObserver = interestListView.getViewTreeObserver();
			listViewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
					{
						listViewTreeObserver.removeOnGlobalLayoutListener( this );
					}
					else
					{
						listViewTreeObserver.removeGlobalOnLayoutListener( this );
					}
					UIUtils.setListViewHeightBasedOnChildren( interestListView, interestListView.getWidth() );
				}
			} );

			// Sets the flag from the loaded selections: the first selected item sets true and
			// stops, and reaching the last item unselected sets false. For [A off, B on] it stops
			// at B with true; for [A off, B off] it writes false at B; an empty list writes
			// nothing.
			for ( Interest interest : interests )
			{
				if ( interest.isSelected() )
				{
					mPage.getData().putBoolean( "interestsOk", true );
					notifyPage();
					break;
				}
				else if ( interests.indexOf( interest ) == interests.size() - 1 )
				{
					mPage.getData().putBoolean( "interestsOk", false );
					notifyPage();
				}
			}

			addInterestTextView.setText( interestsData.getAddLabel() );
		}
		else
		{
			interestsLayout.setVisibility( View.GONE );
		}
		// Focus moves to the anchor view whether or not the section is shown.
		focusAnchorView.requestFocus();
	}

	//***********************************************************************************************
	// AdapterView.OnItemClickListener and AdapterView.OnItemLongClickListener
	//***********************************************************************************************

	@Override
	public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
	{
		Interest interest = interests.get( position );
		interest.setSelected( !interest.isSelected() );
		interestAdapter.notifyDataSetChanged();

		// A newly selected item means at least one is selected, so the scan runs only on
		// deselection; for example, deselecting A while B stays selected still yields true.
		boolean interestsOk = interest.isSelected();
		if ( !interestsOk )
		{
			for ( Interest interestObject : interests )
			{
				if ( interestObject.isSelected() )
				{
					interestsOk = true;
					break;
				}
			}
		}
		mPage.getData().putBoolean( "interestsOk", interestsOk );
		notifyPage();
		// Tapping a row takes focus away from the new-interest field.
		newInterestEditText.clearFocus();
	}

	@Override
	public boolean onItemLongClick( AdapterView<?> adapterView, View view, final int position, long id )
	{
		// Only user-created interests, such as those added through the new-interest row, get a
		// delete menu; the others fall through and return false.
		boolean canDelete = interests.get( position ).isCreatedByUser();

		if ( canDelete )
		{
			View nameTextView = view.findViewById( R.id.onboarding_option_list_item_text_view );
			// The menu is anchored on the row's name text.
			PopupMenu menu = new PopupMenu( getContext(), nameTextView );
			menu.getMenu().add( 0, DELETE_OPTION_MENU_ITEM_ID, 0, R.string.onboarding_delete_option_menu_item );
			menu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick( MenuItem item )
				{
					// Uses the position captured at long press; selection is read before removal
					// because deleting a selected item may clear the flag, while deleting an
					// unselected one cannot change it.
					boolean wasSelected = interests.get( position ).isSelected();
					interests.remove( position );
					refreshInterestListView();

					if ( wasSelected )
					{
						validateInterestsAndNotify();
					}

					return true;
				}
			} );
			menu.show();

			return true;
		}

		// The long click is consumed only when the menu is shown.
		return false;
	}

	@Override
	protected boolean areAddViewsOpen()
	{
		return isAddViewOpen( newInterestView );
	}

	@Override
	protected boolean isAddViewOpen( View newOptionView )
	{
		// Ignores its argument and checks the single new-interest row; because the row turns
		// INVISIBLE only when its fade ends, it still counts as open during the hide animation.
		return newInterestView.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void hideAddViews()
	{
		if ( isAddViewOpen( newInterestView ) )
		{
			hideNewOptionView( newInterestLayout, newInterestView, newInterestEditText );
		}
	}

	//***********************************************************************************************
	// Helper Methods
	//***********************************************************************************************

	private boolean doesInterestExist( String name )
	{
		// Case-insensitive match on name, so "Music" matches "music" and custom interests cannot
		// repeat an existing one in any casing.
		boolean exists = false;
		for ( Interest interest : interests )
		{
			if ( interest.getName().equalsIgnoreCase( name ) )
			{
				exists = true;
				break;
			}
		}
		return exists;
	}

	private void refreshInterestListView()
	{
		// Refreshes the adapter, then recomputes the list height with UIUtils because the row
		// count changed.
		interestAdapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren( interestListView, interestListView.getWidth() );
	}

	private void validateInterestsAndNotify()
	{
		// Full scan: true if any interest is selected, false when none is selected or the list is
		// empty.
		boolean interestsOk = false;

		for ( Interest interest : interests )
		{
			if ( interest.isSelected() )
			{
				interestsOk = true;
				break;
			}
		}

		mPage.getData().putBoolean( "interestsOk", interestsOk );
		notifyPage();
	}

	private UpdateOnboardingRequest buildUpdateRequest()
	{
		// Stays null when interests was never loaded or is empty; otherwise it holds the selected
		// names, possibly none. For [A on, B off, C on] it becomes [A, C].
		ArrayList<String> interestStrings = null;

		if ( interests != null && interests.size() > 0 )
		{
			interestStrings = new ArrayList<String>();
			for ( Interest interest : interests )
			{
				if ( interest.isSelected() )
				{
					interestStrings.add( interest.getName() );
				}
			}
		}

		return UpdateOnboardingRequest.buildInterestsRequest( interestStrings );
	}

}
