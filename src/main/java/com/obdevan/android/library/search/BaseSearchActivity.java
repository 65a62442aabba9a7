/*
 * Runs a paged search against the remote API for the query carried by an ACTION_SEARCH intent, and
 * shows the results in a list that grows as the user scrolls. onCreate shows a progress dialog and
 * calls searchResources, which bumps the page counter and issues a GET whose reply comes back to
 * SearchResultsHandler. The handler parses the reply, appends the page to allPages and clears
 * isLoadingResults; SearchScrollListener then asks for the next page near the end of the list.
 * Picking a filter resets allPages, page and the loading flag before searching again. Subclasses
 * decide what a row click does and can adjust the menu through the protected hooks.
 */
package com.obdevan.android.library.search;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Filter;
import com.obdevan.android.library.model.SearchResponse;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseSearchActivity extends BaseActivity {

	private Context context = this;
	/**
	 * Stays empty unless the launching intent is ACTION_SEARCH, and is reused unchanged for every
	 * later page and filter change.
	 */
	private String query = "";
	private Menu mainMenu = null;
	/**
	 * Static list shared by searchResources and showFilterDialog, both of which index it with
	 * checkedFilter, so it must be filled before onCreate runs.
	 */
	public static ArrayList<Filter> FILTERS;
	/**
	 * Index into FILTERS of the selected filter; it starts at 0 and is set by the filter dialog.
	 */
	protected int checkedFilter;

	/**
	 * Keeps track of the current page identifier in the List
	 * so that when we get to the end of the list we load more 
	 * results.
	 */
	protected int page;
	/**
	 * When false, onStop finishes the activity, so leaving the screen discards it instead of
	 * keeping it for a return.
	 */
	protected boolean isBackEnabled;
	protected AlertDialog progress;
	protected BaseAdapter adapter;
	/**
	 * The first page's list object itself becomes allPages and later pages are appended to it.
	 * Because the adapter wraps this same list, notifyDataSetChanged is enough to show appended
	 * rows. Null means no page has arrived since the last reset.
	 */
	protected ArrayList<StudyAidListing> allPages;
	protected Handler searchResultsHandler;
	/**
	 * The most recent page; the scroll listener stops asking for more once it is empty.
	 */
	private ArrayList<StudyAidListing> currentPage;
	protected SearchView mSearchView;
	/**
	 * Starts true so the scroll listener cannot request a second page while the first is still
	 * loading; every handled reply sets it back to false.
	 */
	private boolean isLoadingResults = true;

	/**
	 * Placeholder in string resources that is replaced by the query; for example, a resource "x
	 * [term]" with query "cats" becomes "x cats".
	 */
	private static final String TERM = "[term]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		final Intent intent = this.getIntent();
		// Any other action leaves query empty, and the search below still runs with the empty
		// string.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		}

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final String str = getString(R.string.results).replace(TERM, query);
		UIUtils.configureActionBar(this, str);

		final String progressTitle = getString(R.string.app_name);
		final String progressMsg = getString(R.string.searching).replace(TERM, query);

		progress = DialogHelper.getProgressDialog(context, progressTitle, progressMsg);
		// The handler dismisses this dialog once a reply arrives.
		progress.show();

		// Created before searchResources because the API call delivers its reply to this handler.
		searchResultsHandler = new SearchResultsHandler(this);

		searchResources(query);

		trackEvent("User", "Search", query);
	}

	/**
	 * Receives the API reply as a Message whose data Bundle holds the request URL under
	 * "target_url", plus either the body under "response" or, optionally, an error text under
	 * "error".
	 */
	private static class SearchResultsHandler extends Handler {
		private WeakReference<BaseSearchActivity> activity;

		public SearchResultsHandler(final BaseSearchActivity activity) {
			this.activity = new WeakReference<BaseSearchActivity>(activity);
		}
		@Override
		public void handleMessage(final Message m) {
			// The weak reference keeps the handler from holding the activity alive. A message
			// arriving after collection is ignored.
			final BaseSearchActivity activity = this.activity.get();
			if (activity == null)
				return;
			Bundle b = m.getData();
			final String url = b.getString("target_url");

			if (b.containsKey("response")) {
				String dataString = b.getString("response");
				try {
					JSONObject jsonResponse = new JSONObject(dataString);
					final boolean success = jsonResponse.getBoolean("success");
					// A reply with success false changes no list, but the finally block still
					// dismisses the progress dialog and updates the empty message.
					if (success) {
						final SearchResponse response = new SearchResponse(jsonResponse);
						activity.currentPage = response.getStudyAidListing();

						// On the first page after a reset, the adapter is built around the list.
						// Later pages are appended into the same list the adapter already holds.
						if (activity.allPages == null) {
							activity.allPages = activity.currentPage;
							activity.displayList(activity.allPages);
						} else {
							activity.allPages.addAll(activity.currentPage);
							activity.adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception ex) {
					Log.e(ex.toString(), "JSON returned by Search was empty...");
					// The URL is included so the logged failure shows which request's reply could
					// not be parsed.
					final ObdeVanException cex = new ObdeVanException("BaseSearchActivity.SearchResultsHandler:" + url, ex);
					CrashlyticsHelper.logNonFatalException(activity, cex);
				} finally {
					if (!activity.isFinishing() && activity.progress != null && activity.progress.isShowing())
						activity.progress.dismiss();

					// Cleared in finally so that paging can resume even after a failed parse. It
					// is also cleared when the message carries no "response" key.
					activity.isLoadingResults = false;

					// The empty message shows when no rows have built up, which includes the case
					// of a failed first page.
					if (activity.allPages != null && activity.allPages.size() >= 1)
						activity.findViewById(R.id.empty_message).setVisibility(View.GONE);
					else
						activity.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
				}
			} else {
				// A message with no response body is treated as a connection failure, and the
				// error text is shown when one was supplied.
				if (!activity.isFinishing() && activity.progress != null && activity.progress.isShowing())
					activity.progress.dismiss();
				activity.isLoadingResults = false;
				if (b.containsKey("error"))
					DialogHelper.showConnectionErrorDialog(activity, b.getString("error"));
				else
					DialogHelper.showConnectionErrorDialog(activity);
			}
		}
	}

	/**
	 * Called with allPages for the first page after each reset. The footer check keeps a filter
	 * change from adding a second footer, and the new adapter replaces the old one, so rows from
	 * the previous filter are dropped.
	 */
	protected void displayList(final ArrayList<StudyAidListing> resources) {
		final ListView resourceList = findViewById(android.R.id.list);
		if (resourceList.getFooterViewsCount() < 1) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View footerView = inflater.inflate(R.layout.list_footer, null, false);
			resourceList.addFooterView(footerView);
		}
		resourceList.setOnScrollListener(new SearchScrollListener());


		adapter = new ResourceListAdapter(this, R.layout.list_item_resource, resources);

		resourceList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final boolean doOnLongClick = false;
				if(doOnLongClick){
					BaseSearchActivity.this.onLongClick(parent, view, position, id);
				}else{
					BaseSearchActivity.this.onClick(parent, view, position, id);
				}
			}
		});
	}

	/**
	 * Subclasses decide what tapping a result row does.
	 */
	public abstract void onClick(final AdapterView<?> parent, final View view, final int position, final long id);

	public abstract void onLongClick(final AdapterView<?> parent, final View view, final int position, final long id);

	/**
	 * Passed as the last argument when the search URL is built; subclasses may override it to
	 * change that argument.
	 */
	protected boolean onlyReturnCopyAndEditableStudyAids() {
		return false;
	}

	/**
	 * Increments page before building the URL, so the first call after onCreate or a reset asks
	 * for page 1, the next for page 2, and so on. The filter's API name comes from FILTERS at
	 * checkedFilter.
	 */
	private void searchResources(final String query) {
		page += 1;
		final String filter = FILTERS.get(checkedFilter).getApiName();
		final String url = EnvironmentHelper.getSearchUrl(filter, query, page, onlyReturnCopyAndEditableStudyAids());
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, searchResultsHandler);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isBackEnabled) {
			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Collapses an open search view whenever the menu is prepared, so invalidating the menu in
		// onResume brings the screen back with the field closed.
		if (mSearchView.isShown()) {
			menu.findItem(R.id.action_search).collapseActionView();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mSearchView stays null until onCreateOptionsMenu has run, so the menu is invalidated
		// only after it exists.
		if (mSearchView != null) {
			supportInvalidateOptionsMenu();
		}
		if (shouldTrackGenericSearchScreen()) {
			trackScreen("Search Screen");
		}
	}

	/**
	 * Subclasses return false to skip the generic screen tracking.
	 */
	protected boolean shouldTrackGenericSearchScreen(){
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
		}

		// Returns true for every item, so no selection is passed on to the superclass.
		return true;
	}

	/**
	 * Shows FILTERS in a single-choice dialog with the current checkedFilter selected. Picking a
	 * row stores its index and restarts the search under the new filter.
	 */
	protected void showFilterDialog() {
		final FilterAdapter filterAdapter = new FilterAdapter(getLayoutInflater(), this, R.layout.list_item_search_filter, FILTERS);
		final DialogInterface.OnClickListener onFilterSelected = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				BaseSearchActivity.this.checkedFilter = which;
				final String filter = FILTERS.get(which).getApiName();
				Log.i("Filter", filter);
				BaseSearchActivity.this.onFilterSelected(filter);
				dialog.dismiss();
			}
		};

		DialogHelper.showSingleChoiceDialog(context, R.string.filter_dialog_title, getLayoutInflater().inflate(R.layout.dialog_list, null), filterAdapter, checkedFilter, onFilterSelected);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search, menu);
		mainMenu = menu;

		final MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		// Hides the action_items group while the search view is on screen and shows it again when
		// the view detaches, so the field has the toolbar to itself.
		mSearchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(final View v) {
				if (mainMenu != null) {
					mainMenu.setGroupVisible(R.id.action_items, true);
				}
			}

			@Override
			public void onViewAttachedToWindow(final View v) {
				if (mainMenu != null) {
					mainMenu.setGroupVisible(R.id.action_items, false);
				}
				if(v instanceof SearchView){
					// Let the SearchView fill as much space as possible instead of wrapping its content
					final SearchView searchView = (SearchView) v;
					final Toolbar.LayoutParams params = (android.support.v7.widget.Toolbar.LayoutParams) searchView.getLayoutParams();
					params.width = Toolbar.LayoutParams.MATCH_PARENT;
					searchView.setLayoutParams(params);
				}
			}
		});
		setupSearchView(searchItem);
		return true;
	}

	/**
	 * Uses reflection on private SearchView and TextView fields to blank the close button and swap
	 * the cursor drawable. If a field is missing, the exception is swallowed and the expansion and
	 * searchable setup below still run.
	 */
	@SuppressWarnings("unchecked")
	protected void setupSearchView(final MenuItem searchItem) {
		try {
			// Remove the X from the SearchView
			final Field searchField = SearchView.class.getDeclaredField("mCloseButton");
			searchField.setAccessible(true);
			final ImageView closeBtn = (ImageView) searchField.get(mSearchView);
			closeBtn.setImageDrawable(null);

			// Change the color of the search view cursor
			TextView textView;
			final List<?> children = UIUtils.findChildrenByClass(mSearchView, TextView.class);
			for(TextView v : (List<TextView>) children) {
				textView = v;
				final Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
				field.setAccessible(true);
				field.set(textView, R.drawable.search_cursor);
			}
		} catch (Exception e) {
			//Swallow whatever exception may come here......
		}
		// An always-expanded view shows the text field at once; otherwise the item collapses to an
		// icon that expands when tapped.
		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Links the view to this activity's searchable configuration so that a submitted query is
		// delivered as a search intent.
		if (searchManager != null) {
			final SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			mSearchView.setSearchableInfo(info);
		}
	}

	/**
	 * These callbacks return false, which SearchView treats as not handled, so its default
	 * behavior applies.
	 */
	public boolean onQueryTextChange(final String newText) {
		return false;
	}

	public boolean onQueryTextSubmit(final String query) {
		return false;
	}

	public boolean onClose() {
		return false;
	}

	/**
	 * Subclasses return true to keep the search field open instead of collapsed to an icon.
	 */
	protected boolean isAlwaysExpanded() {
		return false;
	}

	/**
	 * Resets paging so the next reply is treated as a first page. A null allPages makes the
	 * handler build a new adapter, page 0 makes searchResources ask for page 1, and
	 * isLoadingResults true blocks the scroll listener until that reply arrives.
	 */
	public void onFilterSelected(final String filter) {
		this.allPages = null;
		this.page = 0;
		this.isLoadingResults = true;

		showProgressDialog();
		searchResources(query);
	}

	/**
	 * Replaces the progress field, so the handler dismisses this dialog when the reply arrives.
	 */
	public void showProgressDialog() {
		progress = DialogHelper.getProgressDialog(this, R.string.app_name, R.string.loading);
		progress.show();
	}

	void onPostDisscusion() {

	}

	private class SearchScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			// Only lists of 20 or more rows page, and totalItemCount includes the footer. For
			// example, 20 results plus the footer give 21 rows and a threshold of 11. Showing rows
			// 0 to 8 gives lastInScreen 9, so nothing loads. Scrolling so that 9 rows show from
			// index 3 gives 12, which triggers a load.
			if (totalItemCount > 19) {
				final int lastInScreen = firstVisibleItem + visibleItemCount;

				/*
				 * Here we detect when we're 10 items away from the end of the
				 * list and then search again for more results to be loaded, until a
				 * page comes back empty.
				 */
				if ((lastInScreen >= totalItemCount - 10) && !isLoadingResults && !currentPage.isEmpty()) {
					// Set before the call so that further scroll events during the request do not
					// fire duplicate page requests.
					isLoadingResults = true;
					searchResources(query);
				}
			}
		}
	}
}
