/*
 * Runs the login screen and decides where the user goes next. onCreate configures the environment,
 * handles a confirmation deep link, inflates the layout and, after one second, asks the server for
 * the minimum supported app version. A supported version leads to doLogin, which either logs in
 * automatically from stored credentials (refreshing an expired token first) or switches the view
 * flipper to the manual form. Email, Facebook and Google attempts go through
 * AuthenticationManager, and their results arrive on authenticationHandler. Each success runs
 * onSuccessfulLogin, which fetches the profile and invites in the background and then starts the
 * subclass's onboarding activity or calls onOnboardingNotRequired.
 */
package com.obdevan.android.library.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.facebook.Session;
import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.interfaces.IGooglePlusLoginListener;
import com.obdevan.android.library.model.ConfirmationCredentials;
import com.obdevan.android.library.model.CredentialsLite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.net.TokenHelper;
import com.obdevan.android.library.onboarding.BaseOnboardingActivity;
import com.obdevan.android.library.upgrade.PurchaseStore;
import com.obdevan.android.library.upgrade.UploadPurchaseDetailsService;
import com.obdevan.android.library.utilities.AppConfigStore;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.IntentHelper;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Generic over the onboarding activity so that getOnboardingActivityClass returns a class that can
 * be passed straight to an Intent.
 */
