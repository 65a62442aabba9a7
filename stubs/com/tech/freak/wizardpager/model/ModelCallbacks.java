// Stands in for the wizard-pager library (com.tech.freak.wizardpager): the wizard model's callback.
package com.tech.freak.wizardpager.model;

/**
 * Told by a page whenever its data changes.
 */
public interface ModelCallbacks {
    /**
     * The library's ModelCallbacks also has onPageTreeChanged, which this one lacks.
     */
    void onPageDataChanged(Page page);
}
