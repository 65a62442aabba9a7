package com.obdevan.android.library.model;

/**
 * An indication of whether an item is an advert.
 */
public interface Advertisable {
    /**
     * Set advert status.
     */
    public void setAdvert(boolean isAdvert);

    /**
     * Get advert status.
     *
     * @return True if this is an advert.
     */
    public boolean isAdvert();
}
