/*
 * Shows a note as swipeable pages, each a NotePageFragment built from the note's shared config and
 * one of its pages, with a counter reading 'n of total'. The note comes from saved state when the
 * activity is recreated, or from the global temporary holder on first launch. onSaveInstanceState
 * stores it again along with the analytics flag. The index screen and selectPage let the reader
 * jump directly to a page.
 */
package com.valrevex.android.notes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseWebViewStudyAidActivity;
import com.obdevan.android.library.model.Note;
import com.obdevan.android.library.model.NotePage;
import com.obdevan.android.library.utilities.FragmentPagerAdapter;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.imagedownload.ImageDownloader;

import java.util.ArrayList;

public class ResponsiveNotesActivity extends BaseWebViewStudyAidActivity {

    @BindView(R.id.notes_view_pager)
    ViewPager viewPager;

    @BindView(R.id.activity_notes_page_count)
    TextView pageCountTextView;

    private ImageDownloader imageDownloader;
    /**
     * Holds one fragment per note page in page order; selectPage checks its bounds against this
     * list's size.
     */
    ArrayList<Fragment> pageFragments = new ArrayList<>();
    private Note note;
    /**
     * Stays true until the first onResume records the screen view, and is persisted so a recreated
     * activity does not track the screen again.
     */
    private boolean trackAnalytics = true;

    public ResponsiveNotesActivity() {
        super();
    }

    @Override
    public View getContentLayout() {
        return viewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before any use of viewPager or pageCountTextView below.
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            trackAnalytics = savedInstanceState.getBoolean("trackAnalytics");
            note = (Note) savedInstanceState.get("note");
        } else {
            // On first creation the note is taken from Globals' temporary holder, so that holder
            // must be set before this activity starts.
            note = (Note) Globals.getTempStudyAidHolder();
        }
        UIUtils.configureActionBar(this, StudyAidHelper.formatTitle(this, note.getTitle()));
        // Notes that carry a config are shown with no pager padding; other notes keep the layout's
        // padding.
        if (note.getNoteConfig() != null) {
            viewPager.setPadding(0, 0, 0, 0);
        }
        for(NotePage page: note.getNotePages()){
            NotePageFragment fragment = NotePageFragment.newInstance(note.getNoteConfig(), page);
            pageFragments.add(fragment);
        }
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(this, getSupportFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);

		/* We do this so that each fragment (MAX 7) stays in memory.
         * This stops the web view from re-rendering every time the user swipes.
		 * 
		 * Obviously this could be expensive when there is a lot of data and we should
		 * perhaps keep an eye on this.
		 */
        int defaultOffscreenPageLimit = 3;
        // The limit is the smaller of (page count minus one) and 3. For example, 2 pages give 1
        // and 10 pages give 3, so a note of up to 4 pages keeps every page alive.
        int offscreenPageLimit = note.getNotePages().size()-1 <=defaultOffscreenPageLimit ? note.getNotePages().size()-1 : defaultOffscreenPageLimit;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageCountTextView.setText((position + 1) + " " + getString(R.string.of) + " " + note.getNotePages().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the counter for the initial item, since the listener above reports only later page
        // changes.
        pageCountTextView.setText((viewPager.getCurrentItem() + 1) + " " + getString(R.string.of) + " " + note.getNotePages().size());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackAnalytics) {
            trackScreen("Note Screen");
            trackAnalytics = false;
        }
    }

    @Override
    protected void launchIndexActivity() {
        Intent indexActivityIntent = new Intent(this, NoteIndexActivity.class);
        // The index screen receives the page list and the formatted title, and its result comes
        // back under INDEX_REQUEST_CODE.
        indexActivityIntent.putParcelableArrayListExtra("PAGES", note.getNotePages());
        indexActivityIntent.putExtra("TITLE", StudyAidHelper.formatTitle(this, note.getTitle()));
        startActivityForResult(indexActivityIntent, INDEX_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    protected String getImageCacheDirectoryName() {
        return "note_images";
    }

    /**
     * Created on first request and reused after that.
     */
    public ImageDownloader getImageDownloader() {
        if (imageDownloader == null) {
            imageDownloader = new ImageDownloader();
        }
        return imageDownloader;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_notes_responsive;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("trackAnalytics", trackAnalytics);
        outState.putParcelable("note", note);
    }

    @Override
    protected void selectPage(int index) {
        // Out-of-range indexes, including -1, are ignored; a valid index jumps to the page without
        // the swipe animation.
        if (index > -1 && index < pageFragments.size()) {
            viewPager.setCurrentItem(index, false);
        }
    }

}
