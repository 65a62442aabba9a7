/*
 * Collects the user's first name, last name and country for the onboarding flow and sends them
 * with callUpdate. beforeShow seeds the page data from Globals.profile, copies the names into the
 * text fields and takes the current country from the hosting activity. Text watchers write each
 * edit back into the page data, and the country chooser activity returns a new country through
 * onActivityResult. The next button and isPageValid both require a completed page and a non-null
 * country, and updateCountry pushes each chosen country back to the activity, which
 * UserTypeStepFragment later reads for its request.
 */
package com.obdevan.android.library.fragments.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.onboarding.Country;
import com.obdevan.android.library.onboarding.BaseOnboardingActivity;
import com.obdevan.android.library.onboarding.OnboardingChooseCountryActivity;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.onboarding.OnboardingService;
import com.squareup.picasso.Picasso;

public class YourDetailsStepFragment extends BaseOnboardingStepFragment {

    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView countryText;
    private ImageView flag;
    private Country selectedCountry;

    public static YourDetailsStepFragment create(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);

        YourDetailsStepFragment fragment = new YourDetailsStepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public YourDetailsStepFragment() {
    }

    /**
     * Callback for when fragment is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        firstNameTextView = (TextView) rootView.findViewById(R.id.first_name);
        lastNameTextView = (TextView) rootView.findViewById(R.id.last_name);

        LinearLayout changeLink = (LinearLayout) rootView.findViewById(R.id.locationLayout);

        changeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCountryChooser();
            }
        });

        countryText = (TextView) rootView.findViewById(R.id.countryText);
        flag = (ImageView) rootView.findViewById(R.id.flag);

        return rootView;
    }

    @Override
    public void beforeShow() {
        Bundle data = new Bundle();
        boolean resetData = false;
        // Profile names are used only when they are non-empty and not the literal string "null";
        // resetData is called only if at least one name qualifies.
        if (Globals.profile != null && !TextUtils.isEmpty(Globals.profile.getFirstName()) && !"null".equals(Globals.profile.getFirstName())) {
            data.putString("firstName", Globals.profile.getFirstName());
            resetData = true;
        }
        if (Globals.profile != null && !TextUtils.isEmpty(Globals.profile.getLastName()) && !"null".equals(Globals.profile.getLastName())) {
            data.putString("lastName", Globals.profile.getLastName());
            resetData = true;
        }
        if (resetData) {
            mPage.resetData(data);
        }
        // Each time the step is shown, the country is reread from the activity, replacing any
        // value kept in this fragment.
        selectedCountry = ((BaseOnboardingActivity) getActivity()).getSelectedCountry();
        updateCountry();
        firstNameTextView.setText(mPage.getData().getString("firstName"));
        lastNameTextView.setText(mPage.getData().getString("lastName"));
        updateButtonState();
    }

    @Override
    public boolean isPageValid() {
        // Same condition that updateButtonState uses to enable next.
        return this.mPage.isCompleted() && selectedCountry != null;
    }

    @Override
    public void callUpdate() {
        // Relies on selectedCountry being non-null, which isPageValid requires.
        UpdateOnboardingRequest request = UpdateOnboardingRequest.buildNameAndCountryRequest(mPage.getData().getString("firstName"), mPage.getData().getString("lastName"), selectedCountry.getCode());
        OnboardingService.updateInitialStep(this.getParentActivity(), request, this.getParentActivity());
    }

    private void launchCountryChooser() {
        Intent intent = new Intent(getParentActivity(), OnboardingChooseCountryActivity.class);
        // The chooser gets the full country list and, if a country is already chosen, its index so
        // the chooser can mark it.
        intent.putParcelableArrayListExtra("countries", ((BaseOnboardingActivity) getActivity()).getCountries());
        if (selectedCountry != null) {
            intent.putExtra("selected_country", ((BaseOnboardingActivity) getActivity()).getCountryIndex(selectedCountry));
        }
        startActivityForResult(intent, OnboardingChooseCountryActivity.CHOOSE_COUNTRY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK, a cancel for example, leaves the current country
        // untouched. The request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            selectedCountry = (Country) data.getParcelableExtra("country");
            // A result without a "country" extra sets selectedCountry to null, which keeps the old
            // flag and text but lets updateButtonState disable next on a required page.
            if (selectedCountry != null) {
                updateCountry();
            }
            updateButtonState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The watchers are added in onViewCreated, after onCreateView has assigned both text
        // views. Every edit goes straight into the page data and then notifyPage.
        firstNameTextView.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                mPage.getData().putString("firstName", s != null ? s.toString() : null);
                notifyPage();
            }
        });

        lastNameTextView.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                mPage.getData().putString("lastName", s != null ? s.toString() : null);
                notifyPage();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_onboarding_step_1;
    }

    @Override
    protected void updateButtonState() {
        // A page that is incomplete but not required keeps whatever enabled state the button
        // already has.
        if (mPage != null) {
            if (mPage.isCompleted() && selectedCountry != null) {
                nextButton.setEnabled(true);
            } else if (mPage.isRequired()) {
                nextButton.setEnabled(false);
            }
        }
    }

    private void updateCountry() {
        if (selectedCountry != null) {

            // The flag image URL uses the lowercased country code. The placeholder drawable shows
            // until Picasso finishes loading, and stays if the load fails.
            String url = String.format("http://www.geonames.org/flags/x/%s.gif", selectedCountry.getCode().toLowerCase());

            Picasso.with(getActivity()).load(url)
                    .placeholder(R.drawable.flag_default)
                    .into(flag);

            countryText.setText(selectedCountry.getName());
            getParentActivity().setSelectedCountry(selectedCountry);
        }
    }
}
