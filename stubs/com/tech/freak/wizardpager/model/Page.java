// Stands in for the wizard-pager library (com.tech.freak.wizardpager): one page of a wizard model.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * A wizard page: a title (also its key), a data bundle its fragment fills in, and the callbacks told
 * when that data changes.
 */
public abstract class Page {
    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    /**
     * Always just the title here; the library's Page puts a parent page's key and a colon before
     * it.
     */
    public String getKey() {
        return mTitle;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public boolean isCompleted() {
        return true;
    }

    public void resetData(Bundle data) {
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (mCallbacks != null) {
            mCallbacks.onPageDataChanged(this);
        }
    }
}
