// Stands in for the wizard-pager library (com.tech.freak.wizardpager): one line of a wizard review.
package com.tech.freak.wizardpager.model;

/**
 * A title and value a page offers for review, with the key of that page and a sort weight.
 */
public class ReviewItem {
    private final String title;
    private final String displayValue;
    private final String pageKey;
    private final int weight;

    /**
     * This class has no getters, unlike the library's ReviewItem, so the values are only stored.
     */
    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        this.title = title;
        this.displayValue = displayValue;
        this.pageKey = pageKey;
        this.weight = weight;
    }
}
