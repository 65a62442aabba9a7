// Stands in for the wizard-pager library (com.tech.freak.wizardpager): the host a page fragment asks for its page.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

/**
 * Implemented by the activity hosting the wizard's page fragments.
 */
public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
