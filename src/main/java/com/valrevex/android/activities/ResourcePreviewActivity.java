/*
 * Shows a preview screen for one study-aid listing, passed in the launching intent, alongside any
 * related listings, which the user swipes through in a ViewPager. The listing on the current page
 * drives the options menu: edit in a creation app, save or remove an offline copy, pin/move/unpin
 * to a subject topic, share, and email support. onCreate must finish before the menu callbacks
 * run, because they read listing and mSearchView and the handlers it builds. Pin and unpin
 * requests go through StudyAidHelper and are answered by Handler subclasses that hold weak
 * references to the activity, update studyAidPinLocation and invalidate the menu. Local
 * broadcasts, registered only between onResume and onPause, refresh the pin state and the menu.
 */
package com.valrevex.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.fragments.StudyAidPreviewOrigin;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.valrevex.android.utilities.PreviewPagerAdapter;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.resource.PinMode;
import com.obdevan.android.library.fragments.resource.TopicSelectedListener;
import com.obdevan.android.library.fragments.sharing.ShareStudyAidDialogFragment;
import com.obdevan.android.library.model.FlashCardDeck;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.Note;
import com.obdevan.android.library.model.PinLocation;
import com.obdevan.android.library.model.Quiz;
import com.obdevan.android.library.model.SlideSet;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.StudyAidResponse;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.model.UnsupportedStudyAid;
import com.obdevan.android.library.pin.ChoosePinLocationActivity;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.DownloadResourceManager;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.SubjectHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.VersionHelper;
import com.obdevan.android.library.utilities.imagedownload.ImageDownloader;
import com.obdevan.android.library.utilities.locale.LocaleHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.service.LaunchCreationAppService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides search callbacks, it implements TopicSelectedListener so that pin results coming back
 * from the location chooser reuse the same onTopicSelected path.
 */
public class ResourcePreviewActivity extends MainActivity implements SearchView.OnQueryTextListener, TopicSelectedListener {

	/**
	 * Action key compared in afterPermissionResult to tell which permission request the results
	 * belong to.
	 */
	private final String PERMISSION_REQUEST_ACTION_DOWNLOAD_AUTHOR_PROFILE_IMAGE = "DOWNLOAD_AUTHOR_PROFILE_IMAGE";
	/**
	 * Cleared by GetStudyAidHandler once a response, error or connection failure has been handled;
	 * other code reads and sets it through getLoadingResource/setLoadingResource.
	 */
	private boolean loadingResource = false;
	public static BaseAdapter adapter;
	private StudyAidListing listing;
	/**
	 * Holds this activity, and is used wherever dialogs, popups or ownership checks need a
	 * Context.
	 */
	private Context context = this;
	public String title;

	/**
	 * Stays 0 unless the intent carries a PARENT_SUBJECT extra.
	 */
	private int parentSubjectId;
	/**
	 * Defaults to the FEATURED origin name; replaced by the STUDY_AID_ORIGIN extra when one is
	 * present.
	 */
	private String origin = StudyAidPreviewOrigin.FEATURED.name();

	/**
	 * Progress dialog created by removeDownload and dismissed by its background task's
	 * onPostExecute.
	 */
	AlertDialog dialog;
	private AlertDialog progress;

	private ImageDownloader avatarDownloader;

	private SearchView mSearchView;
	private MenuItem searchMenuItem;
	/**
	 * Kept so the search view's attach listener can toggle the action_items group; null until
	 * onCreateOptionsMenu runs.
	 */
	private Menu mainMenu = null;

	/**
	 * Null means the current listing is not pinned. It sets the pin icon and chooses the pin-menu
	 * behaviour. It is recomputed on page change and on SUBJECTS_UPDATED broadcasts, set ahead of
	 * the server reply in onTopicSelected, and reset to null by PinHandler when pinning fails.
	 */
	private PinLocation studyAidPinLocation;
	private MenuItem pinMenuItem;

	public int getParentSubjectId() {
		return parentSubjectId;
	}

	public String getOriginString() {
		return origin;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preview, menu);

		// Stored before the listener below is attached, since that listener reads mainMenu when
		// the search view opens or closes.
		mainMenu = menu;

		// Associate searchable configuration with the SearchView
		searchMenuItem = menu.findItem(R.id.action_search);

