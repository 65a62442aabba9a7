/*
 * Collects a title, tags, description, privacy and copy settings, then either starts the editor
 * activity for a new study aid or sends updated metadata for an existing one. Whether a listing
 * arrived in the arguments decides the mode: null means create, otherwise edit. Free users who
 * pick a premium-only setting have it reverted at once and see an upgrade overlay, and for the
 * private setting a flag lets onResume re-apply it if they come back premium. Create mode casts
 * the host to BaseCreationHomeActivity, and edit mode expects a BaseCreationHomeFragment tagged
 * "HomeFragment".
 */
package com.obdevan.android.library.fragments.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseCreationHomeActivity;
import com.obdevan.android.library.fragments.BaseCreationHomeFragment;
import com.obdevan.android.library.fragments.BaseHomeFragment;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.StudyAidVisibility;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.StudyAidHelper;

import java.util.ArrayList;
import java.util.Iterator;

//
// A fragment in which a study aid's metadata can be entered, either to create a new study aid or to edit an
// existing one.
//
public class CreateEditMetaFragment extends BaseHomeFragment {


    //
    // PRIVATE VARIABLES
    //
    private EditText titleEditText, tagsEditText, descriptionEditText;
    private CheckBox allowCopying, makePrivate;

    private ArrayList<StudyAidListing> studyAidListings;
    private StudyAidListing studyAidListing;

    /**
     * The upgrade flag is set only when a free user ticks Private, and onResume reads and clears
     * it; limitAttempts, when true, stops an existing Quiz from being switched back to public.
     */
    private boolean upgradeProcessStartedFromMakingStudyAidPrivate = false, limitAttempts = false;



    //
    // BUNDLE EXTRAS
    //
    private static final String BUNDLE_EXTRA_STUDY_AID_LISTING_LIST = "STUDY_AID_LISTING_LIST";
    private static final String BUNDLE_EXTRA_STUDY_AID_LISTING_OBJECT = "STUDY_AID_LISTING_OBJECT";
    /**
     * This key is written only when the value is true, and onCreate reads it with a default of
     * false, so an absent key and false mean the same.
     */
    private static final String LIMIT_ATTEMPTS = "limit_attempts";

    //
    // UPGRADE PREMIUM REQUEST CODES
    //
    private static final int UPGRADE_REQUEST_CODE = 1001;


    //
    // FACTORY METHODS
    //
    public static CreateEditMetaFragment newInstance(StudyAidListing studyAidListing, ArrayList<StudyAidListing>
            studyAidListings) {
        // Delegates with limitAttempts set to false.
        return newInstance(studyAidListing, studyAidListings, false);
    }

