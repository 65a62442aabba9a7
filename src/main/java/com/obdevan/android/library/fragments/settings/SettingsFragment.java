/*
 * Builds the settings screen by binding the rows in fragment_settings and routing their taps
 * through one shared click listener. It fills the plan section from the global profile and refills
 * it whenever a local PROFILE_UPDATED_BROADCAST arrives between onResume and onPause. A rating bar
 * chooses between opening the app's store page and composing a feedback email. For users whose
 * email ends in one of the listed domains, a developer section shows the current environment and
 * opens ChooseEnvironmentDialogFragment, whose listener interface this fragment implements. Each
 * environment pick, sign-out and cache clear asks for confirmation before acting.
 */
package com.obdevan.android.library.fragments.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.BaseDialogFragment;
import com.obdevan.android.library.fragments.BaseHomeFragment;
import com.obdevan.android.library.fragments.sharing.ShareAppDialogFragment;
import com.obdevan.android.library.notifications.NotificationsSettingsActivity;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.IntentHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.VersionHelper;
import com.obdevan.android.library.utilities.cache.CacheHelper;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

public class SettingsFragment extends BaseHomeFragment implements IEnvironmentSelectedListener {

    private TextView clearCacheTextView;

    private Button actionButton;
    private TextView versionNumber;
    private TextView sendFeedback;
    private TextView tellFriends;
    private TextView signOut;
    private TextView notificationsSettingsTextView;
    private TextView planTextView;
    private TextView upgradeTextView;
    private ViewGroup planLayout;
    private View accountSectionDivider;
    /**
     * Root of the developer section; it is visible only for developer emails.
     */
    private View developerLayout;
    private TextView currentEnvironmentTextView;
    private TextView goToStudyAidTextView;

    private String version;
    private RatingBar ratingBar;
    /**
     * Last value from the rating bar; it starts at 0, which the action button treats as a low
     * rating.
     */
    private float rating;

