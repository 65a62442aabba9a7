/*
 * Loads a targeted banner ad and switches between the ad view and a fallback image depending on
 * the outcome. Requests carry language, classification and plan targeting taken from the global
 * profile, and nothing is sent while the profile is null. After an ordinary failure the listener
 * retries first with the device locale and then once with "en". After a network failure it waits
 * for connectivity through a broadcast receiver, which clears both retry flags and reloads. The
 * receiver is registered on the ad view's context and removed once an ad loads; hasTriedLocale,
 * hasTriedEnglish and isReceiverRegistered carry the retry state between callbacks.
 */
package com.obdevan.android.library.utilities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Locale;

public class AdvertListener extends AdListener {

    private PublisherAdView adView;
    private ImageView defaultBanner;
    private String locale;
    /**
     * Set once a device-locale request has been made; it decides whether the next ordinary failure
     * moves on to English.
     */
    private boolean hasTriedLocale = false;
    private boolean hasTriedEnglish = false;
    /**
     * Guards register and unregister so the receiver is never registered twice or unregistered
     * while absent, which would throw IllegalArgumentException.
     */
    boolean isReceiverRegistered = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Acts only when there is an active connected network; other connectivity broadcasts
            // leave the state alone.
            final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Clearing both flags restarts the whole fallback chain for the new connection.
                hasTriedLocale = false;
                hasTriedEnglish = false;
                loadAdvert();
            }
        }
    };

    public AdvertListener(PublisherAdView adView, ImageView defaultBanner) {
        this.adView = adView;
        this.defaultBanner = defaultBanner;
        // Language preference used to decide the English retry: the profile country code,
        // otherwise the device locale, both lower-cased.
        if (Globals.profile != null && Globals.profile.getCountryCode() != null)
            this.locale = Globals.profile.getCountryCode().toLowerCase();
        else
            this.locale = Locale.getDefault().toString().toLowerCase();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        adView.setVisibility(View.VISIBLE);
        this.defaultBanner.setVisibility(View.GONE);

        //Remove the receiver if we got connectivity for current advert to load
        if (isReceiverRegistered) {
            adView.getContext().unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        super.onAdFailedToLoad(errorCode);
        adView.setVisibility(View.GONE);
        this.defaultBanner.setVisibility(View.VISIBLE);
        // The fallback banner opens a store search, first through the market scheme and then
        // through the web URL when no app handles that scheme.
        this.defaultBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamTime%20Ltd")));

                } catch (ActivityNotFoundException anfe) {

                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:ExamTime%20Ltd")));
                }
            }
        });

        //If the advert load failed due to lack of internet then register a connectivityChanged system receiver
        switch (errorCode) {
            // Code 2 is the only code treated as a connectivity failure; every other code falls
            // through to the language retries below.
            case 2: {
                if (!isReceiverRegistered) {
                    adView.getContext().registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    isReceiverRegistered = true;
                }
                break;
            }
            default: {
                // With a non-English preference such as "de", the first failure retries with the
                // device locale and the second retries once with "en". A third failure makes no
                // request. If the preference is "en" or "en_us", the chain stops after the
                // device-locale retry.
                if (hasTriedLocale && !TextUtils.isEmpty(this.locale)) {
                    // Fall back to English once, unless the locale already was English
                    if (!hasTriedEnglish && !"en".equals(this.locale) && !"en_us".equals(this.locale)) {
                        hasTriedEnglish = true;
                        loadAdvert("en");
                    }
                } else {
                    String lang = Locale.getDefault().toString().toLowerCase();
                    loadAdvert(lang);
                    hasTriedLocale = true;
                }
                break;
            }
        }


    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    /**
     * Without a country code it sets hasTriedLocale before loading, so the first ordinary failure
     * goes straight to the English check.
     */
    public void loadAdvert() {
        if (Globals.profile != null && Globals.profile.getCountryCode() != null) {
            loadAdvert(Globals.profile.getCountryCode().toLowerCase());
        } else {
            hasTriedLocale = true;
            loadAdvert(Locale.getDefault().toString().toLowerCase());
        }
    }

    public void loadAdvert(String countryCode) {
        // No request is built while adView or Globals.profile is null, so the call then has no
        // effect.
        if (this.adView != null) {
            if (Globals.profile != null) {
                String classification = Globals.profile.getUserClassification();
                String plan = Globals.profile.getPlan();
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addCustomTargeting("env", "production")
                        .addCustomTargeting("ulang", countryCode)
                        .addCustomTargeting("uclassification", classification)
                        .addCustomTargeting("uplan", plan)
                        .build();
                this.adView.loadAd(adRequest);
            }
        }
    }
}
