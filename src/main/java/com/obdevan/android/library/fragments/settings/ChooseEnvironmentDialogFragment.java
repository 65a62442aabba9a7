/*
 * Shows a list of six environment labels and reports the user's pick to a listener, which is the
 * target fragment. setTargetFragment must be called with a fragment implementing
 * IEnvironmentSelectedListener before the dialog is shown. populateFragment reads its label
 * strings through getTargetFragment, and onCreateView falls back to that fragment for the
 * listener. Tapping a fixed environment maps the label back to an Environment value, notifies the
 * listener and dismisses the dialog. Tapping the custom entry instead opens a second dialog for a
 * base URL, and the typed text goes to the listener's String overload.
 */
package com.obdevan.android.library.fragments.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.BaseDialogFragment;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.environment.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for selecting the environment the application talks to.
 */
public class ChooseEnvironmentDialogFragment extends BaseDialogFragment {

    // Objects
    private ListView environmentsListView;
    /**
     * Receives the selection; it is set in setTargetFragment or, when still null, recovered from
     * the target fragment in onCreateView.
     */
    private IEnvironmentSelectedListener environmentSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        // The list view comes from the layout named by getLayoutResourceId, so dialog_list must
        // contain custom_list; otherwise this is null and populateFragment fails when it sets the
        // adapter.
        environmentsListView = (ListView) dialog.findViewById(R.id.custom_list);
        // Covers an instance where setTargetFragment was not called on this object but a target is
        // attached; the cast throws ClassCastException if that target does not implement the
        // listener.
        if (environmentSelectedListener == null) {
            environmentSelectedListener = (IEnvironmentSelectedListener) getTargetFragment();
        }

        // Must run after environmentsListView is assigned, because it sets the adapter and click
        // handler on it.
        populateFragment(inflater);

        return dialog;
    }

    /**
     * Sets the parent which will be notified when the selected environment is changed.
     */
    @Override
    public void setTargetFragment(Fragment targetFragment, int requestCode) {
        // Rejects any target that cannot receive callbacks, including null, so a wrong parent
        // fails when it is set up rather than on the first tap.
        if (targetFragment instanceof IEnvironmentSelectedListener) {
            this.environmentSelectedListener = (IEnvironmentSelectedListener) targetFragment;
        } else {
            throw new IllegalArgumentException(String.format("The parent fragment does not implement %s.", IEnvironmentSelectedListener.class.getSimpleName()));
        }

        // The super call happens only after the check passes, so a rejected fragment is never
        // stored as the target.
        super.setTargetFragment(targetFragment, requestCode);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_list;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.developer_choose_environment_dialog_title;
    }

    /**
     * Populates the fragment with the available environments.
     */
    private void populateFragment(final LayoutInflater inflater) {
        // Create the environment list
        final List<String> environments = new ArrayList<>();

        // Labels are read through the target fragment, so it must be attached when this runs; the
        // same strings are compared in the click handler to map a tap back to an Environment.
        final String development = getTargetFragment().getString(R.string.developer_development_environment_label);
        final String demo = getTargetFragment().getString(R.string.developer_demo_environment_label);
        final String integration = getTargetFragment().getString(R.string.developer_integration_environment_label);
        final String production = getTargetFragment().getString(R.string.developer_production_environment_list_item);
        final String custom = getTargetFragment().getString(R.string.developer_custom_environment_label);

        // Insertion order fixes the list positions: 0 development, 1 demo, 2 Staging, 3
        // integration, 4 production, 5 custom.
        environments.add(development);
        environments.add(demo);
        // This literal must stay identical to the one compared in the click handler and to the
        // caption SettingsFragment shows for STAGING.
        environments.add("Staging");
        environments.add(integration);
        environments.add(production);
        environments.add(custom);

        // The adapter shows the same list object that the click handler indexes, so a position
        // always names the label that was tapped.
        final EnvironmentAdapter environmentAdapter = new EnvironmentAdapter(getActivity(), R.layout.list_item_simple, environments);
        environmentsListView.setAdapter(environmentAdapter);
        environmentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping position 2 gives "Staging", which skips the custom check and
                // reaches the STAGING branch below.
                String selectedEnvironment = environments.get(position);
                Environment environmentToChangeTo;

                // Matching is by label text and the custom check runs first, so if two resource
                // strings were equal the earliest matching branch would win.
                if (selectedEnvironment.equals(custom)) {

                    // Inflated without a parent because the view is handed to the dialog helper as
                    // its content.
                    View enterBaseUrlDialog = inflater.inflate(R.layout.dialog_simple_edit_text, null);
                    final EditText dialogEditText = (EditText) enterBaseUrlDialog.findViewById(R.id.et_name);
                    dialogEditText.setHint(R.string.developer_base_url_hint);

                    DialogHelper.showDialogWithOptions(getActivity(), R.string.developer_enter_base_url_dialog_title, enterBaseUrlDialog, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String baseUrl = dialogEditText.getText().toString();
                            // The text is passed on unchanged, including an empty string if
                            // nothing was typed; on this path the environment list dialog itself
                            // stays open.
                            environmentSelectedListener.onEnvironmentSelected(baseUrl);
                            dialog.cancel();
                        }
                    });

                } else {
                    // Determine which environment was selected
                    if (selectedEnvironment.equals(development)) {
                        environmentToChangeTo = Environment.DEV;
                    } else if (selectedEnvironment.equals(demo)) {
                        environmentToChangeTo = Environment.DEMO;
                    } else if (selectedEnvironment.equals("Staging")) {
                        environmentToChangeTo = Environment.STAGING;
                    } else if (selectedEnvironment.equals(integration)) {
                        environmentToChangeTo = Environment.INTEGRATION;
                    } else if (selectedEnvironment.equals(production)) {
                        environmentToChangeTo = Environment.PRODUCTION;
                    } else {
                        // Guards the mapping if a label is added to the list without a matching
                        // branch here.
                        throw new IllegalArgumentException(String.format("Unexpected environment \"%s\" selected.", selectedEnvironment));
                    }
                    // Notifies before dismissing; SettingsFragment answers with a logout
                    // confirmation dialog of its own.
                    environmentSelectedListener.onEnvironmentSelected(environmentToChangeTo);
                    dismiss();
                }
            }

        });
    }

}