public abstract class BaseLoginActivity<TOnboardingActivity extends BaseOnboardingActivity>
        extends BaseActivity
        implements IGooglePlusLoginListener {

    /**
     * Public and static, and reassigned on every onCreate, so it always refers to the handler of
     * the most recently created instance; messages carry a "response" JSON string and a
     * "target_url".
     */
    public static Handler authenticationHandler;
    protected ObdeVanService obdeVanService;

    /**
     * These two flags mark a social login in progress: onStop will not finish the activity while
     * either is set, and onActivityResult uses them to route results to Facebook or Google.
     */
    public boolean facebookSignInClicked;
    public boolean googleSignInClicked;

    private ViewFlipper viewFlipper;
    private AlertDialog progress;
    private EditText email;
    private EditText password;
    private AuthenticationManager authenticationManager;
    private GoogleApiClient googleApiClient;
    /**
     * Set true in onResume and false when sign up or reset password is opened, so onStop finishes
     * this activity except when the user has gone to one of those screens.
     */
    private boolean callFinish;

    public BaseLoginActivity() {
        // The final action key is assigned here because requestPermissions in logIn and the check
        // in afterPermissionResult must both use it.
        PERMISSION_REQUEST_ACTION_GET_GOOGLE_ACCOUNTS = "GET_GOOGLE_ACCOUNTS";
    }

    private final String PERMISSION_REQUEST_ACTION_GET_GOOGLE_ACCOUNTS;
    /**
     * Initialised to this, so anonymous handlers and dialogs can use the activity as their
     * Context.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The environment and the service must be set up first, because the confirmation check
        // below may start a login request straight away.
        EnvironmentHelper.configureEnvironment(this, null);
        obdeVanService = ServiceGenerator.getObdeVanService(this);

        AppConfigStore.setLoginActivityClassName(this, getClass().getCanonicalName());
        checkAndHandleConfirmationRequest();

        // Child 1 of the flipper is the manual login form, shown only by setupViewForManualLogin;
        // until then, another child is displayed.
        View loginView = getLayoutInflater().inflate(R.layout.activity_login, null);
        viewFlipper = (ViewFlipper) loginView.findViewById(R.id.login_view_flipper);
        setContentView(loginView);

        // Every message first hides the progress dialog. A JSON "success" of true continues to
        // onSuccessfulLogin. false shows the server's "message", or a generic connection message
        // if that is empty, and clears the password field. Unparseable JSON is logged as non-fatal
        // together with the target URL.
        authenticationHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                hideProgressDialog();
                Bundle b = m.getData();
                String url = b.getString("target_url");
                if (b != null && b.containsKey("response")) {
                    String dataString = b.getString("response");
                    try {
                        JSONObject jsonResponse = new JSONObject(dataString);
                        if (jsonResponse.getBoolean("success")) {
                            onSuccessfulLogin();
                        } else {
                            String errorMessage = jsonResponse.optString("message");
                            DialogHelper.showDialog(context, getString(R.string.authentication_failed), TextUtils.isEmpty(errorMessage) ? getString(R.string.connection_problem_message) : errorMessage);
                            clearPassword();
                        }
                    } catch (Exception ex) {
                        showAuthenticationFailedDialog();
                        CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("BaseLoginActivity.onCreate.authenticationHandler:" + url, ex));
                        ex.printStackTrace();
                    }
                } else {
                    showAuthenticationFailedDialog();
                }
            }

            private void showAuthenticationFailedDialog() {
                DialogHelper.showDialog(context, R.string.authentication_failed, R.string.try_later);
            }
        };

        // Created after the handler because the manager reports its results through it.
        authenticationManager = new AuthenticationManager(context, authenticationHandler);

        // Check whether this app version is still supported after a one second delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAppIsSupported();
            }
        }, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restored here so that coming back from sign up or reset password makes onStop finish the
        // activity again.
        callFinish = true;
        // The screen is tracked only when the manual form is visible; setupViewForManualLogin
        // tracks it the first time it is shown.
        if (viewFlipper != null && viewFlipper.getDisplayedChild() == 1) {
            trackScreen("Log In Screen");
        }
    }

    /**
     * Clearing both flags lets onStop finish the activity once the next screen covers it.
     */
    protected void onSuccessfulLogin() {
        googleSignInClicked = false;
        facebookSignInClicked = false;

        String emailLabel;
        // email is still null on the auto-login path because the form fields are looked up only in
        // setupViewForManualLogin, so the stored email is used instead.
        if (email == null) {
            emailLabel = CredentialStore.getCredentials(context).getEmail();
        } else {
            emailLabel = email.getText().toString();
        }

        trackEvent("User", "Log In", emailLabel);
        trackEvent("User", "Log In", emailLabel);

        String purchaseInfo = PurchaseStore.get(context);
        // Stored purchase details are uploaded only when non-empty.
        if (purchaseInfo != null && !purchaseInfo.isEmpty()) {
            new UploadPurchaseDetailsService(purchaseInfo, context).upload();
        }

        // When this app is not the fixed package named here, an analytics event records whether
        // that package has a launch intent on the device.
        if (!getPackageName().equals("com.valrevex.android")) {
            if (getPackageManager().getLaunchIntentForPackage("com.valrevex.android") != null) {
                trackEvent("System", "Check If Consumption App Is Installed", "Consumption App Installed");
            } else {
                trackEvent("System", "Check If Consumption App Is Installed", "Consumption App Not Installed");
            }
        }

        requestProfile();
    }

    /**
     * Runs both requests in sequence on a background thread. If any step throws, the exception is
     * printed and the rest is skipped: no invites are fetched if the profile fails. onPostExecute
     * still runs either way.
     */
    public void requestProfile() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<GetProfileResponse> getProfileCall = obdeVanService.getProfile();
                    Response<GetProfileResponse> getProfileResponse = getProfileCall.execute();
                    Profile profile = getProfileResponse.body().getProfile();
                    // Swaps the first-found "desktop" segments for "thumb", so ".../desktop/a.png"
                    // becomes ".../thumb/a.png".
                    String avatarUrl = profile.getAvatarUrl().replace("desktop", "thumb");
                    profile.setAvatarUrl(avatarUrl);
                    ProfileService.setProfile(profile, BaseLoginActivity.this);

                    Call<GetInvitesResponse> getInvitesCall = obdeVanService.getInvites(true);
                    Response<GetInvitesResponse> getInvitesResponse = getInvitesCall.execute();
                    Globals.invites = getInvitesResponse.body().getInvites();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The decision reads Globals.profile, not the local profile above, so a failed
                // fetch falls back to whatever Globals.profile already holds; a null profile skips
                // onboarding.
                if (Globals.profile != null
                        && Globals.profile.getRegistrationStep() < BaseOnboardingActivity.TOTAL_STEPS) {
                    startActivity(new Intent(BaseLoginActivity.this, getOnboardingActivityClass()));
                } else {
                    onOnboardingNotRequired();
                }
            }
        };
        task.execute();
    }

    /**
     * The key looked up under the "android" object of the version response to find an app-specific
     * minimum version.
     */
    protected abstract String getAppNameKey();

    protected abstract Class<TOnboardingActivity> getOnboardingActivityClass();

    /**
     * Called after login when no onboarding is needed, either because the profile is complete or
     * because none is available.
     */
    protected abstract void onOnboardingNotRequired();

    /**
     * Shared click handler for all three login buttons, dispatched by view id. The progress dialog
     * is shown before any branch runs; an unknown id shows it without starting a request.
     */
    public void logIn(View v) {
        if (ApiClient.getInstance().doesDeviceHaveConnection(this)) {
            showProgressDialog();
            int viewId = v.getId();
            if (viewId == R.id.btn_signIn) {
                logInWithEmailAndPassword(email.getText().toString(), password.getText().toString());
            } else if (viewId == R.id.btn_login_facebook) {
                facebookSignInClicked = true;
                googleSignInClicked = false;
                authenticationManager.loginWithFacebook();
            } else if (viewId == R.id.btn_login_google) {
                // Google login needs GET_ACCOUNTS. If it is missing, the request is tagged with
                // the action key and resumes in afterPermissionResult.
                if (!hasPermission(Manifest.permission.GET_ACCOUNTS)) {
                    String[] permissions = {Manifest.permission.GET_ACCOUNTS};
                    requestPermissions(permissions, 1, PERMISSION_REQUEST_ACTION_GET_GOOGLE_ACCOUNTS, null);
                } else {
                    doGoogleLogin();
                }
            }
        } else {
            DialogHelper.showConnectionErrorDialog(this, R.string.no_connectivity_message);
        }
    }

    /**
     * Public so the confirmation deep link can reuse it with stored credentials; the result
     * arrives on authenticationHandler.
     */
    public void logInWithEmailAndPassword(String email, String password) {
        if (ApiClient.getInstance().doesDeviceHaveConnection(this)) {
            showProgressDialog();
            authenticationManager.signInEmail(email, password);
        } else {
            DialogHelper.showConnectionErrorDialog(this, R.string.no_connectivity_message);
        }
    }

    @Override
    protected Map<String, Object> afterPermissionResult(String action, Map<String, Boolean> results) {
        Map<String, Object> permissionsGrantedCallbackParameters = super.afterPermissionResult(action, results);

        // Continues the Google login only for this action and only if GET_ACCOUNTS was granted;
        // the map from super is returned unchanged.
        if (action.equals(PERMISSION_REQUEST_ACTION_GET_GOOGLE_ACCOUNTS) && results.containsKey(Manifest.permission.GET_ACCOUNTS) && results.get(Manifest.permission.GET_ACCOUNTS)) {
            doGoogleLogin();
        }

        return permissionsGrantedCallbackParameters;
    }

    private void doGoogleLogin() {
        // The flag is set before the Google UI appears, so onStop does not finish the activity
        // while it is covered.
        googleSignInClicked = true;
        facebookSignInClicked = false;
        authenticationManager.loginWithGoogle();
    }

    public void signUpWithEmail(View v) {
        // Keeps this activity alive while sign up is open; onResume restores callFinish on return.
        callFinish = false;

        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
    }

    public void resetPassword(View v) {
        // Same as signUpWithEmail: this activity stays in the back stack while the reset screen is
        // open.
        callFinish = false;

        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read on every result because the manager owns the client.
        googleApiClient = authenticationManager.getGoogleApiClient();
        GoogleSignInResult result;

        // A Google sign-in result that was not cancelled is turned into an account and passed on
        // for token exchange. A cancel for any request code hides the progress dialog, clears the
        // Google flag and disconnects the client.
        if (Constants.GP_REQUEST_CODE == requestCode && resultCode != RESULT_CANCELED) {
            result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount acct = result.getSignInAccount();
            authenticationManager.getGoogleTokens(acct);
        } else if (resultCode == RESULT_CANCELED) {
            hideProgressDialog();
            googleSignInClicked = false;
            googleApiClient.disconnect();
        }
        // While a Facebook login is in progress, every result is forwarded to the active Facebook
        // session. Otherwise an RC_SIGN_IN error resolution reconnects the Google client, unless
        // it is already connecting.
        if (facebookSignInClicked) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == Constants.RC_SIGN_IN
                && googleSignInClicked) {
            // If the error resolution was not successful we should not resolve further.
            if (resultCode != RESULT_OK) {
                googleSignInClicked = false;
            }
            if (googleApiClient != null && !googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    /**
     * All three Play Services failures show the same resolution dialog with RC_SIGN_IN, so its
     * outcome comes back through onActivityResult.
     */
    @Override
    public void onGooglePlayServicesMissing(int errorCode) {
        showGooglePlayServicesErrorDialog(errorCode);
    }

    @Override
    public void onGooglePlayServicesUpdateRequired(int errorCode) {
        showGooglePlayServicesErrorDialog(errorCode);
    }

    @Override
    public void onGooglePlayServicesDisabled(int errorCode) {
        showGooglePlayServicesErrorDialog(errorCode);
    }

    @Override
    public void onGooglePlusLoginFailed() {
        hideProgressDialog();
        DialogHelper.showDialog(this, R.string.authentication_failed, R.string.google_plus_authentication_failed_message);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The Google client is disconnected on every stop, but the activity is finished only when
        // callFinish is set and no social login is in progress.
        if (authenticationManager != null) {
            authenticationManager.disconnectGoogleClientAPI();
        }
        if (callFinish && !facebookSignInClicked && !googleSignInClicked) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before destruction so its window is not left attached
        // to a finished activity.
        hideProgressDialog();
        super.onDestroy();
    }

    protected CredentialsLite getCredentials() {
        // Credentials passed in the "CREDENTIALS" extra are saved first and Globals.subjects is
        // cleared, so the returned stored credentials reflect the intent's values when present.
        CredentialsLite credentials = getIntent().getParcelableExtra("CREDENTIALS");
        if (credentials != null) {
            CredentialStore.saveRefreshCredentials(this, credentials.getToken(), credentials.getTtl(), credentials.getLoginTime());
            Globals.subjects = null;
        }
        return CredentialStore.getCredentials(this);
    }

    /**
     * The progress dialog is hidden first so it does not stay behind the error dialog.
     */
    private void showGooglePlayServicesErrorDialog(int errorCode) {
        hideProgressDialog();
        GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, Constants.RC_SIGN_IN).show();
    }

    private void checkAppIsSupported() {
        Handler checkAppIsSupportedHandler = new GetApiVersionHandler(this);
        // The response is handled by GetApiVersionHandler, which only keeps a weak reference to
        // this activity.
        ApiClient.getInstance().doCallWithNoBody(this, EnvironmentHelper.getApiVersionUrl(), "GET", false, null, checkAppIsSupportedHandler);
    }

    /**
     * Holds the activity weakly so the version request cannot keep a destroyed activity alive.
     * The response is ignored once the activity has been collected.
     */
    private static class GetApiVersionHandler extends Handler {

        private WeakReference<BaseLoginActivity> activity;

        public GetApiVersionHandler(BaseLoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            // Every failure path, whether no response or a parse or version error, falls through
            // to doLogin, so only an explicit upgrade requirement stops the login.
            BaseLoginActivity loginActivity = activity.get();
            if (loginActivity == null) {
                return;
            }
            Bundle b = m.getData();
            String url = b.getString("target_url");
            if (b.containsKey("response")) {
                String dataString = b.getString("response");
                try {
                    JSONObject json = new JSONObject(dataString);
                    loginActivity.parseVersionResponse(json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CrashlyticsHelper.logNonFatalException(loginActivity, new ObdeVanException("BaseLoginActivity.GetApiVersionHandler:" + url, ex));
                    loginActivity.doLogin();
                }
            } else {
                loginActivity.doLogin();
            }
        }
    }

    private void showUnsupportedVersionDialog() {
        // Dismissing the upgrade dialog opens the store page; doLogin is never called on this
        // path.
        DialogHelper.showDialog(context, R.string.app_name, R.string.upgrade_required_message, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                IntentHelper.openCurrentAppInPlayStore(context);
            }
        });
    }

    private void doLogin() {
        // The Globals token, ttl and login time are filled before TokenHelper.isExpired and
        // refreshToken run. An empty token goes straight to the manual form.
        final CredentialsLite credentials = getCredentials();
        Globals.token = credentials.getToken();
        Globals.ttl = credentials.getTtl();
        Globals.loginTime = credentials.getLoginTime();

        if (!TextUtils.isEmpty(credentials.getToken())) {
            if (TokenHelper.isExpired()) {
                Handler refreshTokenHandler = new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        try {
                            Bundle bundle = m.getData();
                            boolean success;
                            // A missing "success" key counts as failure, so the user falls back to
                            // the manual form rather than being auto-logged in.
                            if (bundle.containsKey("success")) {
                                success = bundle.getBoolean("success");
                            } else {
                                success = false;
                            }
                            if (success) {
                                doAutoLogin();
                            } else {
                                setupViewForManualLogin(credentials);
                            }
                        } catch (Exception e) {
                            // Any exception while handling the refresh shows a try-later dialog
                            // and leaves the current view as it is.
                            DialogHelper.showDialog(context, R.string.authentication_failed, R.string.try_later);
                            e.printStackTrace();
                        }
                    }
                };
                ApiClient.getInstance().refreshToken(this, refreshTokenHandler);
            } else {
                doAutoLogin();
            }
        } else {
            setupViewForManualLogin(credentials);
        }
    }

    private void setupViewForManualLogin(CredentialsLite credentials) {
        // The email and password fields are looked up only here, so logIn's email branch relies on
        // this having run. The last email used is prefilled when present.
        viewFlipper.setDisplayedChild(1);

        email = (EditText) findViewById(R.id.et_email);
        password = (EditText) findViewById(R.id.et_password);

        if (!TextUtils.isEmpty(credentials.getLastEmailUsed())) {
            this.email.setText(credentials.getLastEmailUsed());
        }

        trackScreen("Log In Screen");
    }

    private void checkAndHandleConfirmationRequest() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        // Only matching confirmation links trigger a request. On HTTP 200, the stored confirmation
        // credentials are used to log in; any other code is ignored.
        if (isConfirmationUri(uri)) {
            ApiClient.getInstance().doCallWithNoBody(this, uri.toString(), "GET", false, null, new Handler() {
                @Override
                public void handleMessage(Message m) {
                    Bundle bundle = m.getData();

                    // String.valueOf makes the comparison work whether the code is stored as a
                    // number or a string.
                    String responseCode = String.valueOf(bundle.get("httpResponseCode"));
                    if ("200".equals(responseCode)) {
                        ConfirmationCredentials confirmationCredentials = CredentialStore.getConfirmationCredentials(BaseLoginActivity.this);
                        String email = confirmationCredentials.getEmail();
                        String password = confirmationCredentials.getPassword();

                        BaseLoginActivity.this.logInWithEmailAndPassword(email, password);
                    }
                }
            });
        }
    }

    /**
     * Scheme and host are lowercased with Locale.US so case differences match regardless of the
     * device locale. The host must equal the fixed domain or end with a dot plus that domain, so a
     * longer name that only ends with the same letters does not match. The path check is
     * case-sensitive.
     */
    private boolean isConfirmationUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null) {
            return false;
        }
        scheme = scheme.toLowerCase(java.util.Locale.US);
        host = host.toLowerCase(java.util.Locale.US);
        boolean schemeMatches = "https".equals(scheme) || "http".equals(scheme);
        boolean hostMatches = "studyapp.example".equals(host) || host.endsWith(".studyapp.example");
        return schemeMatches && hostMatches && path.startsWith("/users/confirmation");
    }

    private void doAutoLogin() {
        // Marked as logged in before the shared success path runs.
        Globals.isLoggedIn = true;
        onSuccessfulLogin();
    }

    private void clearPassword() {
        if (password != null) {
            password.setText("");
        }
    }

    private void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated taps do not stack
        // dialogs.
        if (context != null && (progress == null || !progress.isShowing())) {
            progress = DialogHelper.getProgressDialog(this, R.string.app_name, R.string.authenticating);
            progress.show();
        }
    }

    private void hideProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void parseVersionResponse(JSONObject response) {
        // A response without success or without a minimum version goes straight to login.
        if (!response.optBoolean("success") || !response.has("min_supported_version")) {
            doLogin();
        } else {
            if (needsToUpgrade(response)) {
                showUnsupportedVersionDialog();
            } else {
                doLogin();
            }
        }
    }

    private boolean needsToUpgrade(JSONObject response) {
        boolean needsToUpgrade = false;

        if (response.optBoolean("success") && response.has("min_supported_version")) {
            // Only the first two dot-separated parts are compared and a missing second part counts
            // as 0. For a required 5.2 against a current 5.1, 5 equals 5 and 2 > 1, so an upgrade
            // is needed; against a current 6.0, 5 < 6, so it is not. A version that is empty after
            // stripping makes parseInt throw, which GetApiVersionHandler catches before falling
            // back to doLogin.
            String[] versions = determineServerMinimumSupportedVersion(response).split("\\.");
            int maxVersion = Integer.parseInt(versions[0]);
            int minVersion = 0;

            if (versions.length > 1) {
                minVersion = Integer.parseInt(versions[1]);
            }

            // The current version is parsed from this literal in the same way; since it has no
            // dot, its second part is 0.
            versions = "188".split("\\.");
            int currentMaxVersion = Integer.parseInt(versions[0]);
            int currentMinVersion = 0;

            if (versions.length > 1) {
                currentMinVersion = Integer.parseInt(versions[1]);
            }

            needsToUpgrade = (
                    maxVersion > currentMaxVersion
                            || (maxVersion == currentMaxVersion && minVersion > currentMinVersion)
            );
        }

        return needsToUpgrade;
    }

    private String determineServerMinimumSupportedVersion(JSONObject response) {
        // Precedence rises from the top-level value, to "android", to the app-specific object
        // under it. Every character except digits and dots is then stripped, so "v2.3-beta"
        // becomes "2.3".
        String minSupportedVersionString = response.optString("min_supported_version");
        if (response.has("android")) {
            JSONObject androidProperty = response.optJSONObject("android");
            if (androidProperty.has("min_supported_version")) {
                minSupportedVersionString = androidProperty.optString("min_supported_version");
            }
            if (androidProperty.has(getAppNameKey())) {
                JSONObject appProperty = androidProperty.optJSONObject(getAppNameKey());
                if (appProperty.has("min_supported_version")) {
                    minSupportedVersionString = appProperty.optString("min_supported_version");
                }
            }
        }

        return minSupportedVersionString.replaceAll("[^\\d.]", "");
    }
}