    /**
     * Saved in onCreateView so later code can inflate dialog content views.
     */
    private LayoutInflater inflater;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        // The version name is shown on screen and appended to the feedback email subject.
        version = VersionHelper.getVersionName(getParentActivity());
        sendFeedback = (TextView) rootView.findViewById(R.id.tv_feedback);
        tellFriends = (TextView) rootView.findViewById(R.id.tv_share);
        clearCacheTextView = (TextView) rootView.findViewById(R.id.tv_clear_cache);
        notificationsSettingsTextView = (TextView) rootView.findViewById(R.id.tv_notifications);
        versionNumber = (TextView) rootView.findViewById(R.id.tv_version_number);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_rating);
        actionButton = (Button) rootView.findViewById(R.id.btn_action);
        planLayout = (ViewGroup) rootView.findViewById(R.id.settings_fragment_plan_layout);
        planTextView = (TextView) rootView.findViewById(R.id.settings_fragment_plan_text_view);
        upgradeTextView = (TextView) rootView.findViewById(R.id.settings_fragment_upgrade_text_view);
        accountSectionDivider = rootView.findViewById(R.id.settings_fragment_account_section_divider);
        signOut = (TextView) rootView.findViewById(R.id.tv_signout);
        developerLayout = rootView.findViewById(R.id.settings_fragment_developer_layout);
        currentEnvironmentTextView = (TextView) rootView.findViewById(R.id.settings_fragment_current_environment_text_view);
        goToStudyAidTextView = (TextView) rootView.findViewById(R.id.settings_fragment_go_to_study_aid_text_view);


        // Listening
        SettingsClickListener clickListener = new SettingsClickListener();
        // One listener instance serves all these views and branches on the view id.
        sendFeedback.setOnClickListener(clickListener);
        tellFriends.setOnClickListener(clickListener);
        clearCacheTextView.setOnClickListener(clickListener);
        notificationsSettingsTextView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        planLayout.setOnClickListener(clickListener);
        signOut.setOnClickListener(clickListener);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stored on the fragment because the action button's click handler reads it later,
                // after this callback has returned.
                SettingsFragment.this.rating = rating;
                showActionButton();
            }

        });

        // Set the app version
        versionNumber.setText(version);

        // Notification rows are shown only when the arguments carry show_notifications set to
        // true; missing arguments hide them.
        if (getArguments() != null && getArguments().getBoolean("show_notifications")) {
            rootView.findViewById(R.id.tv_notifications_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_notifications).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_notifications_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_notifications).setVisibility(View.GONE);
        }

        // getEmail must not return null here, since isDeveloperEmail calls endsWith on it.
        String userEmail = CredentialStore.getCredentials(getParentActivity()).getEmail();
        setupCurrentEnvironmentTextView(isDeveloperEmail(userEmail));

        // Setup Back Button
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.fragment_settings_title);

        // Runs after planLayout got its click listener, because setOnClickListener makes a view
        // clickable and setUpPlanSection must be able to turn that off again for premium users.
        setUpPlanSection();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        Globals.isLowerLevelFragment = true;

        // Registered here and unregistered in onPause, so plan updates are applied only while the
        // screen is resumed.
        LocalBroadcastManager.getInstance(getParentActivity()).registerReceiver(profileUpdatedReceiver, new IntentFilter("PROFILE_UPDATED_BROADCAST"));

        // Reports the screen name each time it resumes.
        trackScreen("Settings Screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getParentActivity()).unregisterReceiver(profileUpdatedReceiver);
    }

    /**
     * Nothing changes until the user confirms; on yes, trackers are cleared, the caption is
     * refreshed, the user is logged out, and only then is the new environment configured.
     */
    @Override
    public void onEnvironmentSelected(final Environment environment) {
        // Confirm logout and then change environment
        showLogoutConfirmationDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getParentActivity().getMyApplication().clearTrackers();
                // The caption is read from EnvironmentHelper.ENVIRONMENT before
                // configureEnvironment runs two lines later, so it shows whatever value is stored
                // at this moment.
                setCurrentEnvironmentTextViewCaption();
                getParentActivity().logout();
                EnvironmentHelper.configureEnvironment(getActivity(), environment);
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same confirmation and order of steps as the Environment overload, but applies the
     * typed base URL as a custom environment; no check is made on the URL here.
     */
    @Override
    public void onEnvironmentSelected(final String baseUrl) {
        // Confirm logout and then change base URL
        showLogoutConfirmationDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getParentActivity().getMyApplication().clearTrackers();
                setCurrentEnvironmentTextViewCaption();
                getParentActivity().logout();
                EnvironmentHelper.setCustomEnvironment(getActivity(), baseUrl);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.fragment_settings_title;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    private void setUpPlanSection() {

        // Hidden when there is no profile or its plan is null or empty; the divider always follows
        // the plan row's visibility.
        if (Globals.profile == null || TextUtils.isEmpty(Globals.profile.getPlan())) {
            planLayout.setVisibility(View.GONE);
            accountSectionDivider.setVisibility(View.GONE);
        } else {

            String plan = Globals.profile.getPlan();
            String planName = Globals.profile.getPlanName();

            planLayout.setVisibility(View.VISIBLE);
            accountSectionDivider.setVisibility(View.VISIBLE);
            planTextView.setText(planName);

            // Premium users see the plan end date instead of an upgrade prompt, and their row
            // cannot be tapped; other users get a tappable row that opens the upgrade overlay.
            if (Globals.isUserPremium()) {
                String endDate = "";

                // An empty end date leaves the label blank instead of passing an empty value to
                // the date formatter.
                if (!TextUtils.isEmpty(Globals.profile.getPlanEndDateDisplay())) {
                    endDate = DateUtils.getLocaleFormattedDate(getParentActivity(), Globals.profile.getPlanEndDateDisplay());
                }

                upgradeTextView.setText(endDate);

                planLayout.setClickable(false);
            } else {
                // Only this branch sets the upgrade text view visible; the premium branch changes
                // its text but not its visibility.
                upgradeTextView.setVisibility(View.VISIBLE);
                planLayout.setClickable(true);
            }
        }

    }

    // Broadcasts
    private BroadcastReceiver profileUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the plan section from Globals.profile on each update, so it relies on the
            // views bound in onCreateView.
            setUpPlanSection();
        }

    };

    // Opens an email client to send feedback
    private void sendEmail(String subject) {
        // The parameter becomes the message body under the device details; for example, model X1
        // on Android 13 with text "S" gives "X1\nAndroid 13\nS" followed by three newlines.
        String phoneModel = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;

        subject = phoneModel + "\nAndroid " + androidVersion + "\n" + subject + "\n\n\n";

        String email = "feedback@company.example";
        // The email subject is the email_subject format filled with the app name, followed by " v"
        // and the version name.
        String s = String.format(getString(R.string.email_subject), getString(R.string.app_name))
                + " v" + version;

        // ACTION_SENDTO with a mailto URI limits handlers to email apps, and the chooser lets the
        // user pick one each time.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));

        mail.putExtra(Intent.EXTRA_SUBJECT, s);
        mail.putExtra(Intent.EXTRA_TEXT, subject);

        startActivity(Intent.createChooser(mail, getString(R.string.choose_email_client_dialog_title)));
    }

    // Shows the share app dialog
    private void share() {

        // Pop up share dialog
        DialogFragment shareDialog = new ShareAppDialogFragment();
        // Shown through the parent activity's fragment manager under a fixed tag.
        shareDialog.show(getParentActivity().getSupportFragmentManager(), "ShareAppDialogFragment");

    }

    // LISTENING

    private class SettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatch is by view id, so each id here must match a view that received this
            // listener in onCreateView.
            int id = v.getId();

            if (id == R.id.tv_feedback) {
                sendEmail("");
            } else if (id == R.id.tv_share) {
                share();
            } else if (id == R.id.tv_notifications) {
                changeNotificationsSettings();
            }
            else if (id == R.id.tv_clear_cache) {
                showClearCacheConfirmationDialog();
            } else if (id == R.id.btn_action) {
                // Pop up play store if rating is high or email us if it was low
                if (rating >= 4) IntentHelper.openCurrentAppInPlayStore(getParentActivity());
                else {
                    // Ratings below 4 go to the feedback email with the rating appended, e.g. 3.5
                    // gives the rating label, a space and "3.5"; exactly 4.0 opens the store page
                    // instead.
                    String s = getString(R.string.rating) + " " + rating;
                    sendEmail(s);
                }
            } else if (id == R.id.settings_fragment_plan_layout) {
                // Reached only for non-premium users, since setUpPlanSection makes the row
                // unclickable otherwise.
                launchUpgradeActivity();
            } // Logout if user clicks on sign out
            else if (id == R.id.tv_signout) {

                Log.d("click event", "sign out has been clicked!");

                // Calls the no-argument overload, which only logs out on yes; the overload that
                // takes a listener is used for environment changes.
                showLogoutConfirmationDialog();
            }
        }
    }

    // Shows the action button depending on score
    private void showActionButton() {
        // Uses the same threshold as the click handler, 4 and above for rate and anything lower
        // for contact, so the label and the action always agree.
        if (rating >= 4) actionButton.setText(getString(R.string.rate));
        else actionButton.setText(getString(R.string.contact));

        // Reveals the button with a fade-in on each rating change.
        UIUtils.toggleView(actionButton, true, getParentActivity(), R.anim.fade_in);

    }

    /**
     * The cache is cleared only after the user says yes, and the activity is told only when
     * clearCache reports success.
     */
    private void showClearCacheConfirmationDialog() {
        DialogHelper.showDialogWithOptions(getParentActivity(),
                R.string.clear_cache_dialog_title,
                R.string.clear_cache_dialog_message,
                R.string.yes,
                R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean success = CacheHelper.clearCache(getParentActivity());
                        if (success) {
                            getParentActivity().afterCacheCleared();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Confirmation for the sign-out row: yes logs out through the parent activity and no just
     * closes the dialog.
     */
    private void showLogoutConfirmationDialog() {
        DialogHelper.showDialogWithOptions(
                getParentActivity(),
                R.string.logout_title,
                R.string.logout_message,
                R.string.yes,
                R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getParentActivity().logout();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Decides whether the dev section should be displayed or not based on the user email.
     */
    private void setupCurrentEnvironmentTextView(boolean userIsDeveloper) {
        // When shown, the caption reflects the current environment and tapping it opens the
        // environment picker; otherwise the whole developer section stays hidden.
        final boolean displayTestSection = userIsDeveloper;
        if (displayTestSection) {
            developerLayout.setVisibility(View.VISIBLE);

            // Display the current environment
            setCurrentEnvironmentTextViewCaption();
            currentEnvironmentTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Select new environment
                    showChooseEnvironmentDialogFragment();
                }
            });
        } else {
            developerLayout.setVisibility(View.GONE);
        }
    }

    private void setCurrentEnvironmentTextViewCaption() {
        String currentEnvironmentCaption;

        // Maps the stored environment to a label; CUSTOM shows the base URL itself, and PRODUCTION
        // uses the _label string, while the picker lists a separate _list_item string.
        switch (EnvironmentHelper.ENVIRONMENT) {
            case DEV:
                currentEnvironmentCaption = getParentActivity().getString(R.string.developer_development_environment_label);
                break;
            case DEMO:
                currentEnvironmentCaption = getParentActivity().getString(R.string.developer_demo_environment_label);
                break;
            case STAGING:
                currentEnvironmentCaption = "Staging";
                break;
            case INTEGRATION:
                currentEnvironmentCaption = getParentActivity().getString(R.string.developer_integration_environment_label);
                break;
            case PRODUCTION:
                currentEnvironmentCaption = getParentActivity().getString(R.string.developer_production_environment_label);
                break;
            case CUSTOM:
                currentEnvironmentCaption = EnvironmentHelper.getBaseUrl();
                break;
            default:
                // Thrown for any Environment value without a case here, so a new constant needs a
                // new case.
                throw new IllegalArgumentException(String.format("Unexpected environment \"%s\".", EnvironmentHelper.ENVIRONMENT));
        }

        currentEnvironmentTextView.setText(currentEnvironmentCaption);
    }

    /**
     * Shows the dialog that allows a user to choose an environment to run the application in.
     */
    private void showChooseEnvironmentDialogFragment() {
        // ChooseEnvironmentDialogFragment reads its labels and listener from its target fragment,
        // so showDialogFragment must leave this fragment attached as that target.
        BaseDialogFragment chooseEnvironmentDialogFragment = new ChooseEnvironmentDialogFragment();
        showDialogFragment(chooseEnvironmentDialogFragment);
    }

    /**
     * Shows the dialog that allows the user to enter the ID of a Study Aid.
     */
    private void showEnterStudyAidIDDialogFragment() {
        View enterStudyAidIdDialog = inflater.inflate(R.layout.dialog_simple_edit_text, null);
        final EditText dialogEditText = (EditText) enterStudyAidIdDialog.findViewById(R.id.et_name);
        dialogEditText.setHint(R.string.developer_study_aid_id_hint);
        dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        DialogHelper.showDialogWithOptions(getParentActivity(), R.string.developer_enter_study_aid_id_dialog_title, enterStudyAidIdDialog, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Variant used for environment changes: the caller's listener runs on yes, while no cancels
     * the dialog and leaves the environment as it was.
     */
    private void showLogoutConfirmationDialog(DialogInterface.OnClickListener yesClickListner) {
        DialogHelper.showDialogWithOptions(
                getParentActivity(),
                R.string.signout,
                R.string.developer_sign_out_dialog_message,
                R.string.yes,
                R.string.no,
                yesClickListner,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
    }

    private boolean isDeveloperEmail(String email) {
        // True when the address ends with any of the four listed domain suffixes; the match is
        // case-sensitive, so an upper-case domain fails.
        return email.endsWith("@company.example") || email.endsWith("@company-demo.example") || email.endsWith("@legacy.example") || email.endsWith("@partner.example");
    }

    private void launchUpgradeActivity(){

        // The trigger name tells the upgrade screen it was opened from settings; request code 0 is
        // passed on to showOverlayActivity.
        Intent upgradeActivityIntent = new Intent(getParentActivity(), UpgradeOverlayActivity.class);
        upgradeActivityIntent.putExtra("UPGRADE_TRIGGER", UpgradeTrigger.SETTINGS.name());

        getParentActivity().showOverlayActivity(upgradeActivityIntent, 0);
    }

    private void changeNotificationsSettings() {
        Intent intent = new Intent(getActivity(), NotificationsSettingsActivity.class);
        startActivity(intent);
        // Called right after startActivity so the slide and fade animations replace the default
        // transition.
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }
}
