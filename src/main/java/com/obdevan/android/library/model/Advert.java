package com.obdevan.android.library.model;

/**
 * An actual advert to be shown on the screen.
 */
public class Advert implements ActivityFeedItem, Advertisable {

    /** Base spacing between adverts. */
    public static int ADVERT_SPACING = 5;
    /** Position of first advert. */
    public static int ADVERT_FIRST_POSITION = 0;
    /** True if this is an advert. */
    boolean isAdvert = true;

    /**
     * @see com.obdevan.android.library.model.Advertisable#setAdvert(boolean)
     */
    @Override
    public void setAdvert(boolean isAdvert) {
        // Lets a feed item be flagged as an advert or not; new instances start as adverts.
        this.isAdvert = isAdvert;
    }

    /**
     * @see com.obdevan.android.library.model.Advertisable#isAdvert()
     */
    @Override
    public boolean isAdvert() {
        return isAdvert;
    }
}
