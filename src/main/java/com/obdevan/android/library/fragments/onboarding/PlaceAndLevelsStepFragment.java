package com.obdevan.android.library.fragments.onboarding;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.obdevan.android.library.fragments.onboarding.adapters.LevelAdapter;
import com.obdevan.android.library.fragments.onboarding.adapters.OnboardingOptionAdapter;
import com.obdevan.android.library.model.onboarding.Level;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.onboarding.Levels;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.onboarding.OnboardingService;

import java.util.ArrayList;

/*
 * Presents the place and levels step of the onboarding process
 */
@SuppressWarnings("deprecation")
public class PlaceAndLevelsStepFragment extends BaseOnboardingStepFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private final int DELETE_OPTION_MENU_ITEM_ID = 1; // The ID of the delete level menu item that appears when a new level is long clicked

	private View focusAnchorView; // This is used to avoid the first ListView list item being selected by default

	private ViewGroup levelsLayout;
	private TextView levelsLabelTextView;
	private ListView levelListView;
	private OnboardingOptionAdapter levelAdapter;

	private ViewGroup newLevelLayout;
	private View newLevelView;
	private EditText newLevelEditText;
	private ImageView newLevelImageView;
	private View addLevelView;
	private TextView addLevelTextView;

	private ArrayList<Level> levels;

	public static PlaceAndLevelsStepFragment create(String key)
	{
		Bundle b = new Bundle();
		b.putString("key", key);

		PlaceAndLevelsStepFragment f = new PlaceAndLevelsStepFragment();
		f.setArguments(b);

		return f;
	}

	@Deprecated
	public static PlaceAndLevelsStepFragment newInstance()
	{
		return new PlaceAndLevelsStepFragment();
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_onboarding_place_and_levels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		focusAnchorView = view.findViewById(R.id.onboarding_place_and_levels_fragment_focus_anchor_view);

		levelsLayout = (ViewGroup) view.findViewById(R.id.onboarding_place_and_levels_fragment_levels_layout);
		levelsLabelTextView = (TextView) view.findViewById(R.id.onboarding_place_and_levels_fragment_levels_label_text_view);
		levelListView = (ListView) view.findViewById(R.id.onboarding_place_and_levels_fragment_level_list_view);
		levelListView.setOnItemClickListener(this);
		levelListView.setOnItemLongClickListener(this);

		newLevelLayout = (ViewGroup) view.findViewById(R.id.onboarding_place_and_levels_fragment_new_level_layout);
		newLevelView = view.findViewById(R.id.onboarding_option_new_level_view);
		// The edit text and button are looked up inside newLevelView so they bind to that view's
		// own children, not another match elsewhere in the layout
		newLevelEditText = (EditText) newLevelView.findViewById(R.id.onboarding_option_new_list_item_edit_text);
		newLevelImageView = (ImageView) newLevelView.findViewById(R.id.onboarding_option_new_list_item_button);
		newLevelImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Check to see if the user didn't enter anything
				if(TextUtils.isEmpty(newLevelEditText.getText().toString()))
				{
					// Clicking the cross with nothing entered just closes the new level view
					hideNewOptionView(newLevelLayout, newLevelView, newLevelEditText);
				}
				else
				{
					// A name that passes the empty check cannot be empty here, so only the
					// duplicate test can stop the add
					String name = newLevelEditText.getText().toString();

					// Check if the level already exists and do nothing if it does
					if(!TextUtils.isEmpty(name) && !doesLevelExist(name))
					{
						// Close the new level view
						hideNewOptionView(newLevelLayout, newLevelView, newLevelEditText);

						// Add the level to the list
						levels.add(new Level(name, true, true));
						// Refreshing also resizes the list height, so the new row is shown rather
						// than clipped
						refreshLevelListView();

						// Mark the step as valid
						mPage.getData().putBoolean("levelsOk", true);
						// A level created by the user is added already selected, which is why the
						// step can be marked valid here without rescanning the list
						notifyPage();
					}
				}
			}
		});

		addLevelView = view.findViewById(R.id.onboarding_place_and_levels_fragment_add_level_view);
		addLevelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNewOptionView(newLevelLayout, newLevelView, newLevelEditText, newLevelImageView);
			}
		});

		addLevelTextView = (TextView) addLevelView.findViewById(R.id.onboarding_add_option_text_view);

		return view;
	}

	@Override
	public boolean isPageValid()
	{
		// Check to see if the user has selected at least one level
		return mPage.isCompleted();
	}

	@Override
	public void callUpdate()
	{
		// Update the onboarding step
		UpdateOnboardingRequest request = buildUpdateRequest();
		OnboardingService.updatePlaceAndLevels(getParentActivity(), request, getParentActivity());
	}

	@Override
	public void beforeShow()
	{
		// levels stays null until setUpLevelsLayout runs with a shown levels block, so the null
		// test below must come before isLevelSelected, which would fail on a null list
		super.beforeShow();

		// Retrieve the available levels for the new user
		Levels fetchedLevels = getParentActivity().getLevels();

		// Check to see if the levels have not been initialised or none has been selected
		if(levels == null || !isLevelSelected())
		{
			// Flag the page as incomplete
			mPage.getData().putBoolean("levelsOk", false);
		}

		// When no levels were fetched the section is hidden but levelsOk is left as set above, so
		// the step stays incomplete
		if(fetchedLevels != null)
		{
			// Set up the UI for adding the levels the user belongs to
			setUpLevelsLayout(fetchedLevels);

			// Notify the page that we have updated the levels view
			notifyPage();
		}
		else
		{
			levelsLayout.setVisibility(View.GONE);
		}

		// Taking focus here keeps the first list row from being selected or focused when the step
		// appears
		focusAnchorView.requestFocus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Select/deselect the appropriate level
		Level selectedLevel = levels.get(position);
		selectedLevel.setSelected(!selectedLevel.isSelected());
		levelAdapter.notifyDataSetChanged();

		// Turning a level on is enough to make the step valid; turning one off needs the scan
		// below to see whether any other level is still selected
		boolean markAsValid = selectedLevel.isSelected();

		if(!markAsValid)
		{
			// Check to see if we still have other levels selected
			for(Level level : levels)
			{
				if(level.isSelected())
				{
					markAsValid = true;
					break;
				}
			}
		}

		mPage.getData().putBoolean("levelsOk", markAsValid);
		notifyPage();

		// Clear the new level edit text in case it was in focus
		newLevelEditText.clearFocus();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// The long click is consumed only when the menu is shown
		Level selectedLevel = levels.get(position);

		// Only levels the user added can be deleted; fetched levels never show the menu
		if(selectedLevel.isCreatedByUser())
		{
			// Display an option to delete the level
			View selectedItemTextView = view.findViewById(R.id.onboarding_option_list_item_text_view);
			PopupMenu optionsMenu = new PopupMenu(getContext(), selectedItemTextView);
			optionsMenu.getMenu().add(Menu.NONE, DELETE_OPTION_MENU_ITEM_ID, Menu.NONE, R.string.onboarding_delete_option_menu_item);
			optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// Take note of whether the removed level was selected
					boolean markNotOk = levels.get(position).isSelected();

					// Remove the level
					levels.remove(position);
					refreshLevelListView();

					// If the removed level was selected, we need to re-evaluate the selected levels
					if(markNotOk)
					{
						// Removing an unselected level cannot change validity, so only a selected
						// one triggers a rescan
						validateLevelsAndNotify();
					}

					return true;
				}
			});
			optionsMenu.show();

			return true;
		}

		// Returning false means the long click is not consumed, so the list may also handle it as
		// a normal click
		return false;
	}

	@Override
	protected boolean areAddViewsOpen()
	{
		return isAddViewOpen(newLevelView);
	}

	@Override
	protected boolean isAddViewOpen(View newOptionView)
	{
		return newOptionView.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void hideAddViews()
	{
		if(isAddViewOpen(newLevelView))
		{
			hideNewOptionView(newLevelLayout, newLevelView, newLevelEditText);
		}
	}

	/*
	 * Sets up the levels layout using the supplied levels data
	 */
	private void setUpLevelsLayout(Levels levelsData)
	{
		if(levelsData.shouldShow())
		{
			levelsLayout.setVisibility(View.VISIBLE);
			levelsLabelTextView.setText(levelsData.getLabel());

			// Set up the level list
			levels = levelsData.getList();
			levelAdapter = new LevelAdapter(getParentActivity(), levels);
			levelListView.setAdapter(levelAdapter);

			// Set the list height based on the full height of its elements
			final ViewTreeObserver listViewTreeObserver = levelListView.getViewTreeObserver();
			// The list width is known only after layout, so the height is set in a one time global
			// layout callback
			listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Clean up the listener
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						// The listener removes itself first so the height is set once, not on
						// every layout pass; the older method name is needed before Jelly Bean
						listViewTreeObserver.removeOnGlobalLayoutListener(this);
					}
					else
					{
						listViewTreeObserver.removeGlobalOnLayoutListener(this);
					}

					UIUtils.setListViewHeightBasedOnChildren(levelListView, levelListView.getWidth());
				}
			});

			// Check to see if a level has been pre-selected
			for(Level level : levels)
			{
				if(level.isSelected())
				{
					// Mark the step as valid since a level is already selected
					mPage.getData().putBoolean("levelsOk", true);
					// One selected level is enough, so the scan stops at the first
					break;
				}
			}

			// Set the add level label
			addLevelTextView.setText(levelsData.getAddLabel());
		}
		else
		{
			// Hide the levels
			levelsLayout.setVisibility(View.GONE);
			// A step with no levels to show is always treated as valid
			mPage.getData().putBoolean("levelsOk", true);
		}
	}

	/*
	 * Returns true if one of the existing levels is named after the supplied parameter.
	 */
	private boolean doesLevelExist(String name)
	{
		boolean levelExists = false;

		for(Level level : levels)
		{
			if(level.getName().equalsIgnoreCase(name))
			{
				levelExists = true;
				break;
			}
		}

		return levelExists;
	}

	/*
	 * Refreshes the level list view
	 */
	private void refreshLevelListView()
	{
		levelAdapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren(levelListView, levelListView.getWidth());
	}

	/*
	 * Checks through the list of levels to see if any are selected and notifies the page accordingly
	 */
	private void validateLevelsAndNotify()
	{
		// Check to see if we still have other levels selected
		boolean markAsValid = false;

		for(Level level : levels)
		{
			if(level.isSelected())
			{
				markAsValid = true;
				break;
			}
		}

		mPage.getData().putBoolean("levelsOk", markAsValid);
		notifyPage();
	}

	/*
	 * Builds an update request using the currently selected levels
	 */
	private UpdateOnboardingRequest buildUpdateRequest()
	{
		// Build list of selected levels
		ArrayList<String> selectedLevelNames = null;

		// With no levels, or an empty list, the request gets a null list rather than an empty one;
		// with levels but none selected it gets an empty list
		if(levels != null && levels.size() > 0)
		{
			selectedLevelNames = new ArrayList<>();

			for(Level level : levels)
			{
				if(level.isSelected())
				{
					selectedLevelNames.add(level.getName());
				}
			}
		}

		// Build the placeAndLevels request
		return UpdateOnboardingRequest.buildStep2Request(selectedLevelNames);
	}

	/*
	 * Returns true if at least one of the levels is selected
	 */
	private boolean isLevelSelected()
	{
		// Callers must make sure levels is not null before calling this
		for(Level level : levels)
		{
			if(level.isSelected())
			{
				return true;
			}
		}

		return false;
	}
}
