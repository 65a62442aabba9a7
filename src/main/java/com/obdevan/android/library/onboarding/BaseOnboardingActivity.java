/*
 * Runs the onboarding wizard. onCreate builds one ordered list of pages, and the profile's
 * registration step picks which server load starts first. Each OnboardingService listener callback
 * stores its step's data, replaces the profile after a save, and picks the next page or the next
 * load. showPage swaps the step fragment into the container, keeps a back history, updates the
 * action bar and calls beforeShow on the fragment; when the fragment has no view yet, that call
 * waits for onPostResume. The loaded countries, levels, interests and subjects are kept in fields
 * and exposed through public getters.
 */
package com.obdevan.android.library.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.onboarding.BaseOnboardingStepFragment;
import com.obdevan.android.library.fragments.onboarding.UserTypeStepFragment;
import com.obdevan.android.library.model.onboarding.Subject;
import com.obdevan.android.library.model.response.onboarding.Country;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep1Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep2Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep3Response;
import com.obdevan.android.library.model.response.onboarding.GetUserTypesResponse;
import com.obdevan.android.library.model.response.onboarding.Interests;
import com.obdevan.android.library.model.response.onboarding.Levels;
import com.obdevan.android.library.model.response.onboarding.UpdateOnboardingResponse;
import com.obdevan.android.library.onboarding.pages.BaseWizardPage;
import com.obdevan.android.library.onboarding.pages.InterestsStepPage;
import com.obdevan.android.library.onboarding.pages.PlaceAndLevelsStepPage;
import com.obdevan.android.library.onboarding.pages.SubjectsStepPage;
import com.obdevan.android.library.onboarding.pages.UserTypeStepPage;
import com.obdevan.android.library.onboarding.pages.YourDetailsStepPage;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.onboarding.OnboardingService;
import com.obdevan.android.library.utilities.onboarding.OnboardingServiceListener;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

/**
 * Hosts the onboarding wizard: your details (only when the server asks for naming or no country is
 * known), user type (step 1), place and levels and interests (step 2, each only when the server
 * shows it) and subjects (step 3). It starts after the last step the profile has completed, loads
 * the data each step needs and starts the home screen when the last step is done.
 */
public abstract class BaseOnboardingActivity<THome> extends BaseActivity implements PageFragmentCallbacks, ModelCallbacks, OnboardingServiceListener {

    private static final String TAG = "BaseOnboardingActivity";

    /**
     * Number of onboarding steps; a profile whose registration step is below this still needs
     * onboarding.
     */
    public static final int TOTAL_STEPS = 3;

    /**
     * These keys are how getPage and getPageIndex find pages and the tags showPage gives the
     * fragments, so they must all differ.
     */
    private static final String YOUR_DETAILS_PAGE_KEY = "Your Details";
    private static final String USER_TYPE_PAGE_KEY = "User Type";
    private static final String PLACE_AND_LEVELS_PAGE_KEY = "Place And Levels";
    private static final String INTERESTS_PAGE_KEY = "Interests";
    private static final String SUBJECTS_PAGE_KEY = "Subjects";

    /**
     * All pages in wizard order: details 0, user type 1, place and levels 2, interests 3, subjects
     * 4. showNextPageAfter depends on this order, and onGetStep2Successful replaces the interests
     * entry in place.
     */
    private ArrayList<BaseWizardPage> pages = new ArrayList<>();
    /**
     * Pages in the order they were first shown, each at most once; canGoBack and goBack work from
     * the current page's position in this list.
     */
    private ArrayList<BaseWizardPage> shownPages = new ArrayList<>();
    /**
     * Stays null until the first page is shown, so onLoadFailed can tell whether the screen has
     * anything to show.
     */
    private BaseWizardPage currentPage;
    /**
     * A fragment that still needs beforeShow once its view exists; onPostResume clears it.
     */
    private BaseOnboardingStepFragment pendingBeforeShowFragment;

    private ArrayList<Country> countries = new ArrayList<>();
    private Country selectedCountry;
    private Levels levels;
    private Interests interests;
    /**
     * The subject fields are set only by onGetStep3Successful; before that they are null, 0 and
     * false.
     */
    private ArrayList<Subject> existingSubjects;
    private ArrayList<Subject> suggestedSubjects;
    private int subjectQuota;
    private boolean examLevelRequired;

