/*
 * Shows an advert slot in the feed. setData ignores the feed item, the download flag, the click
 * listener and the position. It tags the ad view with this holder and sizes it for the device. It
 * then attaches a new AdvertListener, built with the ad view and the default banner, and asks that
 * listener to load.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Advert;
import com.obdevan.android.library.utilities.AdvertListener;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdvertViewHolder extends ActivityViewHolder<Advert> {

    /**
     * Replaced with a new listener on each setData, so a rebound holder never keeps the previous
     * listener.
     */
    AdvertListener advertListener;

    @BindView(R.id.publisherAdView) PublisherAdView adView;
    @BindView(R.id.advert_default_view)  ImageView  defaultBanner;

    public AdvertViewHolder(View v) {
        super(v);
    }

    @Override
    public void setData(Context context, Advert advert, boolean isImageDownloadAllowed,
            StatusUpdateClickListener listener, int position) {
        // The ad view's tag points back to this holder, so code that only has the ad view can
        // reach its holder.
        adView.setTag(this);
        adView.setAdSizes(DeviceHelper.getAdSize(context));
        advertListener = new AdvertListener(adView, defaultBanner);
        adView.setAdListener(advertListener);
        advertListener.loadAdvert();
    }
}
