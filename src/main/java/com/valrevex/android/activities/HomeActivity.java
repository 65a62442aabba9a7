/*
 * Runs the home screen: four tab pages in a ViewPager under a TabLayout, plus a content container
 * where lower-level fragments replace the pager and the tabs are removed while one is shown. The
 * shared flag Globals.isLowerLevelFragment ties these together: it decides which toolbar actions
 * onPrepareOptionsMenu shows, what back and up do, and when tabs and title are restored. Each
 * resume runs chained network checks that set the app icon badge and the profile tab badge, and it
 * registers local broadcast receivers that re-run or cancel that badge until the next pause.
 * Subject data requested through the parent class returns via afterSubjectsUpdated, which
 * re-points the current subject and topic and refreshes the static list adapters. Logout
 * unregisters the push token and then clears the instance id and badge before the parent logout
 * runs.
 */
package com.valrevex.android.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrevex.android.R;
import com.valrevex.android.fragments.ActivityFeedFragment;
import com.valrevex.android.fragments.BaseActivityFeedFragment;
import com.valrevex.android.fragments.ResourcesFragment;
import com.valrevex.android.fragments.SubjectsFragment;
import com.valrevex.android.fragments.TopicsFragment;
import com.valrevex.android.fragments.profile.ProfileDashboardFragment;
import com.valrevex.android.groups.GroupsFragment;
import com.valrevex.android.utilities.HomePagerAdapter;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.IHasLoadingIndicators;
import com.obdevan.android.library.fragments.settings.SettingsFragment;
import com.obdevan.android.library.interfaces.HasAddEditOption;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.model.UnreadAlert;
import com.obdevan.android.library.model.alerts.Alert;
import com.obdevan.android.library.model.alerts.GetAlertUnreadResponse;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.net.RequestDetails;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends MainActivity implements SearchView.OnQueryTextListener
{
	/**
	 * Holds the activity itself so the anonymous callbacks and receivers below can hand it to
	 * helpers without writing HomeActivity.this.
	 */
	private final Context context = this;
	/**
	 * True until the end of the first onResume; that first pass skips the subjects reload because
	 * onCreate has already called initialiseActivity.
	 */
	private boolean firstLoad = true;
	private BaseAdapter subjectsAdapter;
	private BaseAdapter topicsAdapter;
	private BaseAdapter resourcesAdapter;
	private PagerAdapter pagerAdapter;
	private Subject currentSubject;
	private Folder currentTopic;
	private AppBarLayout appBarLayout;
	private TabLayout tabLayout;
	private int tabLayoutHeight;
	/**
	 * Custom view used for the profile tab at index 3; it holds the badge view that
	 * showNotificationIndicator shows or hides.
	 */
	View tabCustomView;
	/**
	 * When set to false, the next back press from a lower-level fragment leaves tabs and pager
	 * hidden and sets this back to true, so it affects one press only.
	 */
	private boolean restoreTabsOnBackPressed = true;

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	private ViewPager viewPager;

	/**
	 * Tab fragments in fixed order: feed 0, groups 1, subjects 2, profile 3. The page listener,
	 * the tab icon setup, the intent action switch and requestProfile all use these indexes
	 * directly, so a reorder must be carried into each of them.
	 */
	private ArrayList<Fragment> pages;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.menu = menu;
		// creates all entries of toolbar
		getMenuInflater().inflate(R.menu.home, menu);
		searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView = (SearchView) searchItem.getActionView();

		// A very large maximum width lets the expanded search view take the whole toolbar instead
		// of its default cap.
		mSearchView.setMaxWidth(10000);

		setupSearchView(searchItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// This runs on every supportInvalidateOptionsMenu call, so an open search view is
		// collapsed whenever the menu is rebuilt.
		if (mSearchView.isShown())
		{
			mSearchView.setIconified(true);
		}
		// A lower-level fragment gets only the up arrow; at top level the actions return and the
		// tabs are re-added, and showTabs does nothing if they are already attached.
		if (Globals.isLowerLevelFragment)
		{
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_settings).setVisible(false);
			menu.findItem(R.id.action_create).setVisible(false);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			menu.findItem(R.id.action_search).setVisible(true);
			menu.findItem(R.id.action_settings).setVisible(true);
			menu.findItem(R.id.action_create).setVisible(true);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			showTabs();
		}
		return true;
	}

	@Override
	protected boolean usesProfileImage()
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		firstLoad = true;

		setContentView(R.layout.activity_home);

		pages = new ArrayList<>();
		// Each page gets its title and tab index; onPageSelected later reads the title back from
		// the arguments under "TITLE".
		pages.add(ActivityFeedFragment.newInstance(getString(R.string.fragment_home_title), 0));
		pages.add(GroupsFragment.newInstance(getString(R.string.fragment_groups_title), 1));
		pages.add(SubjectsFragment.newInstance(getString(R.string.fragment_subjects_title), 2));
		pages.add(ProfileDashboardFragment.newInstance(getString(R.string.fragment_profile_title), 3, Globals.profile, true));

		pagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), pages);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// With four pages the limit is 3, so every page stays alive off screen and the index casts
		// on pages act on live fragments.
		viewPager.setOffscreenPageLimit(pages.size() - 1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override public void onPageSelected(int position)
			{
				switch (position)
				{
					case 0:
						((BaseActivityFeedFragment) pages.get(0)).resetScrollPosition();
						break;
				}

				// On the subjects tab snackbars anchor to the fab; every other tab anchors them to
				// the content root.
				if (position == 2)
				{
					setSnackbarView(findViewById(R.id.fab));
				}
				else
				{
					setSnackbarView(findViewById(android.R.id.content));
				}

				getSupportActionBar().setTitle(pages.get(position).getArguments().getString("TITLE"));

				trackSelectedTab(pages.get(position));
			}

			@Override public void onPageScrollStateChanged(int state)
			{
			}
		});

		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// setupWithViewPager makes one tab per adapter page, which is why tabs 0 to 3 exist for
		// the four pages; the text is cleared so only icons show.
		tabLayout.setupWithViewPager(viewPager);

		// Inflated with no parent and attached afterwards as the custom view of tab 3.
		tabCustomView = LayoutInflater.from(this).inflate(R.layout.view_home_tab, null);

		tabLayout.getTabAt(0).setText("");
		tabLayout.getTabAt(0).setIcon(R.drawable.ic_menu_home);
		tabLayout.getTabAt(1).setText("");
		tabLayout.getTabAt(1).setIcon(R.drawable.ic_menu_group);
		tabLayout.getTabAt(2).setText("");
		tabLayout.getTabAt(2).setIcon(R.drawable.ic_menu_subjects);
		((ImageView) tabCustomView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_menu_profile);
		tabLayout.getTabAt(3).setCustomView(tabCustomView);

		// Set up toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.inflateMenu(R.menu.home);

		// An "action" extra picks the starting tab: likes and comments open the feed (0), an
		// accepted group request opens groups (1), and friend events open the profile (3). A
		// missing or unknown action leaves page 0 selected.
		String action = getIntent().getStringExtra("action");
		if (action != null)
		{
			switch (action)
			{
				case "comment_like":
				case "status_like":
				case "status_comment":
					viewPager.setCurrentItem(0);
					break;

				case "group_request_accepted":
					viewPager.setCurrentItem(1);
					break;

				case "friend_request":
				case "friend_accepted":
					viewPager.setCurrentItem(3);
					break;
			}
		}

		trackScreen("Activity Feed Screen");

		// Starts the first subjects request; the matching onResume pass skips its own reload
		// because firstLoad is still true.
		initialiseActivity();
	}

	/**
	 * INVISIBLE rather than GONE keeps the badge's space, so the tab layout does not shift when
	 * the badge toggles.
	 */
	public void showNotificationIndicator(boolean visible)
	{
		if (visible)
		{
			tabCustomView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
		}
		else
		{
			tabCustomView.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Three calls run in a chain, each started only from the previous one's success path: unread
	 * alerts, then assigned courses, then invites. The alert count and icon badge are set after
	 * the first call, but the tab badge changes only when the invites call succeeds. A failure at
	 * any step stops the chain there and leaves later values as they were.
	 */
	private void checkNotifications()
	{
		final ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(this);
		final Call<GetAlertUnreadResponse> call = obdeVanService.getUnreadAlerts();
		call.enqueue(new Callback<GetAlertUnreadResponse>()
		{
			@Override public void onResponse(final Call<GetAlertUnreadResponse> call, final Response<GetAlertUnreadResponse> response)
			{
				if (response.body() != null && response.body().unread_alerts != null)
				{
					// Set the badge count.
					int numNotifications = 0;
					// Only supported alert types count; for example, five unread alerts with two
					// of an unsupported type give a count of 3, and the icon badge shows 3.
					for (UnreadAlert alert : response.body().unread_alerts)
					{
						if (Alert.isSupported(alert.type))
						{
							numNotifications++;
						}
					}
					Globals.unreadAlertsCount = numNotifications;

					try
					{
						// A badge failure is logged as non-fatal and does not stop the courses
						// request below.
						ShortcutBadger.applyCount(context, numNotifications);
					}

					catch (Exception ex)
					{
						CrashlyticsHelper.logNonFatalException(context,
							new ObdeVanException("HomeActivity.checkNotifications.onResponse: Setting badge count failed.", ex));
					}

					// Get assigned course data
					final Call<ResponseBody> coursesCall = obdeVanService.getAssignedCourses();
					coursesCall.enqueue(new Callback<ResponseBody>()
					{
						@Override public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response)
						{
							try
							{
								// The courses body is parsed by hand into JSON; any exception,
								// including a null body, skips the invites request without a log.
								final JSONObject jsonObject = new JSONObject(response.body().string());
								final GetCoursesResponse getCoursesResponse = new GetCoursesResponse(jsonObject);
								Globals.updateAvailableCoursesCount(getCoursesResponse.getCourses());

								// Check for new invitations
								final Call<GetInvitesResponse> invitesCall = obdeVanService.getInvites(true);
								invitesCall.enqueue(new Callback<GetInvitesResponse>()
								{
									@Override public void onResponse(final Call<GetInvitesResponse> call, final Response<GetInvitesResponse> response)
									{
										if (response.isSuccessful() && response.body() != null)
										{
											Globals.invites = response.body().getInvites();

											// The badge hides only when all three counts are zero;
											// for example, no courses and no friend invites but
											// one unread alert still shows it.
											if (Globals.availableCoursesCount == 0 &&
												Globals.getFriendInviteCount() == 0 && Globals.unreadAlertsCount == 0)
											{
												showNotificationIndicator(false);
											}
											else
											{
												showNotificationIndicator(true);
											}
										}
									}

									@Override public void onFailure(final Call<GetInvitesResponse> call, final Throwable t)
									{

									}
								});
							}
							catch (Exception ex)
							{
							}
						}

						@Override public void onFailure(final Call<ResponseBody> call, final Throwable t)
						{
						}
					});
				}
			}

			@Override public void onFailure(final Call<GetAlertUnreadResponse> call, final Throwable t)
			{
			}
		});
	}

	@Override protected void onPause()
	{
		// These match the registrations in onResume, so both receivers are active only while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tabIndicatorCancelReceiver);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The badge counts are refreshed on every return to the screen, not only on creation.
		checkNotifications();

		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
			new IntentFilter("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));
		LocalBroadcastManager.getInstance(this).registerReceiver(tabIndicatorCancelReceiver,
			new IntentFilter("com.obdevan.android.library.common.ACTION_CANCEL_TAB_INDICATOR"));

		// The global flag is recomputed from getCurrentFragment(), so it reflects what this
		// activity actually shows after a resume.
		Globals.isLowerLevelFragment = getCurrentFragment() != null;

		// On later resumes, if the last subjects request was made with the current auth token, the
		// cached subjects are reused. If the token has changed, or no request was recorded,
		// subjects and the profile are fetched again.
		if (firstLoad == false)
		{
			final RequestDetails requestDetails = getLastSubjectsRequest();
			if (requestDetails != null) {
				final String tokenAtSubmissionTime = requestDetails.getAuthenticationToken();
				if (tokenAtSubmissionTime.equals(CredentialStore.getCredentials(this).getToken()))
				{
					requestSubjectsFromCache();
				}
				else
				{
					initialiseActivity();
					requestProfile();
				}
			}
			else
			{
				initialiseActivity();
				requestProfile();
			}
		}
		firstLoad = false;

		// The menu is rebuilt only once onCreateOptionsMenu has set mSearchView, because
		// onPrepareOptionsMenu uses it.
		if (mSearchView != null)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Stores the fetched profile globally and pushes it into the profile tab only when that
	 * fragment has none yet, so a profile already shown there is not replaced or repopulated.
	 */
	private void requestProfile()
	{
		final Call<GetProfileResponse> call = obdeVanService.getProfile();
		call.enqueue(new Callback<GetProfileResponse>()
		{
			@Override public void onResponse(final Call<GetProfileResponse> call, final Response<GetProfileResponse> response)
			{
				if (response.isSuccessful() && response.body() != null)
				{
					final Profile profile = response.body().getProfile();
					Globals.profile = profile;

					if (((ProfileDashboardFragment) pages.get(3)).getProfile() == null)
					{
						final ProfileDashboardFragment fragment = (ProfileDashboardFragment) pages.get(3);
						fragment.setProfile(Globals.profile);
						fragment.populateFragment();
					}
				}
			}

			@Override public void onFailure(final Call<GetProfileResponse> call, final Throwable t)
			{
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on resultCode, not requestCode; adding a subject or a topic triggers a fresh
		// subjects request.
		switch (resultCode)
		{
			case Constants.ACTIVITY_RESULT_CODE_SUBJECT_ADDED:
			case Constants.ACTIVITY_RESULT_CODE_TOPIC_ADDED:
				requestSubjects();
				break;
		}
	}

	@Override
	protected void onSubjectsResponseReceived()
	{
		super.onSubjectsResponseReceived();

		// Loading indicators are cancelled on the lower-level fragment when the container holds
		// one, and otherwise on the current tab page.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);

		if (fragment == null)
		{
			fragment = pages.get(viewPager.getCurrentItem());
		}
		else
		{
			fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		}

		// Cancel any loading indicators which may have been started.
		if (fragment instanceof IHasLoadingIndicators)
		{
			((IHasLoadingIndicators) fragment).cancelLoadingIndicators();
		}
		hideLoadingProgressDialog();
	}

	@Override
	protected void afterSubjectsUpdated()
	{
		// Once a new list arrives, the current subject and topic are swapped for the objects with
		// the same id in that list, so later reads use fresh data. If no id matches, the old
		// object is kept. The topic is searched in the folders of the possibly replaced subject.
		setSubjects(Globals.subjects);

		// Update the current selected subject and topic.
		if (getCurrentSubject() != null && Globals.subjects != null)
		{
			final int currentSubjectId = getCurrentSubject().getId();
			for (Subject subject : Globals.subjects)
			{
				if (subject.getId() == currentSubjectId)
				{
					setCurrentSubject(subject);
					break;
				}
			}
			if (getCurrentTopic() != null)
			{
				final int currentTopicId = getCurrentTopic().getId();
				for (Folder topic : getCurrentSubject().getFolders())
				{
					if (topic.getId() == currentTopicId)
					{
						setCurrentTopic(topic);
						break;
					}
				}
			}
		}

		// Indicators are cleared and lists redrawn only after the selection has been re-pointed,
		// so the topic and resource lists come from the new objects.
		onSubjectsResponseReceived();
		updateLists();
	}

	private void initialiseActivity()
	{
		mTitle = getTitle();
		requestSubjects();
	}

	/**
	 * Each list fragment is refreshed only when its static adapter exists; missing data gives an
	 * empty list, which clears that list instead of leaving old rows.
	 */
	private void updateLists()
	{
		// Update the lists in each attached fragment.
		Log.d("HomeActivity.updateLists",
			String.format("We have %s subjects to list.", getSubjects() != null ? getSubjects().size() : "NULL"));

		if (SubjectsFragment.adapter != null)
		{
			if (getSubjects() != null)
			{
				SubjectsFragment.refreshListView(context, getSubjects());
			}
			else
			{
				SubjectsFragment.refreshListView(context, new ArrayList<Subject>());
			}
		}
		if (TopicsFragment.adapter != null)
		{
			if (getCurrentSubject() != null)
			{
				TopicsFragment.refreshListView(getCurrentSubject().getFolders());
			}
			else
			{
				TopicsFragment.refreshListView(new ArrayList<Folder>());
			}
		}
		if (ResourcesFragment.adapter != null)
		{
			if (getCurrentTopic() != null)
			{
				ResourcesFragment.refreshListView(getCurrentTopic().getStudyAids());
			}
			else
			{
				ResourcesFragment.refreshListView(new ArrayList<>());
			}
		}
	}

	/**
	 * Clears subjects both locally and globally, then runs the normal update path so every list
	 * empties before the new request. The progress dialog shown here is hidden in
	 * onSubjectsResponseReceived.
	 */
	@Override
	public void afterCacheCleared()
	{
		showLoadingProgressDialog();
		setSubjects(null);
		Globals.subjects = getSubjects();
		afterSubjectsUpdated();
		requestSubjects();
	}

	/**
	 * Maps a section number to the title; any other number is logged as non-fatal and falls back
	 * to the home title.
	 */
	public void onSectionAttached(int number)
	{
		switch (number)
		{
			case 0:
				mTitle = getString(R.string.fragment_home_title);
				break;
			case 1:
				mTitle = getString(R.string.fragment_subjects_title);
				break;
			case 2:
				mTitle = getString(R.string.fragment_featured_title);
				break;
			case 3:
				mTitle = getString(R.string.fragment_recent_title);
				break;
			case 4:
				mTitle = getString(R.string.fragment_settings_title);
				break;
			default:
				CrashlyticsHelper.logNonFatalException(context,
					new IllegalArgumentException(String.format("Unexpected app section number (%s) passed to onSectionAttached.", number)));
				mTitle = getString(R.string.fragment_home_title);
				break;
		}
	}

	/**
	 * Re-applies the toolbar as the support action bar.
	 */
	public void restoreActionBar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	/**
	 * Returning false from these search callbacks leaves the default SearchView behaviour in
	 * place.
	 */
	@Override
	public boolean onQueryTextChange(String newText)
	{

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{

		return false;
	}

	@Override
	public boolean onClose()
	{

		return false;
	}

	@Override
	protected boolean isAlwaysExpanded()
	{
		return false;
	}

	@Override
	public CharSequence getmTitle()
	{
		return mTitle;
	}

	@Override
	public void setmTitle(CharSequence title)
	{
		mTitle = title;
	}

	public BaseAdapter getSubjectsAdapter()
	{
		return subjectsAdapter;
	}

	public void setSubjectsAdapter(BaseAdapter subjectsAdapter)
	{
		this.subjectsAdapter = subjectsAdapter;
	}

	public BaseAdapter getTopicsAdapter()
	{
		return topicsAdapter;
	}

	public void setTopicsAdapter(BaseAdapter topicsAdapter)
	{
		this.topicsAdapter = topicsAdapter;
	}

	public BaseAdapter getResourcesAdapter()
	{
		return resourcesAdapter;
	}

	public void setResourcesAdapter(BaseAdapter resourcesAdapter)
	{
		this.resourcesAdapter = resourcesAdapter;
	}

	public Subject getCurrentSubject()
	{
		return currentSubject;
	}

	public void setCurrentSubject(Subject currentSubject)
	{
		this.currentSubject = currentSubject;
	}

	public Folder getCurrentTopic()
	{
		return currentTopic;
	}

	public void setCurrentTopic(Folder currentTopic)
	{
		this.currentTopic = currentTopic;
	}

	/**
	 * Back handling runs in order. First, an open add/edit view on the visible fragment (the
	 * lower-level one if present, otherwise the current tab) is closed. Next, on a lower-level
	 * fragment, the back stack is popped and the tabs, pager and tab title are restored unless
	 * restoration was turned off for this press. At top level, the activity finishes.
	 */
	@Override
	public void onBackPressed()
	{
		Fragment fragment;
		if (getCurrentFragment() == null)
		{
			fragment = getCurrentPagerFragment();
		}
		else
		{
			fragment = getCurrentFragment();
		}

		if (fragment instanceof HasAddEditOption && ((HasAddEditOption) fragment).isAddEditViewVisible())
		{
			((HasAddEditOption) fragment).hideAddEditView();
		}
		else if (Globals.isLowerLevelFragment)
		{
			super.onBackPressed();

			supportInvalidateOptionsMenu();
			if (restoreTabsOnBackPressed)
			{
				showTabs();
				UIUtils.toggleView(viewPager, true, context, R.anim.slide_in_left_no_fade);
				// The title comes from the adapter's page title for the tab that is still
				// selected.
				final String title = pagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString();
				getSupportActionBar().setTitle(title);
				Globals.isLowerLevelFragment = false;
			}
			else
			{
				restoreTabsOnBackPressed = true;
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Lower-level fragments slide in and are pushed onto the back stack so back pops them;
	 * top-level ones replace the content with no back entry. commitAllowingStateLoss lets this run
	 * even after state is saved, at the risk of losing the transaction on restore.
	 */
	@Override
	public void switchContent(Fragment fragment, String tag, boolean isTopLevelFragment)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (isTopLevelFragment == false)
		{
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade, R.anim.slide_in_left_no_fade,
				R.anim.slide_out_right_no_fade);
			fragmentTransaction.addToBackStack("previous");
		}

		fragmentTransaction.replace(R.id.content_fragment, fragment, tag);
		fragmentTransaction.commitAllowingStateLoss();

		Globals.isLowerLevelFragment = !isTopLevelFragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				// At top level, up collapses an expanded search view; otherwise it acts as a back
				// press. The menu is rebuilt either way.
				if (mSearchView.isIconified() == false && Globals.isLowerLevelFragment == false)
				{
					mSearchView.setIconified(true);
				}
				else
				{
					onBackPressed();
				}
				supportInvalidateOptionsMenu();
				break;

			case R.id.action_settings:
				openSettings();
				break;

			case R.id.action_create:
				Intent intent = new Intent(this, CreateOverlayActivity.class);
				startActivity(intent);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Settings opens as a lower-level fragment with "show_notifications" set to true in its
	 * arguments.
	 */
	public void openSettings()
	{
		final String tag = SettingsFragment.class.getSimpleName();
		final Fragment fragment = SettingsFragment.newInstance();
		Bundle args = new Bundle();
		args.putBoolean("show_notifications", true);
		fragment.setArguments(args);
		openLowerLevelFragment(fragment, tag);
	}

	/**
	 * The steps run in order: replace the content, slide the pager out, remove the tabs, set the
	 * flag, then rebuild the menu so onPrepareOptionsMenu hides the top-level actions.
	 */
	@Override
	public void openLowerLevelFragment(Fragment fragment, String tag)
	{
		switchContent(fragment, tag, false);
		UIUtils.toggleView(viewPager, false, context, R.anim.slide_out_left_no_fade);
		hideTabs();
		Globals.isLowerLevelFragment = true;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Removing the tab view from the app bar hides it; showTabs puts it back.
	 */
	public void hideTabs()
	{
		appBarLayout.removeView(tabLayout);
	}

	public void showTabs()
	{
		// Adding is skipped when the tabs are already attached, because addView rejects a view
		// that already has a parent.
		if (appBarLayout.findViewById(R.id.tabs) == null)
		{
			appBarLayout.addView(tabLayout);
		}
	}

	/**
	 * A true "cancel_tab_indicator" extra hides the profile badge; false or a missing extra shows
	 * it.
	 */
	BroadcastReceiver tabIndicatorCancelReceiver = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			boolean cancel = intent.getBooleanExtra("cancel_tab_indicator", false);

			showNotificationIndicator(!cancel);
		}
	};

	/**
	 * Any broadcast with this action re-runs the full notification check chain.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			checkNotifications();
		}
	};

	public boolean getRestoreTabsOnBackPressed()
	{
		return restoreTabsOnBackPressed;
	}

	public void setRestoreTabsOnBackPressed(boolean restoreTabsOnBackPressed)
	{
		this.restoreTabsOnBackPressed = restoreTabsOnBackPressed;
	}

	/**
	 * Asks the pager adapter for the item at the selected index; onBackPressed uses it when no
	 * lower-level fragment is shown.
	 */
	public Fragment getCurrentPagerFragment()
	{
		return ((HomePagerAdapter) pagerAdapter).getItem(viewPager.getCurrentItem());
	}

	/**
	 * Maps the selected fragment's class to an analytics screen name; an unmatched class is logged
	 * as non-fatal and is not tracked.
	 */
	private void trackSelectedTab(Fragment tabFragment)
	{
		String screenName = null;

		if (tabFragment instanceof ActivityFeedFragment)
		{
			screenName = "Activity Feed Screen";
		}
		else if (tabFragment instanceof GroupsFragment)
		{
			screenName = "Groups Screen";
		}
		else if (tabFragment instanceof SubjectsFragment)
		{
			screenName = "Subjects Screen";
		}
		else if (tabFragment instanceof ProfileDashboardFragment)
		{
			screenName = "Profile Dashboard";
		}

		if (TextUtils.isEmpty(screenName) == false)
		{
			trackScreen(screenName);
		}
		else
		{
			CrashlyticsHelper.logNonFatalException(this, new IllegalArgumentException(String.format("Unexpected tab fragment selected: %s",
				tabFragment.getClass().getSimpleName())));
		}
	}

	/**
	 * The parent logout is deferred until the unregister call returns, whether it succeeds or
	 * fails, and then runs via doLogout.
	 */
	@Override
	public void logout()
	{
		unregisterForPushNotifications();
	}

	private void unregisterForPushNotifications()
	{
		final ObdeVanService obdeVanService = ServiceGenerator.getObdeVanServiceUnAuthenticated(this);
		JsonObject requestBody = new JsonObject();
		// The device's Firebase token and platform name go to the unauthenticated service, so the
		// call does not need the session being ended.
		requestBody.addProperty("token", FirebaseInstanceId.getInstance().getToken());
		requestBody.addProperty("platform", "android");
		final Call<ResponseBody> call = obdeVanService.unregisterForPushNotifications(requestBody);
		call.enqueue(new Callback<ResponseBody>()
		{
			@Override public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response)
			{
				doLogout();
			}

			@Override public void onFailure(final Call<ResponseBody> call, final Throwable t)
			{
				doLogout();
			}
		});
	}

	private void doLogout()
	{
		// deleteInstanceId does blocking network work, so it runs on a background thread; an
		// IOException is ignored and logout does not wait for it.
		new AsyncTask<Void, Void, Void>()
		{
			@Override protected Void doInBackground(final Void... params)
			{
				try
				{
					FirebaseInstanceId.getInstance().deleteInstanceId();
				}
				catch (IOException ex)
				{
				}
				return null;
			}
		}.execute(null, null, null);

		// Resets the app icon badge to zero before the parent logout runs.
		ShortcutBadger.applyCount(context, 0);
		super.logout();
	}
}
