/*
 * Shows the user's created and pinned study aids in a list. It loads listings from the server,
 * lets subclasses merge in offline ones, and routes row taps and overflow-menu choices to play,
 * edit, copy, unpin or delete actions. Each server reply arrives as a Message on a Handler that
 * holds the fragment only weakly. Unless a reply is dropped, each handler finishes by calling
 * getOfflineStudyAids, so the subclass's offline loader runs after the online list is rebuilt.
 * Subclasses must call initHandlers and populateOverflowMenuItems before requests or list
 * building, since the handlers and menu lists are only created there. The list reloads on resume,
 * on pull-to-refresh and on a "refresh_list" broadcast received while resumed.
 */
package com.obdevan.android.library.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.resource.CreateEditMetaFragment;
import com.obdevan.android.library.interfaces.OnStudyAidListingSelectedListener;
import com.obdevan.android.library.interfaces.OnUpdatePostedListener;
import com.obdevan.android.library.interfaces.StudyAidOverflowMenuItemClickListener;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.StudyAidsResponse;
import com.obdevan.android.library.model.response.UpdateStudyAidMetadataResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.OverflowMenuItem;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.StudyAidCreationListAdapter;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.creation.storage.StorageManager;
import com.obdevan.android.library.utilities.creation.upload.SyncManager;
import com.obdevan.android.library.utilities.creation.upload.UploadManager;
import com.obdevan.android.library.utilities.play.PlayStudyAidService;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileUpdateListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUpdatePostedListener for the update counters, StudyAidOverflowMenuItemClickListener
 * for row menus and ProfileUpdateListener for the profile check behind the create button.
 */
