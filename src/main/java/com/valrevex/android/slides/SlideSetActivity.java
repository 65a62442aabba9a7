/*
 * Shows a slide set, read from the Parcelable intent extra STUDY_AID_OBJECT, as a vertical pager
 * holding one SlideFragment per slide. The pager is filled only once themes CSS is at hand: from
 * saved state, from a download whose reply DownloadThemesCssHandler handles and writes to the file
 * cache, or from the cached slide_themes.css when offline or when the reply has no response. The
 * CSS, the analytics flag and the current page are kept in the instance bundle across recreation.
 * launchIndexActivity passes the set and CSS to SlideIndexActivity, and selectPage jumps to a
 * chosen slide.
 */
package com.valrevex.android.slides;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseWebViewStudyAidActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Slide;
import com.obdevan.android.library.model.SlideSet;
import com.obdevan.android.library.model.SlideSetConfig;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.FragmentPagerAdapter;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.file.FileHelper;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class SlideSetActivity extends BaseWebViewStudyAidActivity {

	@BindView(R.id.slide_set_activity_view_pager) VerticalViewPager viewPager;

	private final String STATE_TRACK_ANALYTICS = "TRACK_ANALYTICS";

	private final String STATE_FULL_HTML = "FULL_HTML";
	private final String STATE_THEMES_CSS = "THEMES_CSS";
	private final String STATE_CURRENT_PAGE = "CURRENT_PAGE";

	/**
	 * Stays true until the screen is tracked once; it is saved in the bundle so that recreation
	 * does not track it again.
	 */
	private boolean trackAnalytics = true;

	private SlideSet slideSet;

	private String fullHtml;
	private String themesCss;

	/**
	 * Restored from saved state and applied in populateSlideViewPager; 0 shows the first slide.
	 */
	private int currentPage = 0;

	private ArrayList<Fragment> slideFragments;

	private Handler downloadThemesCssHandler;

	@Override
	public View getContentLayout() {
		return viewPager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		// Recover state.
		if (savedInstanceState != null) {
			trackAnalytics = savedInstanceState.getBoolean(STATE_TRACK_ANALYTICS);
			fullHtml = savedInstanceState.getString(STATE_FULL_HTML);
			themesCss = savedInstanceState.getString(STATE_THEMES_CSS);
			currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE);
		}
		// The handler is created before any download starts so it can receive the reply; it holds
		// this activity only through a WeakReference.
		downloadThemesCssHandler = new DownloadThemesCssHandler(this);

		// Throws ObdeVanException when the intent has no STUDY_AID_OBJECT extra.
		slideSet = getSlideSetFromIntent();

		UIUtils.configureActionBar(this, StudyAidHelper.formatTitle(this, slideSet.getTitle()));

		// While the YouTube player flag is set, the pager is not filled here; the flag is reset
		// and the loading dialog hidden instead.
		if (!isYouTubePlayerOpen()) {

			// isEmpty covers both null, on a fresh start, and an empty saved string.
			if (TextUtils.isEmpty(themesCss)) {
				if (ApiClient.getInstance().doesDeviceHaveConnection(this)) {
					// No Themes CSS, need to download from Web API.
					downloadThemesCss();
				} else {
					// Attempt to read Themes CSS file from cache.
					themesCss = FileHelper.readTextFile(getFileCacheDirectoryPath(), "slide_themes.css");

					populateSlideViewPager();
				}
			} else {
				// Have Themes CSS, no need to download.
				populateSlideViewPager();
			}
		} else {
			// Reset YouTube player open flag.
			setYouTubePlayerOpen(false);
			hideLoadingProgressDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();		

		// Tracks the screen only on the first resume.
		if (trackAnalytics) {
			trackScreen("Slide Set Screen");
			trackAnalytics = false;
		}
	}

	@Override
	public void onDestroy() {
		((DownloadThemesCssHandler) downloadThemesCssHandler).activity.clear();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putBoolean(STATE_TRACK_ANALYTICS, trackAnalytics);
		
		outState.putString(STATE_FULL_HTML, fullHtml);
		outState.putString(STATE_THEMES_CSS, themesCss);
		// Saves the pager's live position rather than the currentPage field, so the slide the user
		// scrolled to comes back.
		outState.putInt(STATE_CURRENT_PAGE, viewPager.getCurrentItem());
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String getImageCacheDirectoryName() {
		return "slide_images";
	}

	@Override
	protected String getFileCacheDirectoryName() {
		return "slide_files";
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_slide_set;
	}

	private SlideSet getSlideSetFromIntent() {

		Intent intent = getIntent();

		if (!intent.hasExtra("STUDY_AID_OBJECT")) {
			throw new ObdeVanException(String.format("%s was not passed a slide set to display!", this.getClass().getSimpleName()));
		}

		return intent.getParcelableExtra("STUDY_AID_OBJECT");
	}

	private void downloadThemesCss() {
		// A GET request with no body; its reply arrives as a Message on downloadThemesCssHandler.
		ApiClient.getInstance().doCallWithNoBody(SlideSetActivity.this, EnvironmentHelper.getSlideThemesCssUrl(), "GET", false, null, downloadThemesCssHandler);
	}

	private void populateSlideViewPager() {

		int maxOffscreenPageLimit = 3;

		slideFragments = new ArrayList<>();
		// Builds one fragment per entry in getSlides and pairs it with the HTML at the same index
		// in getSlidesHtml.
		for (int i = 0; i < slideSet.getSlides().size(); i++) {
			SlideFragment slideFragment = SlideFragment.newInstance(slideSet.getSlides().get(i), slideSet.getSlidesHtml().get(i));
			slideFragments.add(slideFragment);
		}

		PagerAdapter pagerAdapter = new FragmentPagerAdapter(this, getSupportFragmentManager(), slideFragments);

		viewPager.setAdapter(pagerAdapter);

		// The limit is the smaller of the slide count and 3: two slides give 2, ten slides give 3.
		int offscreenPageLimit = slideFragments.size() < maxOffscreenPageLimit ? slideFragments.size() : maxOffscreenPageLimit;
		viewPager.setOffscreenPageLimit(offscreenPageLimit);

		viewPager.setCurrentItem(currentPage);

		hideLoadingProgressDialog();
	}

	@Override
	protected void launchIndexActivity() {
		Intent intent = new Intent(this, SlideIndexActivity.class);
		intent.putExtra("SLIDES", slideSet);
		intent.putExtra("CSS", themesCss);
		intent.putExtra("TITLE", StudyAidHelper.formatTitle(this, slideSet.getTitle()));
		// INDEX_REQUEST_CODE tags the result; the set, the CSS and the formatted title go as the
		// extras SLIDES, CSS and TITLE.
		startActivityForResult(intent, INDEX_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
	}

	@Override
	protected void selectPage(int index) {
		// Indexes outside 0 to size-1, including -1, are ignored; slideFragments is set only by
		// populateSlideViewPager, so this needs the pager to be filled first.
		if (index > -1 && index < slideFragments.size()) {
			viewPager.setCurrentItem(index, false);
		}
	}

	public String getThemesCss() {
		return themesCss;
	}
	
	public SlideSetConfig getSlideConfig() {
		return slideSet.getConfig();
	}

	/**
	 * Receives the CSS download reply on the thread of its Looper and fills the pager, keeping
	 * only a weak link to the activity.
	 */
	private static class DownloadThemesCssHandler extends Handler {

		private WeakReference<SlideSetActivity> activity;

		public DownloadThemesCssHandler(SlideSetActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {

			// The activity may have been collected or destroyed before the download finished.
			if (activity.get() == null) {
				return;
			}

			Bundle bundle = message.getData();

			// A "response" key means the download succeeded: the CSS is stored, cached and used to
			// build the pages; otherwise the cached file is read instead.
			if (bundle.containsKey("response")) {

				String cssString = bundle.getString("response");

				activity.get().themesCss = cssString;

				// Writing the CSS to the file cache lets a later offline start read it in
				// onCreate.
				FileHelper.writeTextToFile(activity.get().getFileCacheDirectoryPath(), "slide_themes.css", activity.get().themesCss);

				activity.get().populateSlideViewPager();
			} else {
				activity.get().themesCss = FileHelper.readTextFile(activity.get().getFileCacheDirectoryPath(), "slide_themes.css");
				activity.get().populateSlideViewPager();
			}
		}
	}

}