    /**
     * The screen started, in a cleared new task, once the subjects step is saved.
     */
    protected abstract Class<THome> getHomeActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages exist before the fragment manager restores any step fragment, which asks for
        // its page by key.
        pages.add(new YourDetailsStepPage(this, YOUR_DETAILS_PAGE_KEY));
        pages.add(new UserTypeStepPage(this, USER_TYPE_PAGE_KEY));
        pages.add(new PlaceAndLevelsStepPage(this, PLACE_AND_LEVELS_PAGE_KEY));
        pages.add(new InterestsStepPage(this, INTERESTS_PAGE_KEY, null));
        pages.add(new SubjectsStepPage(this, SUBJECTS_PAGE_KEY));
        // Every step must be complete before Next is enabled.
        for (BaseWizardPage page : pages) {
            page.setRequired(true);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // A missing profile counts as step 0, so onboarding starts from the beginning.
        int registrationStep = Globals.profile != null ? Globals.profile.getRegistrationStep() : 0;

        // Example: step 1 loads step 2 (place and levels, interests); step 2 or any higher value
        // goes straight to subjects.
        if (registrationStep >= 2) {
            loadStep3();
        } else if (registrationStep == 1) {
            loadStep2();
        } else {
            loadStep1();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A page chosen while the screen was not resumed gets its data once its views exist.
        if (pendingBeforeShowFragment != null && pendingBeforeShowFragment.getView() != null) {
            BaseOnboardingStepFragment fragment = pendingBeforeShowFragment;
            // Cleared before the call so the same fragment is not sent beforeShow again on a later
            // resume.
            pendingBeforeShowFragment = null;
            fragment.beforeShow();
        }
    }

    @Override
    public void onBackPressed() {
        BaseOnboardingStepFragment fragment = getCurrentFragment();
        // The step fragment decides first; true means it used the press.
        if (fragment != null && fragment.handleBackPressed()) {
            return;
        }
        // Otherwise move back through the history. On the first shown page, or on a page without a
        // back arrow, the default back closes the activity.
        if (canGoBack()) {
            goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //***********************************************************************************************
    // Steps
    //***********************************************************************************************

    private void loadStep1() {
        showLoadingProgressDialog(false);
        // The reply arrives in onGetStep1Successful or in onGetStep1Failed; both paths hide the
        // dialog.
        OnboardingService.getStep1(this, this);
    }

    private void loadStep2() {
        showLoadingProgressDialog(false);
        OnboardingService.getStep2(this, this);
    }

    private void loadStep3() {
        showLoadingProgressDialog(false);
        OnboardingService.getStep3(this, this);
    }

    /**
     * Shows the first page after the current one that should be shown; past the last page of
     * step 2 the subjects are loaded.
     */
    private void showNextPageAfter(String key) {
        // Example: after user type (index 1), with place and levels hidden and interests shown,
        // index 2 is skipped and interests is shown. If both are hidden, reaching subjects at
        // index 4 loads step 3. An unknown key gives -1, so the scan starts at index 0.
        int index = getPageIndex(key);
        for (int i = index + 1; i < pages.size(); i++) {
            BaseWizardPage page = pages.get(i);
            // Subjects is never shown from here, because it needs step 3's data first;
            // onGetStep3Successful shows it.
            if (SUBJECTS_PAGE_KEY.equals(page.getKey())) {
                loadStep3();
                return;
            }
            if (page.shouldShow()) {
                showPage(page, true);
                return;
            }
        }
    }

    private void showPage(BaseWizardPage page, boolean addToHistory) {
        BaseOnboardingStepFragment previousFragment = getCurrentFragment();
        if (previousFragment != null) {
            previousFragment.onHide();
        }

        // goBack passes false, and a revisited page keeps its first position, so the history never
        // holds duplicates.
        if (addToHistory && !shownPages.contains(page)) {
            shownPages.add(page);
        }
        currentPage = page;

        // Each call makes a new fragment, tagged with the page key.
        BaseOnboardingStepFragment fragment = (BaseOnboardingStepFragment) page.createFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboarding_activity_fragment_container, fragment, page.getKey())
                .commitAllowingStateLoss();
        // Runs the replace now, so the new fragment, and its view if the activity is resumed,
        // exist before the checks below.
        getSupportFragmentManager().executePendingTransactions();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(page.getDisplayTitle());
            // Checked after currentPage is set, so the arrow matches the new page.
            actionBar.setDisplayHomeAsUpEnabled(canGoBack());
        }
        trackScreen(page.getGAScreenName());

        // Without a view, beforeShow waits for onPostResume.
        if (fragment.getView() != null) {
            fragment.beforeShow();
        } else {
            pendingBeforeShowFragment = fragment;
        }
    }

    private boolean canGoBack() {
        // Example: with history [details, user type] and user type current, the index is 1, so
        // back works if that page has a back arrow; at index 0 or when the page is not in the
        // history (-1), it does not.
        return currentPage != null && currentPage.hasBackArrow() && shownPages.indexOf(currentPage) > 0;
    }

    private void goBack() {
        // Callers check canGoBack first, so the index is at least 1 and index - 1 is valid.
        int index = shownPages.indexOf(currentPage);
        shownPages.remove(index);
        showPage(shownPages.get(index - 1), false);
    }

    private BaseOnboardingStepFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.onboarding_activity_fragment_container);
        // An empty container, or a fragment that is not a step fragment, gives null.
        return fragment instanceof BaseOnboardingStepFragment ? (BaseOnboardingStepFragment) fragment : null;
    }

    /**
     * Linear search by key; null when no page matches.
     */
    private BaseWizardPage getPage(String key) {
        for (BaseWizardPage page : pages) {
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns the position in pages, or -1 when no key matches.
     */
    private int getPageIndex(String key) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The profile the server sends back after an update is the current one.
     */
    private void updateProfile(UpdateOnboardingResponse response) {
        // If the response has no profile, the old one is kept.
        if (response != null && response.getProfile() != null) {
            Globals.profile = response.getProfile();
        }
    }

    private void onLoadFailed() {
        hideLoadingProgressDialog();
        // Nothing can be shown without the step's data, so the dialog closes the screen unless a
        // page is already showing.
        DialogHelper.showConnectionErrorDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (currentPage == null) {
                    finish();
                }
            }
        });
    }

    private void onUpdateFailed() {
        // The page stays as it was, so the user can submit again.
        DialogHelper.showToast(this, R.string.try_later);
    }

    public void launchHomeActivity() {
        Intent intent = new Intent(this, getHomeActivityClass());
        // Clearing the task means back from the home screen cannot return to onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //***********************************************************************************************
    // PageFragmentCallbacks and ModelCallbacks
    //***********************************************************************************************

    @Override
    public Page onGetPage(String key) {
        // Step fragments look their page up by key here; an unknown key gives null.
        return getPage(key);
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Each step fragment updates its own next button from its page.
    }

    //***********************************************************************************************
    // OnboardingServiceListener
    //***********************************************************************************************

    @Override
    public void onGetStep1Successful(GetOnboardingStep1Response response) {
        hideLoadingProgressDialog();

        // A null list becomes empty, so the loop below and getCountryIndex still work.
        countries = response.getCountries() != null ? response.getCountries() : new ArrayList<Country>();
        // Reset so a reload does not keep an earlier choice.
        selectedCountry = null;
        String selectedCountryCode = response.getSelectedCountryCode();
        if (!TextUtils.isEmpty(selectedCountryCode)) {
            for (Country country : countries) {
                // The match ignores case and the first match wins; no match leaves the country
                // null.
                if (selectedCountryCode.equalsIgnoreCase(country.getCode())) {
                    selectedCountry = country;
                    break;
                }
            }
        }

        // The user types depend on the country, so without one the details page is needed too.
        boolean showDetails = response.requiresNaming() || selectedCountry == null;
        BaseWizardPage detailsPage = getPage(YOUR_DETAILS_PAGE_KEY);
        detailsPage.setShouldShow(showDetails);
        // Example: naming not required and the code matches, so user type is shown first with
        // history [user type], and it has no back.
        showPage(showDetails ? detailsPage : getPage(USER_TYPE_PAGE_KEY), true);
    }

    @Override
    public void onGetStep1Failed() {
        onLoadFailed();
    }

    @Override
    public void onUpdateInitialStepSuccessful(UpdateOnboardingResponse response) {
        updateProfile(response);
        // Once the details are saved, user type is always the next page.
        showPage(getPage(USER_TYPE_PAGE_KEY), true);
    }

    @Override
    public void onUpdateInitialStepFailed() {
        onUpdateFailed();
    }

    @Override
    public void onUpdateStep1Successful(UpdateOnboardingResponse response) {
        updateProfile(response);
        // Once user type is saved, step 2's data is loaded before anything else is shown.
        loadStep2();
    }

    @Override
    public void onUpdateStep1Failed() {
        onUpdateFailed();
    }

    /**
     * Reaches here only when the user types step retries with this screen as its listener.
     */
    @Override
    public void onGetUserTypesSuccessful(GetUserTypesResponse response) {
        // The result is passed on only while the user type fragment is attached; otherwise it is
        // dropped.
        UserTypeStepFragment fragment = ((UserTypeStepPage) getPage(USER_TYPE_PAGE_KEY)).getFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.onGetUserTypesSuccessful(response);
        }
    }

    @Override
    public void onGetUserTypesFailed() {
        UserTypeStepFragment fragment = ((UserTypeStepPage) getPage(USER_TYPE_PAGE_KEY)).getFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.onGetUserTypesFailed();
        }
    }

    @Override
    public void onGetStep2Successful(GetOnboardingStep2Response response) {
        hideLoadingProgressDialog();

        levels = response.getLevels();
        interests = response.getInterests();

        // The interests page takes its title from the server.
        int interestsIndex = getPageIndex(INTERESTS_PAGE_KEY);
        // The new page goes in at the same index, so the wizard order holds, and setRequired is
        // set on it again.
        InterestsStepPage interestsPage = new InterestsStepPage(this, INTERESTS_PAGE_KEY, interests != null ? interests.getTitle() : null);
        interestsPage.setRequired(true);
        pages.set(interestsIndex, interestsPage);

        // Missing levels or interests data hides that page.
        getPage(PLACE_AND_LEVELS_PAGE_KEY).setShouldShow(levels != null && levels.shouldShow());
        interestsPage.setShouldShow(interests != null && interests.shouldShow());

        // Starts after user type; when both step 2 pages are hidden, this loads subjects straight
        // away.
        showNextPageAfter(USER_TYPE_PAGE_KEY);
    }

    @Override
    public void onGetStep2Failed() {
        onLoadFailed();
    }

    @Override
    public void onUpdatePlaceAndLevelsSuccessful(UpdateOnboardingResponse response) {
        updateProfile(response);
        // Next is interests if it is shown; otherwise subjects is loaded.
        showNextPageAfter(PLACE_AND_LEVELS_PAGE_KEY);
    }

    @Override
    public void onUpdatePlaceAndLevelsFailed() {
        onUpdateFailed();
    }

    @Override
    public void onUpdateInterestsSuccessful(UpdateOnboardingResponse response) {
        updateProfile(response);
        // Interests is the last page before subjects, so step 3 loads directly.
        loadStep3();
    }

    @Override
    public void onUpdateInterestsFailed() {
        onUpdateFailed();
    }

    @Override
    public void onGetStep3Successful(GetOnboardingStep3Response response) {
        hideLoadingProgressDialog();

        // Stored before showPage, so the getters return the new values by the time the fragment is
        // shown.
        existingSubjects = response.getExistingSubjects();
        suggestedSubjects = response.getSuggestedSubjects();
        subjectQuota = response.getSubjectQuota();
        examLevelRequired = response.isExamLevelRequired();

        showPage(getPage(SUBJECTS_PAGE_KEY), true);
    }

    @Override
    public void onGetStep3Failed() {
        onLoadFailed();
    }

    @Override
    public void onUpdateStep3Successful(UpdateOnboardingResponse response) {
        updateProfile(response);
        // The profile is replaced before the home screen starts.
        launchHomeActivity();
    }

    @Override
    public void onUpdateStep3Failed() {
        Log.w(TAG, "Onboarding step 3 update failed");
        // The user stays on the subjects page and can save again.
        DialogHelper.showToast(this, R.string.onboarding_update_step_3_failed_message);
    }

    //***********************************************************************************************
    // Getters and Setters
    //***********************************************************************************************

    public ArrayList<Country> getCountries() {
        return countries;
    }

    /**
     * Index of the country with the same code in the country list, or -1.
     */
    public int getCountryIndex(Country country) {
        // Matches by code rather than by object, so an equal country in another object still maps
        // back; TextUtils.equals treats two null codes as equal.
        if (country != null && countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (TextUtils.equals(countries.get(i).getCode(), country.getCode())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(Country selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public Levels getLevels() {
        return levels;
    }

    public Interests getInterests() {
        return interests;
    }

    public ArrayList<Subject> getExistingSubjects() {
        return existingSubjects;
    }

    public ArrayList<Subject> getSuggestedSubjects() {
        return suggestedSubjects;
    }

    public int getSubjectQuota() {
        return subjectQuota;
    }

    public boolean isExamLevelRequired() {
        return examLevelRequired;
    }
}