public abstract class BaseCreationHomeFragment extends RefreshableListFragment implements
        OnUpdatePostedListener, StudyAidOverflowMenuItemClickListener, ProfileUpdateListener
{

	/**
	 * Ids shared by all three overflow menu lists; onMenuItemClick switches on them, so
	 * DELETE_OVERFLOW_ITEM_ID stands for both delete and unpin, and showDeleteStudyAidDialog tells
	 * the two apart.
	 */
	protected final int				PLAY_OVERFLOW_ITEM_ID			= 1;
	protected final int				EDIT_TITLE_OVERFLOW_ITEM_ID		= 2;
	protected final int				DELETE_OVERFLOW_ITEM_ID			= 3;

	/**
	 * Id of a study aid whose metadata was just updated, zero meaning none; the list reply handler
	 * scrolls to it and resets it to zero in its finally block.
	 */
	private int						updatedStudyAidId				= 0;

	protected ArrayList<OverflowMenuItem>			overflowMenuItemsForOwned;
	protected ArrayList<OverflowMenuItem>			overflowMenuItemsForPinned;
	protected ArrayList<OverflowMenuItem>			overflowMenuItemsForOffline;

	/**
	 * Listing list passed to the adapter; the list reply handler clears and refills it in place,
	 * online listings first, then pinned, and addOfflineStudyAidToList appends to it afterwards.
	 */
	protected ArrayList<StudyAidListing>	studyAidListings;

	protected OnStudyAidListingSelectedListener	onStudyAidListingSelectedListener;

	/**
	 * Created in initHandlers; delete and unpin requests are handed these handlers so their
	 * replies come back as Messages on them.
	 */
	protected Handler				updateStudyAidMetadataHandler;
	protected Handler				deleteStudyAidHandler;
	protected Handler				unpinStudyAidHandler;
	protected Handler netHandler;
	protected Handler diskHandler;

	protected BaseAdapter			adapter;

	/**
	 * Static, so every instance shares one value; it is reset from resources in onCreateView.
	 */
	protected static String			title;

	protected FloatingActionButton	createButton;

	protected ProgressBar			loadingWheel;

	protected TextView				emptyMessage;

	protected UploadManager			uploadManager;
	protected SyncManager syncManager;

	protected ListView				listView;

	/**
	 * Written by toggleEmptyMessage: true while the empty message is showing.
	 */
	protected boolean				isEmptyList;

	protected Handler				updateOnServerHandler;
	protected PlayStudyAidService	playStudyAidService;
	protected StorageManager storageManager;

	/**
	 * Blocks repeated create taps while a profile request is pending; it is released by
	 * onProfileUpdateFinished online, or at once on the offline paths.
	 */
	private boolean					createButtonClicked				= false;

	/**
	 * Both counters are only stored, by the OnUpdatePostedListener setters below.
	 */
	protected int					updateCounter;
	protected int					totalToUpdate;

	/**
	 * Blank spacer under the last row so it can scroll clear of the floating create button; null
	 * when no spacer is attached.
	 */
	protected View					footerView;

	/**
	 * Name of the item whose delete or unpin was confirmed, set before the request so
	 * DeleteStudyAidHandler can remove the local copy by name.
	 */
	protected String				deletedStudyAidName;

	/**
	 * Registered in onResume and unregistered in onPause, so the broadcast triggers a reload only
	 * while the fragment is resumed.
	 */
	BroadcastReceiver updateScreen = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			getStudyAids();
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Fails at attach time, with the activity named in the message, if the host cannot take
		// selection and copy requests.
		try
		{
			onStudyAidListingSelectedListener = (OnStudyAidListingSelectedListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
			        + " must implement OnStudyAidListingSelectedListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		StudyAidListing selectedItem = (StudyAidListing) l.getAdapter().getItem(position);
		// A null item is ignored.
		if(selectedItem != null)
		{
			// A listing whose upload is still running cannot be opened; the user gets an
			// explanatory dialog instead.
			if(!UploadManager.isStudyAidUploading(selectedItem.getId()))
			{
				// Skips the tap while the host is already loading a study aid, so a second tap
				// does not start another load.
				if(!getParentActivity().isLoadingStudyAid() && selectedItem != null)
				{
					// Owned listings are requested from the host by id and title.
					if(selectedItem.isOwnedByCurrentUser(getParentActivity()))
					{
						((OnStudyAidListingSelectedListener) getActivity()).requestStudyAid(
								selectedItem.getId(), selectedItem.getTitle());
					} else
					{
						// For another author's listing, copy-and-edit is offered only when the
						// device is online and the listing's permissions allow copying; otherwise
						// the host's loading flag is cleared and nothing opens.
						if(ApiClient.getInstance().doesDeviceHaveConnection(getActivity())
								&& selectedItem.getPermissions().isCopy())
						{
							showCopyAndEditDialog(selectedItem.getTitle(), selectedItem.getId());
						} else
						{
							getParentActivity().setLoadingStudyAid(false);
						}
					}
				}
			} else
			{
				DialogHelper.showDialog(getParentActivity(),
						R.string.study_aid_upload_in_progress_dialog_title,
						R.string.study_aid_upload_in_progress_dialog_message);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Cached here because the list view only exists once the view hierarchy has been built.
		listView = getListView();
	}

	@Override
	public void onMenuItemClick(StudyAidListing targetItem, int menuItemId)
	{
		// A menu click with no listing is logged as a non-fatal exception carrying the menu id.
		if(targetItem != null)
		{
			switch(menuItemId)
			{
				case PLAY_OVERFLOW_ITEM_ID:
					playStudyAidService.playResource(getActivity(), targetItem.getId());
					break;
				case EDIT_TITLE_OVERFLOW_ITEM_ID:
					showCreateEditMetaFragment(targetItem);
					break;
				case DELETE_OVERFLOW_ITEM_ID:
					showDeleteStudyAidDialog(targetItem);
					break;
			}
		} else
		{
			CrashlyticsHelper
					.logNonFatalException(
							getParentActivity(),
							new ObdeVanException(
									String.format(
											"BaseCreationHomeFragment.onMenuItemClick:Overflow menu item %s was clicked but no study aid listing was returned.",
											menuItemId)));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		title = getString(R.string.title_activity_home);

		((BaseHomeActivity) getActivity()).setmTitle(title);

		// The superclass inflates the layout from getLayoutResourceId and getSwipeRefreshLayoutId.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		emptyMessage = (TextView) rootView.findViewById(R.id.empty_message);

		createButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
		createButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The guard makes further taps no-ops until it is released.
				if(!createButtonClicked)
				{
					createButtonClicked = true;
					// Online, the quota check waits for a fresh profile: onProfileUpdateComplete
					// opens either the editor or the upgrade overlay, and the guard stays set
					// until onProfileUpdateFinished.
					if(ApiClient.getInstance().doesDeviceHaveConnection(getParentActivity()))
					{
						ProfileService.requestProfile(getParentActivity(),
								BaseCreationHomeFragment.this);
					}
					else if (Globals.profile == null)
					{
						// Offline with no cached profile, the quota cannot be checked, so the tap
						// only releases the guard.
						createButtonClicked = false;
					}
					else if (Globals.profile.nonPrivateResourceQuotaReached())
					{
						// Offline with a cached profile over quota, a plain dialog is shown
						// instead of the upgrade overlay used online.
						DialogHelper.showDialog(getParentActivity(),
								R.string.create_error_non_private_quota_reached_title,
								R.string.create_error_non_private_quota_reached_message);
						createButtonClicked = false;
					}
					else
					{
						// Offline and under quota, the editor opens for a new study aid straight
						// away.
						showCreateEditMetaFragment(null);
						createButtonClicked = false;
					}
				}
			}
		});

		loadingWheel = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		// Reset on each view creation so a guard left set by an earlier view cannot block the new
		// button.
		createButtonClicked = false;

		// Auto-starts creation only when the launching intent has the flag, no STUDY_AID_ID and no
		// quiz marker; the flag is then cleared on the intent so rebuilding the view does not
		// trigger it again.
		if (getActivity().getIntent().getBooleanExtra("launch create flag", false))
		{
			if (getActivity().getIntent().getIntExtra("STUDY_AID_ID", -1) == -1)
			{
				if (getActivity().getIntent().getBooleanExtra("INTENT_EXTRA_IS_QUIZ", false) == false)
				{
					createButton.performClick();
					getActivity().getIntent().putExtra("launch create flag", false);
				}
			}
		}
		return rootView;
	}

	public void showCreateEditMetaFragment(StudyAidListing targetItem)
	{

		// A null targetItem opens the editor for a new study aid; the current listings are passed
		// along as well.
		Fragment createEditMetaFragment = CreateEditMetaFragment.newInstance(targetItem,
				studyAidListings, false);

		String tag = CreateEditMetaFragment.class.getSimpleName();
		getParentActivity().switchContent(createEditMetaFragment, tag, false);
		// While this flag is set, toggleEmptyMessage does nothing; the options menu is then
		// rebuilt for the new screen.
		Globals.isLowerLevelFragment = true;
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onProfileUpdateComplete()
	{
		// Over the non-private quota, the upgrade overlay opens; otherwise the editor opens only
		// if the fragment still has its activities.
		if (Globals.profile.nonPrivateResourceQuotaReached())
		{
			handleQuotaReached();
		} else if (getParentActivity() != null && getActivity() != null){
			showCreateEditMetaFragment(null);
		}
	}

	@Override
	public void onProfileUpdateFinished()
	{
		// Releases the create-button guard once the profile request ends.
		createButtonClicked = false;
	}

	public void handleQuotaReached()
	{
		// The upgrade overlay learns its trigger from the enum name; the request code 1001 is
		// passed to showOverlayActivity.
		Intent upgradeActivityIntent = new Intent(getParentActivity(), UpgradeOverlayActivity.class);
		upgradeActivityIntent.putExtra("UPGRADE_TRIGGER",
				UpgradeTrigger.CREATE_STUDY_AID.name());
		getParentActivity().showOverlayActivity(upgradeActivityIntent, 1001);
	}

	@Override
	public BaseHomeActivity getParentActivity()
	{
		// Narrows the superclass result to BaseHomeActivity, which the create, loading and overlay
		// calls here need.
		return (BaseHomeActivity) super.getParentActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads first, then listens for refresh broadcasts until onPause.
		getStudyAids();
		getActivity().registerReceiver(updateScreen, new IntentFilter("refresh_list"));
	}

	@Override
	public void onPause()
	{
		// Unregisters before the superclass pause, pairing with the registration in onResume.
		getActivity().unregisterReceiver(updateScreen);
		super.onPause();
	}

	@Override
	public void setUpdateCounter(int counter)
	{
		updateCounter = counter;
	}

	@Override
	public void setTotalToUpdate(int totalToUpdate)
	{
		this.totalToUpdate = totalToUpdate;
	}

	@Override
	public void onRefreshRequested()
	{
		getStudyAids();
	}
	
	/**
	 * Uses the cached profile's name when a profile is loaded and falls back to the name in
	 * CredentialStore otherwise; the result is passed to the list adapter.
	 */
	public String getCurrentUserName()
	{
		String currentUserName;
		if (Globals.profile != null)
		{
			currentUserName = Globals.profile.getName();
		} else
		{
			currentUserName = CredentialStore.getUserName(getActivity());
		}
		return currentUserName;
	}

	/**
	 * Run by the reply handlers after the online list is rebuilt, so offline items can be merged
	 * into studyAidListings, for example through addOfflineStudyAidToList.
	 */
	protected abstract void getOfflineStudyAids();

	/**
	 * getStudyAids delegates here alone; offline items are added later, from the reply handlers.
	 */
	protected abstract void getOnlineStudyAids();

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_home;
	}

	@Override
	protected int getSwipeRefreshLayoutId()
	{
		return R.id.home_fragment_swipe_refresh_layout;
	}

	protected void initHandlers()
	{
		// Each handler keeps only a weak reference to this fragment.
		netHandler = new GetOnlineStudyAidsHandler(this);
		updateStudyAidMetadataHandler = new UpdateStudyAidMetadataHandler(this);
		deleteStudyAidHandler = new DeleteStudyAidHandler(this);
		unpinStudyAidHandler = new UnpinStudyAidHandler(this);
	}

	/**
	 * Owned items get play, edit details and delete; pinned items get play and unpin, where unpin
	 * reuses DELETE_OVERFLOW_ITEM_ID; offline items get delete only.
	 */
	protected void populateOverflowMenuItems()
	{
		overflowMenuItemsForOwned = new ArrayList<OverflowMenuItem>();
		overflowMenuItemsForOwned.add(new OverflowMenuItem(PLAY_OVERFLOW_ITEM_ID,
				R.string.study_aid_list_item_option_play));
		overflowMenuItemsForOwned.add(new OverflowMenuItem(EDIT_TITLE_OVERFLOW_ITEM_ID,
				R.string.study_aid_list_item_option_edit_details));
		overflowMenuItemsForOwned.add(new OverflowMenuItem(DELETE_OVERFLOW_ITEM_ID,
				R.string.study_aid_list_item_option_delete));

		overflowMenuItemsForPinned = new ArrayList<OverflowMenuItem>();
		overflowMenuItemsForPinned.add(new OverflowMenuItem(PLAY_OVERFLOW_ITEM_ID,
				R.string.study_aid_list_item_option_play));
		overflowMenuItemsForPinned.add(new OverflowMenuItem(DELETE_OVERFLOW_ITEM_ID,
				R.string.study_aid_list_item_option_unpin));

		overflowMenuItemsForOffline = new ArrayList<OverflowMenuItem>();
		overflowMenuItemsForOffline.add(new OverflowMenuItem(DELETE_OVERFLOW_ITEM_ID,
				R.string.study_aid_list_item_option_delete));

	}

	protected void getStudyAids()
	{
		getOnlineStudyAids();
	}

	protected void toggleEmptyMessage(boolean showIt)
	{
		// Does nothing while Globals.isLowerLevelFragment is set.
		if (!Globals.isLowerLevelFragment)
		{
			if (showIt)
			{
				if (!isDetached() && isAdded() && isInLayout() && isVisible())
				{

				}
				// The spacer is removed when the list is empty, so only the message shows.
				if (footerView != null)
				{
					listView.removeFooterView(footerView);
					footerView = null;
				}
				emptyMessage.setVisibility(View.VISIBLE);
				isEmptyList = true;

			} else
			{
				// addFooter does nothing if a footer is already attached, so calling it on every
				// non-empty load is harmless.
				addFooter();
				listView.setVisibility(View.VISIBLE);
				emptyMessage.setVisibility(View.GONE);
				isEmptyList = false;

			}
		}
	}

	protected void addFooter()
	{
		// Adds at most one footer; the count check keeps repeated calls from stacking spacers.
		if (listView.getFooterViewsCount() == 0)
		{
			footerView = new View(getActivity());
			// Height is the button height plus twice padding_medium_large; for example, a 56 px
			// button with 16 px padding gives 56 + 32 = 88 px. Before the button is laid out its
			// height reads 0, leaving only the padding.
			footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (createButton.getHeight() + (getActivity().getResources()
					.getDimension(R.dimen.padding_medium_large) * 2))));
			// Added as non-selectable with no data, so taps on the spacer do not count as item
			// clicks.
			listView.addFooterView(footerView, null, false);
		}
	}

	/**
	 * Receives the server's list of study aids and rebuilds the list from it.
	 */
	private static class GetOnlineStudyAidsHandler extends Handler
	{

		/**
		 * A weak reference lets a pending message arrive after the fragment is gone without
		 * keeping it alive.
		 */
		private WeakReference<BaseCreationHomeFragment>	fragment;

		public GetOnlineStudyAidsHandler(BaseCreationHomeFragment fragment)
		{
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			BaseAdapter myAdapter;
			ArrayList<StudyAidListing> studyAidListings;

			if(fragment.get() == null)
			{
				return;
			}

			try
			{
				// Responses that arrive after the parent activity is no longer active are dropped,
				// so no views or dialogs are touched. The fragment itself is held weakly, and a
				// response for a collected fragment is dropped before this point.
				if(!fragment.get().getParentActivity().isActive())
                {
                    return;
                }
				// The listings are emptied in place and the adapter notified before parsing, so
				// after a failed or unsuccessful reply the list stays empty until
				// getOfflineStudyAids refills it.
				fragment.get().cancelLoadingIndicators();
				if(fragment.get().studyAidListings == null)
				{
					fragment.get().studyAidListings = new ArrayList<StudyAidListing>();
				} else
				{
					fragment.get().studyAidListings.clear();
				}

				// Re-read from the ListView on each reply, so the field tracks whatever adapter
				// was last set.
				fragment.get().adapter = (BaseAdapter) fragment.get().getListAdapter();

				if(fragment.get().adapter != null)
				{
					fragment.get().adapter.notifyDataSetChanged();
				}
				Bundle outputData = msg.getData();
				if(outputData.containsKey("response"))
				{
					try
					{
						JSONObject rawServerResponse = new JSONObject(
								outputData.getString("response"));
						// A reply without success set to true changes nothing beyond the already
						// cleared list.
						if(rawServerResponse.optBoolean("success"))
						{
							StudyAidsResponse studyAidsResponse = new StudyAidsResponse(rawServerResponse);

							studyAidListings = fragment.get().studyAidListings;

							//adds only study aids that are online
							studyAidListings.addAll(studyAidsResponse.getStudyAidListings());
							//adds the pinned study aids
							studyAidListings.addAll(studyAidsResponse.getPinnedStudyAids());
							myAdapter = fragment.get().adapter;
							// An empty result shows the empty message and removes the spacer.
							if(studyAidListings.size() == 0)
							{
								fragment.get().toggleEmptyMessage(true);

							} else if(myAdapter == null)
							{
								// On the first non-empty load, builds the adapter over the shared
								// listings and the three menu sets; the footer is added before
								// setListAdapter, which older Android versions require for footer
								// views.
								myAdapter = new StudyAidCreationListAdapter(fragment.get().getParentActivity(),
										R.layout.list_item_resource_creation, studyAidListings,
										fragment.get().overflowMenuItemsForOwned,
										fragment.get().overflowMenuItemsForPinned,
										fragment.get().overflowMenuItemsForOffline,
										fragment.get(), fragment.get().getCurrentUserName());

								fragment.get().addFooter();

								fragment.get().setListAdapter(myAdapter);
								myAdapter.notifyDataSetChanged();

								fragment.get().toggleEmptyMessage(false);
							} else
							{
								((ResourceListAdapter) myAdapter).setStudyAidListings(studyAidListings);
								// Later loads reuse the adapter, pointing it at the refilled list.
								myAdapter.notifyDataSetChanged();
								fragment.get().toggleEmptyMessage(false);

								//put list into updated mode, this will scroll the user to the new deck
								if(fragment.get().updatedStudyAidId > 0)
								{
									// For example, with updatedStudyAidId 42 and refreshed ids 7,
									// 42, 13, the loop stops at index 1 and the list scrolls
									// there. An id not found leaves -1, so no scroll happens. This
									// runs only when an adapter already existed.
									int scrollToDeck = -1;
									for(int i = 0; i < studyAidListings.size(); i++)
									{
										if(studyAidListings.get(i).getId() == fragment.get().updatedStudyAidId)
										{
											scrollToDeck = i;
											break;
										}
									}
									if(scrollToDeck >= 0)
									{
										fragment.get().scrollToPosition(scrollToDeck);
									}
								}
							}
						}
					} catch(JSONException jsoe)
					{
						// A parse failure is only printed; offline loading below still runs.
						jsoe.printStackTrace();
					}
				} else if(outputData.containsKey("error"))
				{
					// An error string is shown in the connection dialog; with neither key present,
					// a generic connection dialog is shown.
					DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity(),
							outputData.getString("error"));
				} else
				{
					DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity());
				}

				// Offline items are loaded after every handled reply, whether it succeeded or not.
				fragment.get().getOfflineStudyAids();
			} finally
			{
				// The reset also runs after the early return for an inactive activity, so a
				// pending scroll target is dropped then too.
				fragment.get().updatedStudyAidId = 0;
			}
		}
	}

	/**
	 * Appends an offline study aid unless a listing with the same name, ignoring case, is already
	 * present; for example, an online "Biology" keeps an offline "biology" out. Expects
	 * studyAidListings to have been created already, as the list reply handler does.
	 */
	protected void addOfflineStudyAidToList(StudyAid studyAid)
	{
		StudyAidListing x = StudyAidListing.createStudyAidListing(studyAid);
		boolean addIt = true;

		for(StudyAidListing listing : studyAidListings)
		{
			if(listing.getName().equalsIgnoreCase(studyAid.getTitle()))
			{
				addIt = false;
				break;
			}
		}
		if(addIt)
		{
			studyAidListings.add(x);
		}
	}

	/**
	 * Handles the server reply to a metadata edit.
	 */
	private static class UpdateStudyAidMetadataHandler extends Handler implements Serializable
	{
		private WeakReference<BaseCreationHomeFragment>	fragment;

		public UpdateStudyAidMetadataHandler(BaseCreationHomeFragment fragment)
		{
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(fragment.get() == null)
			{
				return;
			}

			fragment.get().cancelLoadingIndicators();

			Bundle outputData = msg.getData();
			// The target URL is used only in the non-fatal log on a parse failure.
			String url = outputData.getString("target_url");

			if(outputData.containsKey("response"))
			{
				String rawServerResponse = outputData.getString("response");

				try
				{
					JSONObject serverResponse = new JSONObject(rawServerResponse);

					UpdateStudyAidMetadataResponse response = new UpdateStudyAidMetadataResponse(
							serverResponse);

					// On success the list reloads, and the returned id is recorded so the list
					// reply can scroll to it.
					if(response.isSuccess())
					{
						fragment.get().getStudyAids();
						fragment.get().updatedStudyAidId = response.getId();
					} else
					{
						// A failed update shows a toast and logs a debug line; the list is not
						// reloaded.
						DialogHelper.showToast(fragment.get().getParentActivity(),
								R.string.study_aid_details_update_failed_message);
						Log.d("HomeFragment.updateDeckMetadataHandler",
								"Failed to update deck metadata.");
					}
				} catch(JSONException jsoe)
				{
					Log.e("HomeFragment.updateDeckMetadataHandler", jsoe.toString());
					// A malformed reply is reported as a non-fatal exception that carries the URL.
					CrashlyticsHelper.logNonFatalException(fragment.get().getParentActivity(),
							new ObdeVanException(
									"BaseCreationHomeFragment.UpdateStudyAidMetadataHandler:"
											+ url, jsoe));
				}
			} else if(outputData.containsKey("error"))
			{
				DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity(),
						outputData.getString("error"));
			} else
			{
				DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity());
			}

			// Offline items are merged after every handled metadata reply.
			fragment.get().getOfflineStudyAids();
		}
	}

	private void scrollToPosition(int position)
	{
		// Smooth scrolling animates to the row.
		listView.smoothScrollToPosition(position);
	}

	/**
	 * Handles the server reply to an unpin request.
	 */
	private static class UnpinStudyAidHandler extends Handler
	{
		private WeakReference<BaseCreationHomeFragment>	fragment;

		public UnpinStudyAidHandler(BaseCreationHomeFragment fragment)
		{
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(fragment.get() == null)
			{
				return;
			}

			String deckName = fragment.get().deletedStudyAidName;
			try
			{
				fragment.get().cancelLoadingIndicators();

				Bundle outputData = msg.getData();
				String url = outputData.getString("target_url");

				if(outputData.containsKey("response"))
				{
					String rawServerResponse = outputData.getString("response");

					try
					{
						JSONObject serverResponse = new JSONObject(rawServerResponse);

						// On success the profile is refreshed and the list reloaded; unlike
						// DeleteStudyAidHandler, nothing is removed from storage.
						if(serverResponse.optBoolean("success"))
						{
							ProfileService.requestProfile(fragment.get().getParentActivity());
							fragment.get().getStudyAids();
						} else
						{
							DialogHelper.showToast(fragment.get().getParentActivity(),
									R.string.study_aid_unpinned_failed_message);
							Log.d("HomeFragment.unpinStudyAidHandler",
									"Failed to unpin study aid on server.");
						}
					} catch(JSONException jsoe)
					{
						Log.e("HomeFragment.unpinStudyAidHandler", jsoe.toString());
						CrashlyticsHelper.logNonFatalException(fragment.get().getParentActivity(),
								new ObdeVanException(
										"BaseCreationHomeFragment.UnpinStudyAidHandler:" + url,
										jsoe));

					}
				} else if(outputData.containsKey("error"))
				{
					DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity(),
							outputData.getString("error"));
				} else
				{
					DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity());
				}

				// Offline items are merged after every handled unpin reply.
				fragment.get().getOfflineStudyAids();
			} finally
			{
			}

		}
	}

	/**
	 * Handles the server reply to a delete request and removes the local copy by name.
	 */
	private static class DeleteStudyAidHandler extends Handler
	{
		private WeakReference<BaseCreationHomeFragment>	fragment;

		public DeleteStudyAidHandler(BaseCreationHomeFragment fragment)
		{
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(fragment.get() == null)
			{
				return;
			}

			// Read once here; this is the name stored when the user confirmed the delete.
			String deckName = fragment.get().deletedStudyAidName;
			try
			{
				fragment.get().cancelLoadingIndicators();

				Bundle outputData = msg.getData();
				String url = outputData.getString("target_url");

				if(outputData.containsKey("response"))
				{
					String rawServerResponse = outputData.getString("response");

					try
					{
						JSONObject serverResponse = new JSONObject(rawServerResponse);

						if(serverResponse.optBoolean("success"))
						{
							// On success the profile is refreshed, the stored copy is deleted when
							// a name is known, and the list reloads.
							ProfileService.requestProfile(fragment.get().getParentActivity());

							// Try to delete locally
							if(!TextUtils.isEmpty(deckName))
							{
								fragment.get().storageManager.delete(fragment.get().getParentActivity(), deckName);
							}

							fragment.get().getStudyAids();
						} else
						{
							// A 404 with an unsuccessful body removes only the local copy, with no
							// failure toast and no online reload; other failures show a toast.
							if(outputData.containsKey("httpResponseCode")
									&& outputData.getInt("httpResponseCode") == 404)
							{
								// 404 status was just returned, so delete it from the disk
								if(!TextUtils.isEmpty(deckName))
								{
									fragment.get().storageManager.delete(fragment.get().getParentActivity(), deckName);
								}
							} else
							{
								DialogHelper.showToast(fragment.get().getParentActivity(),
										R.string.study_aid_deletion_failed_message);
							}
							Log.d("BaseCreationHomeFragment.deleteDeckHandler",
									"Failed to delete deck from server.");
						}
					} catch(JSONException jsoe)
					{
						Log.e("HomeFragment.deleteDeckHandler", jsoe.toString());
						CrashlyticsHelper
								.logNonFatalException(
										fragment.get().getParentActivity(),
										new ObdeVanException(
												"BaseCreationHomeFragment.DeleteStudyAidHandler:"
														+ url, jsoe));
					}
				}
				else if(outputData.containsKey("error"))
				{
					DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity(),
							outputData.getString("error"));
				} else
				{
					DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity());
				}

				// Offline items are merged after every handled delete reply.
				fragment.get().getOfflineStudyAids();
			} finally
			{
			}

		}
	}

	/**
	 * The positive button asks the host activity to copy the study aid; the negative button plays
	 * it instead.
	 */
	private void showCopyAndEditDialog(String copyTargetTitle, final int copyTargetId)
	{
		DialogHelper.showDialogWithOptions(getParentActivity(), R.string.copy_and_edit_dialog_title,
				R.string.copy_and_edit_dialog_message, R.string.copy_and_edit_positive_btn_caption,
				R.string.copy_and_edit_negative_btn_caption, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Send the request to copy the study aid
						((OnStudyAidListingSelectedListener) getActivity()).copyStudyAid(copyTargetId);

					}
				}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Copy and edit are cancelled
						playStudyAidService.playResource(getActivity(), copyTargetId);
					}
				});
	}

	/**
	 * Chooses between unpin and delete: when a profile is loaded and the listing's author name
	 * differs from the profile name, the dialog and action become unpin. With no profile loaded it
	 * stays delete.
	 */
	private void showDeleteStudyAidDialog(final StudyAidListing targetItem)
	{
		// default dialog values
		int dialogTitleRId = R.string.delete_study_aid_dialog_title;
		int dialogMessageRId = R.string.delete_study_aid_dialog_message;
		String gaAction = "Delete";

		if(Globals.profile != null
				&& !targetItem.getAuthorName().equals(Globals.profile.getName()))
		{
			// Dialog values if unpinning
			dialogTitleRId = R.string.unpin_study_aid_dialog_title;
			dialogMessageRId = R.string.unpin_study_aid_dialog_message_no_subject;
			gaAction = "Unpin";
		}
		// Final copy so the dialog listener can read the chosen action.
		final String googleAnalyticsActionFinal = gaAction;

		DialogHelper.showDialogWithOptions(getParentActivity(), dialogTitleRId, dialogMessageRId,
				R.string.yes, R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// A positive id means the item is known to the server, so the request goes
						// there and the reply handler finishes the work; an id of zero or less is
						// deleted from storage directly and the list reloads.
						if(targetItem.getId() > 0)
						{
							// Stored before the request so DeleteStudyAidHandler can find the
							// local copy by name.
							deletedStudyAidName = targetItem.getName();
							if (googleAnalyticsActionFinal.equals("Unpin"))
							{
								StudyAidHelper.unpinStudyAid(getParentActivity(), targetItem.getId(), unpinStudyAidHandler);
							}
							else
									StudyAidHelper.deleteStudyAid(getParentActivity(),
											targetItem.getId(),
											deleteStudyAidHandler);
						} else
						{
							// Study aid isn't uploaded, so this will only run locally
							storageManager.delete(getParentActivity(), targetItem.getName());
							getStudyAids();
						}
						// The event is tracked on both paths, with the chosen action and the
						// listing's class.
						trackEvent("User", googleAnalyticsActionFinal, targetItem.getClazz());
					}
				}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancelled delete study aid
						dialog.dismiss();
					}
				});
	}

	private boolean hasConsumptionAppPromptBeenShownBefore()
	{
		// False until saveConsumptionAppPromptShownPreference has written the flag to
		// "app_preferences".
		return getParentActivity().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
				.getBoolean("consumption_app_prompt_shown", false);
	}

	private void saveConsumptionAppPromptShownPreference()
	{
		SharedPreferences generalPreferences = getParentActivity().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPreferences.edit();
		editor.putBoolean("consumption_app_prompt_shown", true);
		// apply writes to disk in the background, so this call returns without waiting.
		editor.apply();
	}

	/**
	 * Lets code outside this class route metadata update replies to this fragment's handler.
	 */
	public Handler getUpdateStudyAidMetadataHandler()
	{
		return updateStudyAidMetadataHandler;
	}
}
