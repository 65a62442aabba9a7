/*
 * ListView adapter that turns a list of study aid listings into rows. Listings flagged as adverts
 * get an ad layout whose ad view is sized for the device and loaded through an AdvertListener. The
 * other listings get the configured row layout, filled by populateRow. A new view is inflated on
 * every getView call; convertView is not reused. Replacing the list through setStudyAidListings
 * notifies observers so the list redraws.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.StudyAidListing;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

public class ResourceListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * May be null, in which case getCount reports 0.
     */
    private ArrayList<StudyAidListing> studyAidListings;
    private int layoutResourceId;
    /**
     * Holds only the listener of the most recently built advert row, because each advert row
     * overwrites it.
     */
    private AdvertListener advertListener;

    public ResourceListAdapter(final Context context, final int rowResource,
            final ArrayList<StudyAidListing> studyAidListings) {
        this.context = context;
        this.layoutResourceId = rowResource;
        // Going through the setter also calls notifyDataSetChanged, which has no effect before any
        // observer is registered.
        this.setStudyAidListings(studyAidListings);
    }
    
    public void setStudyAidListings(ArrayList<StudyAidListing> studyAidListings) {
        this.studyAidListings = studyAidListings;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowViewToReturn;

        if (studyAidListings.get(position).isAdvert()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowViewToReturn = inflater.inflate(R.layout.advert_resource_view, null);

            PublisherAdView publisherAdView = (PublisherAdView)rowViewToReturn.findViewById(R.id.publisherAdView);
            publisherAdView.setAdSizes(DeviceHelper.getAdSize(context));

            ImageView defaultAdvertView = (ImageView)rowViewToReturn.findViewById(R.id.advert_default_view);

            // The listener receives both the ad view and the fallback image from the same row, and
            // loading starts immediately.
            this.advertListener = new AdvertListener(publisherAdView, defaultAdvertView);
            publisherAdView.setAdListener(this.advertListener);
            this.advertListener.loadAdvert();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowViewToReturn = inflater.inflate(layoutResourceId, null);

            StudyAidListing studyAidList = studyAidListings.get(position);
            populateRow(rowViewToReturn, studyAidList);
        }

        return rowViewToReturn;
    }

    @Override
    public int getCount() {
        return studyAidListings != null ? studyAidListings.size() : 0;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return studyAidListings.get(position);
    }

    protected Context getContext() {
        return this.context;
    }

    /**
     * The listing's class string picks both the type label and the icon. The summary reads type,
     * the localized "by" string, then the author name; with type T and author A it becomes "T by
     * A".
     */
    protected void populateRow(final View rowView, final StudyAidListing studyAidListing) {
        String clazz = studyAidListing.getClazz();
        String type = StudyAidListing.getTypeString(context, clazz);
        
        ImageView typeIcon = (ImageView)rowView.findViewById(R.id.iv_type);
        typeIcon.setImageDrawable(StudyAidListing.getTypeIcon(context, clazz));
        
        TextView subjectTextView = (TextView) rowView.findViewById(R.id.tv_subject);
        subjectTextView.setText(studyAidListing.getTitle());

        TextView summaryTextView = (TextView) rowView.findViewById(R.id.tv_summary);
        summaryTextView.setText(type + " "
                + context.getString(R.string.by) + " "
                + studyAidListing.getAuthorFullName());

        TextView viewsTextView = (TextView) rowView.findViewById(R.id.tv_views);
        // The counts go through String.valueOf because setText with an int would treat it as a
        // string resource id.
        viewsTextView.setText(String.valueOf(studyAidListing.getViewCount()));

        TextView pinsTextView = (TextView) rowView.findViewById(R.id.tv_pins);
        pinsTextView.setText(String.valueOf(studyAidListing.getPinnedCount()));
    }
}
