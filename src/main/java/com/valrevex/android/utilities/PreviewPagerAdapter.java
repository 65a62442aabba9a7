/*
 * Pages through related study-aid listings, creating one preview fragment per listing along with
 * the hosting activity's subject id and origin string.
 */
package com.valrevex.android.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.fragments.ResourcePreviewFragment;
import com.obdevan.android.library.model.StudyAidListing;

import java.util.ArrayList;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<StudyAidListing> relatedResources;
    private ResourcePreviewActivity context;

    public PreviewPagerAdapter(ResourcePreviewActivity context, FragmentManager fm, ArrayList<StudyAidListing> relatedResources) {
        super(fm);
        this.context = context;
        this.relatedResources = relatedResources;
    }

    @Override
    public Fragment getItem(int position) {

        // Each page gets its listing's id and title, the listing itself, the full list and its own
        // position, so the fragment knows its place among the siblings; FragmentPagerAdapter calls
        // this only when no fragment for that position exists yet.
        Fragment fragment = ResourcePreviewFragment.newInstance(context, context.getParentSubjectId(), context.getOriginString(),
                relatedResources.get(position).getId(), relatedResources.get(position).getTitle(), relatedResources.get(position), relatedResources, position);

        return fragment;
    }

    @Override
    public int getCount() {

        // A null list counts as zero pages, so the pager then never calls getItem.
        return relatedResources == null ? 0 : relatedResources.size();
    }
}