    public static CreateEditMetaFragment newInstance(StudyAidListing studyAidListing, ArrayList<StudyAidListing>
            studyAidListings, boolean limitAttempts) {
        CreateEditMetaFragment fragment = new CreateEditMetaFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_EXTRA_STUDY_AID_LISTING_LIST, studyAidListings);
        args.putParcelable(BUNDLE_EXTRA_STUDY_AID_LISTING_OBJECT, studyAidListing);
        // Only a true value is stored; see the default in onCreate.
        if (limitAttempts)
            args.putBoolean(LIMIT_ATTEMPTS, limitAttempts);
        fragment.setArguments(args);
        return fragment;
    }



    //
    // FRAGMENT LIFECYCLE METHODS
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse arguments
        if (getArguments() != null) {
            studyAidListings = getArguments().getParcelableArrayList(BUNDLE_EXTRA_STUDY_AID_LISTING_LIST);
            studyAidListing = getArguments().getParcelable(BUNDLE_EXTRA_STUDY_AID_LISTING_OBJECT);

            // If we are to edit an existing study aid then remove it from the study aid list so it doesnt throw a
            // duplicate name error
            if (studyAidListing != null)
                studyAidListings.remove(studyAidListing);

            limitAttempts = getArguments().getBoolean(LIMIT_ATTEMPTS, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class view is not used; this fragment inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate our view
        View rootView = inflater.inflate(R.layout.fragment_create_edit_meta, container, false);

        // Now populate the layout
        populateView(rootView);

        // Show the back button
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }



    //
    // OVERRIDDEN METHODS
    //
    protected void populateView(View rootView) {

        // Fetch references to the views
        titleEditText = (EditText) rootView.findViewById(R.id.create_edit_study_aid_activity_title_edit_text);
        tagsEditText = (EditText) rootView.findViewById(R.id.create_edit_study_aid_activity_tags_edit_text);
        descriptionEditText = (EditText) rootView.findViewById(R.id.create_edit_study_aid_activity_description_edit_text);
        allowCopying = (CheckBox) rootView.findViewById(R.id.allow_copies);
        makePrivate = (CheckBox) rootView.findViewById(R.id.make_private);
        Button createEditButton = (Button) rootView.findViewById(R.id.create_edit_study_aid_activity_create_edit_button);

        // Set up the button click handler
        createEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateEditButtonClick();
            }
        });

        // Initialise the correct mode, either EDIT an existing study aid or CREATE a new study aid
        int headerTextResourceId, buttonCaptionResourceId;

        // In edit mode the fields are filled from the listing; these setChecked calls run before
        // the listeners are attached below, so pre-filling never opens the upgrade overlay or the
        // Quiz warning.
        if (studyAidListing != null) {// edit mode
            headerTextResourceId = R.string.edit_study_aid_metadata_title;
            buttonCaptionResourceId = R.string.save_study_aid_details_button_caption;

            // Populate the fields to allow editing
            titleEditText.setText(studyAidListing.getTitle());
            tagsEditText.setText(studyAidListing.getTagsAsString());
            descriptionEditText.setText(studyAidListing.getDescription());
            allowCopying.setChecked(studyAidListing.isCopyable());
            makePrivate.setChecked(studyAidListing.isPrivate());

        } else {// create mode
            headerTextResourceId = R.string.create_study_aid_title;
            buttonCaptionResourceId = R.string.create;

            // Default settings
            makePrivate.setChecked(false);
            // Create mode starts public and copyable, the settings a free user is allowed, so no
            // overlay appears until the user changes one.
            allowCopying.setChecked(true);

            // Ensure the title edit text always gets the focus and the keyboard pops up
            titleEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getParentActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard for the focused title field even though no touch
            // requested it.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The listeners are attached only after the initial state is set, so they react to later
        // changes and not to the pre-filled values.
        makePrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                makePrivate(isChecked);
            }
        });
        allowCopying.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                allowCopies(isChecked);
            }
        });
        createEditButton.setText(buttonCaptionResourceId);
    }

    public void makePrivate(boolean isChecked) {
        // Example: a free user ticks Private, the box is unticked again, the flag is set and the
        // upgrade overlay opens; onResume re-ticks the box only if the user is premium on return.
        if (!Globals.isUserPremium() && isChecked) {

            // Upgrade trigger for premium
            makePrivate.setChecked(false);
            upgradeProcessStartedFromMakingStudyAidPrivate = true;
            showUpgradeOverlay(UpgradeTrigger.MAKE_STUDY_AID_PRIVATE);
        } else if (studyAidListing != null) {

            // Validate switch to private
            if (studyAidListing.getClazz().equals("Quiz") && limitAttempts && !isChecked) {

                // Can't change the meta data
                makePrivate.setChecked(true);
                DialogHelper.showDialog(getActivity(), getString(R.string.title_activity_login), getString(R
                                .string.set_limits_meta_data_warning),
                        true);
            }
        }
    }

    public void allowCopies(boolean isChecked) {
        // Works like makePrivate but in reverse: free users must keep Allow copies ticked. No flag
        // is set here, so after upgrading the user has to untick it again.
        if (!Globals.isUserPremium() && !isChecked) {

            // Upgrade trigger for premium
            allowCopying.setChecked(true);
            showUpgradeOverlay(UpgradeTrigger.PROHIBIT_COPIES);
        }
    }

    public void onCreateEditButtonClick() {

        // Fetch user input
        final boolean creating = (studyAidListing == null);
        final String title = titleEditText.getText().toString();
        final String description = descriptionEditText.getText().toString();
        final String tags = tagsEditText.getText().toString();
        final StudyAidVisibility studyAidVisibility = getSelectedVisibility();
        final boolean copyable = allowCopying.isChecked();

        // Check whether the required fields have been completed properly
        if (validateFields(title, tags, description, studyAidVisibility, copyable)) {
            if (creating) {// create mode

                createStudyAid(title, description, tags, studyAidVisibility.name(), copyable);
                // After the editor activity is started, the home fragment is swapped back in place
                // of this form.
                restoreHomeFragment();

            } else {// edit mode

                updateStudyAidMetadata(studyAidListing.getId(), title, description, tags, studyAidVisibility.name(),
                        copyable);
                // In edit mode the form is left with a back press once the update call is made;
                // its outcome goes to the home fragment's handler.
                getActivity().onBackPressed();
            }
        }
    }

    private boolean validateFields(String title, String tags, String description, StudyAidVisibility
            studyAidVisibility, boolean copyable) {
        boolean result = true;

        // Any required validation to go below
        if (title.length() <= 1) {

            // Enter a valid title
            titleEditText.setHint(R.string.create_study_aid_enter_valid_title_message);
            titleEditText.setHintTextColor(getResources().getColor(R.color.red));
            titleEditText.requestFocus();
            result = false;
        }

        return result;
    }

    @Override
    protected int getTitleResourceId() {
        // Uses the same null test as populateView, which keeps the title in step with the mode.
        return (studyAidListing != null ? R.string.edit_study_aid_metadata_title : R.string.create_study_aid_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the premium check, so the re-tick is tried once per trip to
        // the overlay; ticking it then runs makePrivate(true), which passes for a premium user.
        if (upgradeProcessStartedFromMakingStudyAidPrivate) {
            upgradeProcessStartedFromMakingStudyAidPrivate = false;
            if (Globals.isUserPremium()) {
                makePrivate.setChecked(true);
            }
        }
    }



    //
    // NAVIGATION
    //
    private void restoreHomeFragment() {
        // Reuses the existing fragment found by the "HomeFragment" tag instead of creating a new
        // one.
        getParentActivity().switchContent(
                getParentActivity().getSupportFragmentManager().findFragmentByTag("HomeFragment"), "HomeFragment",
                true);

        // Turn off back button
        Globals.isLowerLevelFragment = false;
        // After the global lower-level flag is cleared, invalidating the menu makes the action bar
        // redraw without the back button.
        getParentActivity().supportInvalidateOptionsMenu();
    }



    //
    // UTILITY METHODS
    //
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_edit_meta;
    }

    // Whether another study aid by the current user already has the given name
    private boolean duplicateStudyAidNameExists(String name) {
        boolean duplicateNameExists = false;

        if (studyAidListings != null) {
            Iterator<StudyAidListing> iterator = studyAidListings.iterator();
            while (iterator.hasNext()) {
                StudyAidListing listing = iterator.next();
                if (listing != null && listing.getAuthorName().equals(Globals.profile.getName())
                        && !TextUtils.isEmpty(listing.getName()) && listing.getName().equals(name)) {
                    duplicateNameExists = true;
                    break;
                }
            }
        }

        return duplicateNameExists;
    }

    private StudyAidVisibility getSelectedVisibility() {
        StudyAidVisibility studyAidVisibility;

        if (makePrivate.isChecked())// private
            studyAidVisibility = StudyAidVisibility.ONLY_ME;
        else
            studyAidVisibility = StudyAidVisibility.WWW;

        return studyAidVisibility;
    }

    private void showUpgradeOverlay(UpgradeTrigger upgradeTrigger) {
        // The keyboard is hidden first so it does not stay over the overlay.
        DeviceHelper.hideKeyboard(getParentActivity());
        Intent upgradeOverlayIntent = new Intent(getParentActivity(), UpgradeOverlayActivity.class);
        // The trigger travels as its enum name in the "UPGRADE_TRIGGER" extra.
        upgradeOverlayIntent.putExtra("UPGRADE_TRIGGER", upgradeTrigger.name());
        startActivityForResult(upgradeOverlayIntent, UPGRADE_REQUEST_CODE);
        // Animate in the new activity
        getParentActivity().overridePendingTransition(R.anim.slide_up_fast_no_fade, 0);
    }



    //
    // STUDY AID CREATION AND EDITING
    //
    // These are not API calls but instead open the correct activity to complete the creation or editing

    public void createStudyAid(String title, String description, String tags, String studyAidVisibilityName, boolean
            copyable) {
        trackEvent("User", "Create", "");

        // This method only handles opening the correct editor screen, it does NOT handle the creation of the study aid
        // itself.
        Intent intent = new Intent(getParentActivity(),
                ((BaseCreationHomeActivity) getParentActivity()).getEditActivityClass());
        // The editor activity receives the metadata under these extra keys: visibility as an enum
        // name and copyable as a boolean.
        intent.putExtra("TITLE", title);
        intent.putExtra("DESCRIPTION", description);
        intent.putExtra("TAGS", tags);
        intent.putExtra("STUDY_AID_VISIBILITY", studyAidVisibilityName);
        intent.putExtra("STUDY_AID_COPYABLE", copyable);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    public void updateStudyAidMetadata(int studyAidId, String title, String description, String tags, String
            studyAidVisibilityName, boolean copyable) {
        trackEvent("User", "Edit Meta Data", "");
        // The visibility name is turned back into the enum with valueOf, which works because
        // callers here pass a StudyAidVisibility name; the handler comes from the fragment tagged
        // "HomeFragment", which must be a BaseCreationHomeFragment.
        StudyAidHelper.updateStudyAidMetadata(getParentActivity(), studyAidId, title, description, tags,
                StudyAidVisibility.valueOf(studyAidVisibilityName), copyable, null,
                ((BaseCreationHomeFragment) getParentActivity().getSupportFragmentManager().findFragmentByTag(
                        "HomeFragment")).getUpdateStudyAidMetadataHandler());
    }

}