		mSearchView = (SearchView) searchMenuItem.getActionView();
		// While search is expanded, the other action items are hidden and the search view is
		// stretched across the toolbar; collapsing it shows the group again.
		mSearchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View arg0) {
				// search was detached/closed
				if (mainMenu != null) {
					mainMenu.setGroupVisible(R.id.action_items, true);
				}
			}

			@Override
			public void onViewAttachedToWindow(View arg0) {
				// search was opened

				if (mainMenu != null) {
					mainMenu.setGroupVisible(R.id.action_items, false);
				}

				if (arg0 instanceof SearchView) {
					SearchView searchView = (SearchView) arg0;
					// The cast assumes the search view is laid out inside a Toolbar, which holds
					// when the support action bar comes from the toolbar set in onCreate.
					Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchView.getLayoutParams();
					params.width = Toolbar.LayoutParams.MATCH_PARENT;
					searchView.setLayoutParams(params);
				}
			}
		});

		setupPinMenuItem(menu);
		// Needs mSearchView, which was assigned from the action view above.
		setupSearchView(searchMenuItem);

		return true;
	}

	/**
	 * Runs on every invalidateOptionsMenu, for example after a page swipe or a download change, so
	 * each item's state is rebuilt from the listing now shown. It relies on listing and
	 * mSearchView already being set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {


		super.onPrepareOptionsMenu(menu);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setupPinMenuItem(menu);

		// The edit item is shown only when the listing reports that this user can edit it.
		menu.findItem(R.id.action_create).setVisible(listing.canEdit(this));

		MenuItem download = menu.findItem(R.id.action_download);
		setupDownloadMenuItem(download);

		// Collapsing here means each menu refresh leaves the search field closed.
		if (mSearchView.isShown()) {
			// collapse the search view if it is showing
			menu.findItem(R.id.action_search).collapseActionView();
		}

		return true;
	}

	/**
	 * The two checks are applied in turn, and the second can override the first's icon. Not stored
	 * and not queued gives a bookmark icon, enabled. Stored gives a remove-bookmark icon, enabled.
	 * Queued for download gives a download icon, disabled, whatever the first check chose.
	 */
	private void setupDownloadMenuItem(MenuItem downloadItem) {
		// Set status of download in the menu
		if (canDownload(listing.getId())) {
			downloadItem.setIcon(R.drawable.ic_bookmark_white);
		} else {
			downloadItem.setIcon(R.drawable.ic_remove_bookmark);
		}

		if (DownloadResourceManager.isInDownloadList(listing)) {
			downloadItem.setIcon(R.drawable.ic_file_download_white);
			downloadItem.setEnabled(false);
		} else {
			downloadItem.setEnabled(true);
		}
	}

	/**
	 * True when the local database holds no study aid with this id, meaning there is no offline
	 * copy yet. The lookup runs on the calling thread.
	 */
	private boolean canDownload(int id) {
		StudyAid studyAid = Globals.getDatabaseHelper(this).getStudyAid(id);
		return studyAid == null;
	}

	/**
	 * Only the pin-location chooser's result is handled. Missing ids default to -1. The PIN_MODE
	 * extra must name a PinMode constant, because Enum.valueOf throws on anything else, null
	 * included.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.ACTIVITY_REQUEST_CODE_CHOOSE_PIN_LOCATION && resultCode == Constants.ACTIVITY_RESULT_CODE_PIN_LOCATION_SELECTED) {
			int selectedSubjectId = data.getIntExtra("SUBJECT_ID", -1);
			int selectedTopicId = data.getIntExtra("TOPIC_ID", -1);
			PinMode pinMode = PinMode.valueOf(data.getStringExtra("PIN_MODE"));

			// The subject is looked up first and then the topic within it. If either is missing,
			// the user sees a toast and a non-fatal exception carrying both ids is logged.
			Subject selectedSubject = SubjectHelper.findSubjectById(selectedSubjectId);
			if (selectedSubject != null) {
				Folder selectedTopic = SubjectHelper.findTopicByIdInSubject(selectedSubject, selectedTopicId);
				if (selectedTopic != null) {
					onTopicSelected(selectedSubject, selectedTopic, pinMode);
				} else {
					DialogHelper.showToast(this, R.string.pin_error_dialog_message);
					CrashlyticsHelper.logNonFatalException(this, new ObdeVanException(String.format("Could not find topic %s in subject %s when pinning.", selectedTopicId, selectedSubjectId)));
				}
			} else {
				DialogHelper.showToast(this, R.string.pin_error_dialog_message);
				CrashlyticsHelper.logNonFatalException(this, new ObdeVanException(String.format("Could not find subject %s when pinning.", selectedSubjectId)));
			}
		}
	}

	/**
	 * Returning false leaves typing to the SearchView's own handling.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Collapses the field, then returns false so the SearchView performs its default submit using
	 * the searchable info set in setupSearchView.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		searchMenuItem.collapseActionView();
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * Performs an action depending on what menu item has been chosen.
	 * @param item Menu item.
	 * @return boolean A boolean representing the result of the operation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item handled here; any other id is passed to the superclass, whose
		// result is returned.
		boolean returnVal = true;
		switch (item.getItemId()) {
			case R.id.action_create:
				editResource();
				break;
			case R.id.action_download:
				// If there is no offline copy yet, the item is disabled and given the download
				// icon before queuing, matching what setupDownloadMenuItem shows for a queued
				// listing. Otherwise the stored copy is removed.
				if (canDownload(listing.getId())) {
					item.setEnabled(false);
					item.setIcon(R.drawable.ic_file_download_white);
					downloadResource(listing);
				} else {
					removeDownload(listing.getId());
				}
				break;
			case R.id.action_pin:
				onPinOptionSelected();
				break;
			case R.id.action_share:
				shareButtonPressed();
				break;
			case R.id.action_contact_support:
				contactSupport();
				break;
			case android.R.id.home:
				finish();
				// Reverse slide, to match the forward animation used when opening screens from
				// here.
				overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
				break;
			default:
				returnVal = super.onOptionsItemSelected(item);
				break;
		}
		return returnVal;
	}

	private void contactSupport() {
		// The body starts with device model, OS release, profile email (empty when no profile is
		// loaded), then "userId: userName". Example start: "<model>\nAndroid
		// <release>\n\n<email>\n<id>: <name>\n\n", followed by the study aid class, its "id:
		// title" line and a prompt for more details.
		String emailBody = Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + "\n\n" + (Globals.profile != null ? Globals.profile.getEmail() : "") + '\n' + CredentialStore.getUserId(this) + ": " + CredentialStore.getUserName(this) + "\n\n";
		emailBody += String.format(getString(R.string.problem_with_the_following), listing.getClazz()) + '\n';
		emailBody += listing.getId() + ": " + listing.getTitle() + "\n\n";
		emailBody += getString(R.string.more_information) + "\n\n\n";
		String mailTo = LocaleHelper.getSupportEmailAddress();
		String versionName = VersionHelper.getVersionName(this);
		// Subject is the formatted support-issue string for the app name, followed by " v" and the
		// version name.
		String subject =  String.format(getString(R.string.support_issue), getString(R.string.app_name)) + " v" + versionName;
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		// A chooser lets the user pick an email client for the mailto intent.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client_dialog_title)));
	}

	/**
	 * Deletes the offline copy on a background thread while a progress dialog is showing.
	 * onPostExecute runs on the UI thread and refreshes the menu, so canDownload turns true and
	 * the bookmark icon returns. It also asks listeners to recheck notification counts, closes the
	 * dialog and records the event.
	 */
	private void removeDownload(int id) {

		// Run the database operation off the UI thread
		AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(Integer... params) {
				int id = params[0];
				Globals.getDatabaseHelper(ResourcePreviewActivity.this).removeStudyAid(id);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				reloadMenu();
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));

				dialog.dismiss();

				trackEvent("Offline use", "Removed download", listing.getClazz());
			}
		};

		// Show a progress dialog while the download is removed
		dialog = DialogHelper.getProgressDialog(this, getString(R.string.app_name), getString(R.string.removing_resource), false);
		// Shown before execute, so the dialog field is assigned by the time onPostExecute
		// dismisses it.
		dialog.show();

		task.execute(id);
	}

	/**
	 * Invalidating makes the framework call onPrepareOptionsMenu again, which rebuilds every
	 * item's state.
	 */
	private void reloadMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * The parameter shadows the listing field. The caller has already updated the menu item, and
	 * DownloadResourceManager owns the queue that setupDownloadMenuItem checks afterwards.
	 */
	private void downloadResource(StudyAidListing listing) {
		trackEvent("Offline use", "Save for offline use", listing.getClazz());
		DownloadResourceManager.addToDownloads(this, listing);
	}

	/**
	 * Maps the listing's type string to the package of the app that edits that type and hands it
	 * the listing id. Any other type matches no case and does nothing.
	 */
	private void editResource() {

		switch (StudyAidListing.getListingType(listing.getClazz())) {
			case "mind_map":
				LaunchCreationAppService.launchCreationApp(listing.getId(), this, "com.obdevan.android.mindmaps");
				break;
			case "quiz":
				LaunchCreationAppService.launchCreationApp(listing.getId(), this, "com.obdevan.android.quizzes");
				break;
			case "slide_set":
				LaunchCreationAppService.launchCreationApp(listing.getId(), this, "com.obdevan.android.slides");
				break;
			case "flash_card_deck":
				LaunchCreationAppService.launchCreationApp(listing.getId(), this, "com.obdevan.android.flashcards");
				break;
		}
	}

	/**
	 * The pin location is set before the server answers, so the menu shows the pinned icon at
	 * once. PinHandler receives the reply and clears the location again if pinning fails.
	 */
	@Override
	public void onTopicSelected(Subject subject, Folder topic, PinMode pinMode) {
		studyAidPinLocation = new PinLocation(subject, topic);
		StudyAidHelper.pinStudyAid(this, listing.getClazz(), listing.getId(), topic.getId(), subject.getId(), pinMode, pinHandler);
	}

	PreviewPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	/**
	 * Reads the extras, builds the three response handlers, then builds the pager from the listing
	 * and its related listings. A missing STUDY_AID_LISTING_OBJECT extra stops creation with an
	 * exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preview);

		Intent intent = getIntent();

		if (intent.hasExtra("PARENT_SUBJECT")) {
			parentSubjectId = intent.getIntExtra("PARENT_SUBJECT", -1);
		}

		if (intent.hasExtra("STUDY_AID_ORIGIN")) {
			origin = intent.getStringExtra("STUDY_AID_ORIGIN");

			// Of the origins, only LAUNCH triggers requestSubjects here.
			if (origin.equals(StudyAidPreviewOrigin.LAUNCH.name())) {
				requestSubjects();
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// An empty title is passed, so the toolbar shows no title text.
		UIUtils.configureActionBar(this, "");

		// The handlers are created here so that pin, unpin and study-aid requests can be given
		// them. Each keeps only a weak reference to this activity.
		studyAidHandler = new GetStudyAidHandler(this);
		pinHandler = new PinHandler(this);
		unpinHandler = new UnpinHandler(this);

		if (!intent.hasExtra("STUDY_AID_LISTING_OBJECT")) {
			throw new IllegalArgumentException("No study aid listing was passed!");
		}

		listing = intent.getParcelableExtra("STUDY_AID_LISTING_OBJECT");

		Log.d("ResourcePreviewActivity.onCreate", String.format("Listing %s (%s) loaded from intent.", listing.getId(), listing.getName()));

		// Ownership is computed only when a profile is loaded, by comparing the listing's author
		// id with the stored user id; otherwise it stays false.
		if (listing != null && Globals.profile != null) {
			ownsResource = listing.getAuthorId() == CredentialStore.getUserId(this);
		}

		studyAidPinLocation = SubjectHelper.getStudyAidPinLocation(listing);

		// The tapped listing is moved to the front so the pager opens on it at position 0. For
		// example [B, A, C] with A tapped becomes [A, B, C]. contains and remove match by
		// StudyAidListing.equals.
		boolean hasResources = intent.hasExtra("RELATED_RESOURCES");
		if (hasResources) {
			relatedByTopic = intent.getParcelableArrayListExtra("RELATED_RESOURCES");
			// put the listing that was tapped on the first position
			if (relatedByTopic != null && relatedByTopic.contains(listing)) {
				relatedByTopic.remove(listing);
				relatedByTopic.add(0, listing);
			}
		} else {
			// With no related listings, the pager has a single page holding the tapped listing.
			relatedByTopic = new ArrayList<>();
			relatedByTopic.add(listing);
		}


		// Create the pager adapter for the related listings.
		mSectionsPagerAdapter = new PreviewPagerAdapter(this, getSupportFragmentManager(), relatedByTopic);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// listing is replaced by the current page's item, so every menu action applies to the
		// listing being shown. The pin location is recomputed for it and the menu is rebuilt.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listing = getStudyAidListingFromPosition(position);
				studyAidPinLocation = SubjectHelper.getStudyAidPinLocation(listing);

				String pinnedTo = "";
				if (studyAidPinLocation != null) {
					pinnedTo = String.format(", pinned to %s/%s", studyAidPinLocation.getSubject().getName(), studyAidPinLocation.getTopic().getName());
				}

				Log.d("ResourcePreviewActivity.onCreate",
						String.format("Viewing preview for study aid %s (\"%s\")%s.",
								listing.getId(), listing.getName(), pinnedTo));

				invalidateOptionsMenu();
			}
		});
	}

	/**
	 * When the subject list changes, for example after PinHandler or UnpinHandler call
	 * requestSubjects, the pin location is read again for the current listing and the menu
	 * redrawn.
	 */
	private BroadcastReceiver subjectsUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			studyAidPinLocation = SubjectHelper.getStudyAidPinLocation(listing);
			ResourcePreviewActivity.this.invalidateOptionsMenu();
		}
	};

	/**
	 * Lets other components ask this screen to rebuild its menu.
	 */
	BroadcastReceiver reloadMenuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadMenu();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so these broadcasts reach the activity only
		// while it is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(subjectsUpdatedReceiver, new IntentFilter("SUBJECTS_UPDATED_BROADCAST"));
		LocalBroadcastManager.getInstance(this).registerReceiver(reloadMenuReceiver, new IntentFilter("RELOAD_MENU_BROADCAST"));

		// A non-null mSearchView means the menu has already been created once.
		if (mSearchView != null) {
			supportInvalidateOptionsMenu();
		}

		Globals.isLowerLevelFragment = false;
		trackScreen("Preview Screen");

		reloadMenu();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(subjectsUpdatedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadMenuReceiver);
		super.onPause();
	}

	@Override
	protected boolean usesProfile() {
		return false;
	}

	/**
	 * The superclass's parameter map is returned unchanged to the caller.
	 */
	@Override
	protected Map<String, Object> afterPermissionResult(String permissionAction, Map<String, Boolean> permissionResults) {
		Map<String, Object> parameters = super.afterPermissionResult(permissionAction, permissionResults);

		if (permissionAction.equals(PERMISSION_REQUEST_ACTION_DOWNLOAD_AUTHOR_PROFILE_IMAGE)) {
			if (parameters != null && permissionResults.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) && parameters.containsKey("AVATAR_URL") && parameters.containsKey("DOWNLOAD_LISTENER_KEY")) {
			}
		}

		return parameters;
	}

	/**
	 * The search view on this screen starts collapsed.
	 */
	@Override
	protected boolean isAlwaysExpanded() {
		return false;
	}

	/**
	 * Called from both onCreateOptionsMenu and onPrepareOptionsMenu. The item is hidden until
	 * Globals.subjects is loaded. Once it is, the icon shows pinned when a pin location is known
	 * and unpinned otherwise.
	 */
	private void setupPinMenuItem(Menu menu) {
		pinMenuItem = menu.findItem(R.id.action_pin);
		Log.d("ResourcePreviewActivity.onCreateOptionsMenu", studyAidPinLocation != null ? "Study aid is already pinned." : "Study aid is not pinned.");

		if (Globals.subjects != null) {
			int imageResourceId = R.drawable.ic_action_pin;
			if (studyAidPinLocation != null) {
				imageResourceId = R.drawable.ic_action_pinned;
			}

			pinMenuItem.setIcon(imageResourceId);
			pinMenuItem.setVisible(true);
		} else {
			pinMenuItem.setVisible(false);
		}
	}

	@Override
	protected void setupSearchView(MenuItem searchItem) {
		// Reaches private fields of the support SearchView and TextView by reflection. If a lookup
		// throws, the remaining styling is skipped and the setup below still runs.
		try {      // hide the close button and use a custom cursor in the search text field
			Field searchField = SearchView.class.getDeclaredField("mCloseButton");
			searchField.setAccessible(true);
			ImageView closeBtn = (ImageView) searchField.get(mSearchView);
			closeBtn.setImageDrawable(null);

			for (TextView tv : UIUtils.findChildrenByClass(mSearchView, TextView.class)) {
				Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(tv, R.drawable.search_cursor);
			}
		} catch (Exception e) {
		}

		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			// With isAlwaysExpanded false, the item always sits in the action bar and collapses
			// into an icon when not in use.
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			// Uses the searchable configuration declared for this activity, which the default
			// submit action relies on.
			SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
			mSearchView.setSearchableInfo(info);
		}

		mSearchView.setOnQueryTextListener(this);
	}

	/**
	 * Not pinned: open the chooser to pin. Pinned and owned by this user: open the chooser to
	 * move, since it cannot be unpinned. Pinned and not owned: offer move or unpin in a popup.
	 */
	private void onPinOptionSelected() {
		if (studyAidPinLocation != null) {
			if (listing.isOwnedByCurrentUser(context)) {
				// can't unpin this study aid, just move it
				Log.d("ResourcePreviewActivity.onPinOptionSelected", String.format("Study aid \"%s\" was created by the current user, so it can't be unpinned.", listing.getName()));
				showPinScreen(PinMode.MOVE);
			} else {
				showUnpinMenu();
			}
		} else {
			showPinScreen(PinMode.PIN);
		}
	}

	/**
	 * The chosen mode travels to the chooser, and its result returns to onActivityResult under the
	 * same request code.
	 */
	private void showPinScreen(PinMode pinMode) {
		Intent pinStudyAidIntent = new Intent(this, ChoosePinLocationActivity.class);
		pinStudyAidIntent.putExtra("PIN_MODE", pinMode.name());
		startActivityForResult(pinStudyAidIntent, Constants.ACTIVITY_REQUEST_CODE_CHOOSE_PIN_LOCATION);
		overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
	}

	private void showUnpinMenu() {
		// The popup is anchored to the pin item's view in the action bar.
		View view = findViewById(R.id.action_pin);
		PopupMenu unpinMenu = new PopupMenu(context, view);
		unpinMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Clicks on any other item return false and are not consumed.
				boolean consumeClick = false;

				switch (item.getItemId()) {
					case R.id.pin_study_aid_move_menu_item:
						showPinScreen(PinMode.MOVE);
						consumeClick = true;
						break;
					case R.id.pin_study_aid_unpin_menu_item:
						showUnpinConfirmationDialog();
						consumeClick = true;
						break;
				}

				return consumeClick;
			}
		});

		MenuInflater inflater = unpinMenu.getMenuInflater();
		inflater.inflate(R.menu.pin_study_aid_menu, unpinMenu.getMenu());
		unpinMenu.show();
	}

	/**
	 * The message names the pin as "subject/topic", for example "Biology/Cells". It needs
	 * studyAidPinLocation to be non-null, which the popup's caller checked. Yes sends the unpin
	 * request to unpinHandler; No just closes the dialog.
	 */
	private void showUnpinConfirmationDialog() {
		String pinPath = String.format("%s/%s", studyAidPinLocation.getSubject().getName(), studyAidPinLocation.getTopic().getName());

		String title = getString(R.string.unpin_study_aid_dialog_title);
		String message = String.format(getString(R.string.unpin_study_aid_dialog_message), pinPath);
		String yesButtonCaption = getString(R.string.yes);
		String noButtonCaption = getString(R.string.no);

		DialogHelper.showDialogWithOptions(context, title, message, yesButtonCaption, noButtonCaption,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StudyAidHelper.unpinStudyAid(ResourcePreviewActivity.this, listing.getId(), unpinHandler);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}


	/**
	 * Assigned in onCreate and passed to StudyAidHelper, which delivers each server reply to them
	 * as a Message.
	 */
	public Handler pinHandler;
	public Handler unpinHandler;
	public Handler studyAidHandler;

	/**
	 * When hasPublished is true, the listing must be published to share. Otherwise it must be
	 * public. Each failing case shows its own explanation dialog instead of the share dialog.
	 */
	public void shareButtonPressed() {
		if (listing.hasPublished()) {
			if (listing.isPublished()) {
				showShareDialog();
			} else {
				DialogHelper.showDialog(context, R.string.oops, R.string.share_not_published_alert);
			}
		} else {
			if (listing.isPublic()) {
				showShareDialog();
			} else {
				DialogHelper.showDialog(context, R.string.oops, R.string.share_private_alert);
			}
		}
	}

	/**
	 * The dialog gets the study aid's id, type and description as arguments under these keys.
	 */
	private void showShareDialog() {
		DialogFragment shareStudyAidDialog = new ShareStudyAidDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("STUDY_AID_ID", listing.getId());
		arguments.putString("STUDY_AID_TYPE", listing.getClazz());
		arguments.putString("STUDY_AID_DESCRIPTION", listing.getDescription());
		shareStudyAidDialog.setArguments(arguments);

		shareStudyAidDialog.show(getSupportFragmentManager(), "ShareStudyAidDialogFragment");
	}

	public ResourceListAdapter resourceListAdapter;
	public ArrayList<StudyAidListing> relatedByTag;
	private ArrayList<StudyAidListing> relatedByTopic;

	boolean ownsResource = false;

	/**
	 * Positions match because the pager adapter was built from this same list.
	 */
	private StudyAidListing getStudyAidListingFromPosition(int position) {
		return relatedByTopic.get(position);
	}

	public boolean getLoadingResource() {
		return loadingResource;
	}

	public void setLoadingResource(boolean loadingResource) {
		this.loadingResource = loadingResource;
	}

	/**
	 * The weak reference lets a finished activity be collected while a reply is still pending;
	 * messages arriving after that are dropped. On success it builds the player intent for the
	 * returned study aid and starts it. A parse failure is logged with the request URL.
	 */
	private static class GetStudyAidHandler extends Handler {
		private WeakReference<ResourcePreviewActivity> activity;

		public GetStudyAidHandler(ResourcePreviewActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			if (activity.get() == null) {
				return;
			}
			Bundle bundle = message.getData();
			String url = bundle.getString("target_url");
			// Reply bundles carry "response" on a server answer, "error" on a described failure,
			// or neither on a connection failure.
			if (bundle.containsKey("response")) {
				String dataString = bundle.getString("response");
				try {
					JSONObject json = new JSONObject(dataString);
					// optBoolean gives false when the key is missing, so only an explicit true
					// success opens the player.
					if (json.optBoolean("success")) {
						StudyAidResponse studyAidResponse = new StudyAidResponse(json);
						Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(activity.get(), studyAidResponse.getStudyAid());
						activity.get().trackEvent("User", "View Study Aid", "Preview");
						activity.get().startActivity(intent);
						activity.get().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
					}
				} catch (Exception ex) {
					Log.e("ResourcePreviewActivity.studyAidHandler", ex.toString());
					CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("ResourcePreviewActivity.GetStudyAidHandler:" + url, ex));
				}
			} else if (bundle.containsKey("error")) {
				DialogHelper.showConnectionErrorDialog(activity.get(), bundle.getString("error"));
			} else {
				DialogHelper.showConnectionErrorDialog(activity.get());
			}
			// Mark the resource as no longer loading
			activity.get().setLoadingResource(false);
		}

	}

	/**
	 * On success it shows a toast for the mode used, then refreshes the profile and the subject
	 * list, which leads to a SUBJECTS_UPDATED refresh of the pin location. On a failed response,
	 * connection error or parse error it clears studyAidPinLocation, undoing the value
	 * onTopicSelected set ahead of the reply.
	 */
	private static class PinHandler extends Handler {

		private WeakReference<ResourcePreviewActivity> activity;

		public PinHandler(ResourcePreviewActivity activity) {
			this.activity = new WeakReference<>(activity);
		}


		@Override
		public void handleMessage(Message message) {
			if (activity.get() == null) {
				return;
			}
			Bundle bundle = message.getData();
			String url = bundle.getString("target_url");
			if (bundle.containsKey("response")) {
				String dataString = bundle.getString("response");
				try {
					JSONObject jsonResponse = new JSONObject(dataString);
					if (jsonResponse.optBoolean("success")) {
						PinMode pinMode = PinMode.PIN;
						// The mode defaults to PIN when the reply omits it, so the pin-complete
						// toast is shown.
						if (bundle.containsKey("PIN_MODE")) {
							pinMode = PinMode.valueOf(bundle.getString("PIN_MODE"));
						}

						DialogHelper.showToast(activity.get(), pinMode == PinMode.PIN ? R.string.pin_complete_message : R.string.move_complete_message);

						ProfileService.requestProfile(activity.get());
						activity.get().requestSubjects();

						activity.get().invalidateOptionsMenu();
					} else {
						activity.get().studyAidPinLocation = null;

						String status = jsonResponse.optString("status");
						// A quota_reached status opens the upgrade overlay instead of an error
						// dialog. Other failures show the server's message, or a default pin error
						// when it is empty.
						if (status.equalsIgnoreCase("quota_reached")) {
							activity.get().showUpgradeOverlay(UpgradeTrigger.PIN_STUDY_AID);
						} else {
							String title = activity.get().getString(R.string.oops);
							String errorMessage = jsonResponse.optString("message");
							if (TextUtils.isEmpty(errorMessage)) {
								errorMessage = activity.get().getString(R.string.pin_error_dialog_message);
							}
							DialogHelper.showDialog(activity.get(), title, errorMessage);
						}
					}
				} catch (Exception ex) {
					activity.get().studyAidPinLocation = null;

					Log.e("ResourcePreviewActivity.pinHandler", ex.toString());
					CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("ResourcePreviewActivity.PinHandler:" + url, ex));
				}
			} else if (bundle.containsKey("error")) {
				activity.get().studyAidPinLocation = null;
				DialogHelper.showConnectionErrorDialog(activity.get(), bundle.getString("error"));
			} else {
				activity.get().studyAidPinLocation = null;
				DialogHelper.showConnectionErrorDialog(activity.get());
			}
		}
	}

	/**
	 * The trigger name is passed to the overlay activity as an extra.
	 */
	private void showUpgradeOverlay(UpgradeTrigger pinStudyAid) {
		Intent upgradeActivityIntent = new Intent(this, UpgradeOverlayActivity.class);
		upgradeActivityIntent.putExtra("UPGRADE_TRIGGER", pinStudyAid.name());
		showOverlayActivity(upgradeActivityIntent, 1001);
	}

	/**
	 * Only a successful reply clears studyAidPinLocation. Failures leave the listing shown as
	 * pinned and report the server message, a default message or a connection error.
	 */
	private static class UnpinHandler extends Handler {

		private WeakReference<ResourcePreviewActivity> activity;

		public UnpinHandler(ResourcePreviewActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			if (activity.get() == null) {
				return;
			}
			Bundle bundle = message.getData();
			String url = bundle.getString("target_url");

			if (bundle.containsKey("response")) {
				String dataString = bundle.getString("response");
				try {
					JSONObject jsonResponse = new JSONObject(dataString);
					if (jsonResponse.optBoolean("success")) {
						DialogHelper.showToast(activity.get(), R.string.unpin_complete_message);
						ProfileService.requestProfile(activity.get());
						activity.get().requestSubjects();
						activity.get().studyAidPinLocation = null;

						activity.get().invalidateOptionsMenu();
					} else {
						String title = activity.get().getString(R.string.oops);
						String errorMessage = jsonResponse.optString("message");
						if (TextUtils.isEmpty(errorMessage)) {
							errorMessage = activity.get().getString(R.string.unpin_error_dialog_message);
						}
						DialogHelper.showDialog(activity.get(), title, errorMessage);
					}
				} catch (Exception ex) {
					Log.e("ResourcePreviewActivity.unpinHandler", ex.toString());
					CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("ResourcePreviewActivity.UnpinHandler:" + url, ex));
				}
			} else if (bundle.containsKey("error")) {
				DialogHelper.showConnectionErrorDialog(activity.get(), bundle.getString("error"));
			} else {
				DialogHelper.showConnectionErrorDialog(activity.get());
			}
		}
	}


	/**
	 * Chooses the model class from the object's clazz string. Any other or absent value yields an
	 * UnsupportedStudyAid, so the result is never null.
	 */
	@NonNull
	public
	StudyAid getStudyAidFromJSON(JSONObject obj) {
		StudyAid studyAid;
		String resourceType = obj.optString("clazz");

		if (resourceType.equals("MindMap")) {
			studyAid = new MindMap(obj);
		} else if (resourceType.equals("Quiz")) {
			studyAid = new Quiz(obj);
		} else if (resourceType.equals("Note")) {
			studyAid = new Note(obj);
		} else if (resourceType.equals("FlashCardDeck")) {
			studyAid = new FlashCardDeck(obj);
		} else if (resourceType.equals("SlideSet")) {
			studyAid = new SlideSet(obj);
		} else {
			// this is a study aid type we can't open!
			studyAid = new UnsupportedStudyAid(obj);
		}

		return studyAid;
	}
}
