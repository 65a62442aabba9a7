package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valrevex.android.R;
import com.valrevex.android.fragments.StudyAidPreviewOrigin;
import com.obdevan.android.library.model.Filter;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.search.BaseSearchActivity;

import java.util.ArrayList;

/**
 * The app's searchable screen: the toolbar search views send their query here (ACTION_SEARCH),
 * the results are listed by type filter, and a tapped result opens its preview.
 */
public class SearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The filters must be there before the base class runs the first search.
        FILTERS = new ArrayList<>();
        FILTERS.add(new Filter("all", R.string.activity_feed_filter_all));
        FILTERS.add(new Filter("flash_card_deck", R.string.flash_card_deck));
        FILTERS.add(new Filter("mind_map", R.string.mind_map));
        FILTERS.add(new Filter("flowchart", R.string.flowchart));
        FILTERS.add(new Filter("note", R.string.note));
        FILTERS.add(new Filter("quiz", R.string.quiz));
        FILTERS.add(new Filter("slide_set", R.string.slide_set));

        // Results stay when a preview is opened, so Back returns to them.
        isBackEnabled = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class consumes every item, so the filter is handled before it.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent view, so rows the base class adds besides results are
        // handled here too.
        Object item = parent.getItemAtPosition(position);
        // Taps on rows that are not a study aid listing do nothing.
        if (!(item instanceof StudyAidListing)) {
            return;
        }

        Intent intent = new Intent(this, ResourcePreviewActivity.class);
        intent.putExtra("STUDY_AID_LISTING_OBJECT", (StudyAidListing) item);
        // The results loaded so far go to the preview as related resources, but only once any have
        // been loaded.
        if (allPages != null) {
            intent.putParcelableArrayListExtra("RELATED_RESOURCES", allPages);
        }
        // The origin is passed by its enum name, so renaming the SEARCH constant changes what the
        // preview receives.
        intent.putExtra("STUDY_AID_ORIGIN", StudyAidPreviewOrigin.SEARCH.name());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    @Override
    public void onLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press behaves exactly like a tap.
        onClick(parent, view, position, id);
    }
}
