/*
 * Runs email, Facebook and Google sign-in against a backend API and reports each outcome to the
 * Handler given at construction. Social flows first post their provider tokens to the registration
 * URL and get the reply in isRegisteredHandler. On a successful reply, the same tokens go to the
 * authentication URL, whose reply reaches signInHandler; email sign-in posts straight to that URL.
 * signInHandler stores the returned token in Globals and CredentialStore, then forwards the reply
 * bundle to the caller. The static tokens map and static handlers are shared by all instances, and
 * each new instance overwrites them.
 */
package com.obdevan.android.library.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.interfaces.IGooglePlusLoginListener;
import com.obdevan.android.library.model.GoogleTokens;
import com.obdevan.android.library.model.Token;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.net.AsyncGetGoogleToken;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in buildGoogleApiClient as both connection and failure callback for the Google
 * client, so the onConnected, onConnectionSuspended and onConnectionFailed methods below are
 * driven by that client.
 */
public class AuthenticationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    public final Context context;
    private String googleAccountName;
    private String email;
    private String password;
    private String googleId;
    /**
     * Set to 1 for email, 2 for Facebook and 3 for Google by the sign-in methods, and passed to
     * CredentialStore.saveCredentials on a successful sign-in.
     */
    private int providerCode;
    /**
     * Sent as the "provider" member of every body built by getAuthToken and saved with the
     * credentials.
     */
    private String provider;
    private GoogleApiClient googleApiClient;
    private Handler authenticationHandler;
    /**
     * Set only by signOutFromGplus; while true, every completed connection makes onConnected call
     * signOutFromGplus, so a sign-out requested while disconnected finishes once connected.
     */
    private boolean isGplusSignOut;
    private Token apiToken;
    /**
     * Only while true does onConnectionFailed try to resolve a resolvable failure by starting its
     * resolution intent.
     */
    private boolean googleSignInClicked;
    /**
     * Static, so the map filled by googleTokenHandler or doFacebookAuthentication is what
     * isRegisteredHandler sends again and what signInHandler saves, including on a later email
     * sign-in.
     */
    private static Map<String, String> tokens;
    private boolean intentInProgress;
    /**
     * Last failure kept by onConnectionFailed's final branch; resolveSignInError reads it and
     * needs it set first.
     */
    private ConnectionResult googleConnectionResult;

    /**
     * These three are reassigned by every constructor call, so static callers always reach the
     * most recently built instance's handlers.
     */
    public static Handler googleTokenHandler;
    public static Handler signInHandler;
    public static Handler isRegisteredHandler;

    /**
     * Failures reach the caller's handler as an empty message with no data; server replies arrive
     * as a message carrying the original response bundle.
     */
    public AuthenticationManager(final Context context, Handler handler) {
        super();
        this.context = context;
        this.authenticationHandler = handler;
        googleApiClient = buildGoogleApiClient();

        // Expects a bundle whose "response" key holds a JSON string with the Google token fields;
        // a parse failure leaves json null and takes the failure path.
        googleTokenHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                GoogleTokens json = null;
                Bundle bundle = msg.getData();
                if (bundle != null && bundle.containsKey("response")) {
                    JSONObject jsonResponse;
                    try {

                        jsonResponse = new JSONObject(bundle.getString("response"));

                        json = new GoogleTokens(jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (json == null || json.getAccessToken() == "") {
                    // On failure the Google session is signed out if connected and the client
                    // disconnected before the caller gets the empty message.
                    if (googleApiClient.isConnected())
                        signOutFromGplus();
                    googleApiClient.disconnect();

                    Log.e("GoogleTokenHandler", "Access token is empty string...");
                    authenticationHandler.sendEmptyMessage(0);
                } else {
                    /**
                     * Prepare tokens map
                     */
                    tokens = new HashMap<>();
                    // Email and user id come from the account recorded in getGoogleTokens, so that
                    // method must run before this handler receives a reply.
                    tokens.put("email", googleAccountName);
                    tokens.put("gp_expires_in", String.valueOf(json.getExpiresIn()));
                    tokens.put("gp_id_token", json.getIdToken());
                    tokens.put("gp_access_token", json.getAccessToken());
                    // An empty refresh token in the reply falls back to the one kept by
                    // CredentialStore.
                    tokens.put("gp_refresh_token", json.getRefreshToken().isEmpty() ? CredentialStore.getRefreshToken(context)
                            : json.getRefreshToken());
                    tokens.put("gp_token_type", json.getTokenType());
                    tokens.put("gp_user_id", googleId);

                    // First step of the two-request flow: registration check, whose reply goes to
                    // isRegisteredHandler.
                    getAuthToken(tokens, provider, EnvironmentHelper.getRegistrationUrl(), isRegisteredHandler);
                }
            }
        };

        // Receives replies from the authentication URL for both email and social sign-in.
        signInHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("handleMessage()", msg.toString());
                JSONObject jsonResponse;
                Bundle bundle = msg.getData();
                String target_url = bundle.getString("target_url");
                if (bundle != null && bundle.containsKey("response")) {

                    String jsonString = bundle.getString("response");

                    try {
                        jsonResponse = new JSONObject(jsonString);

                        // Only a reply with success true stores the token and credentials; a false
                        // reply is still forwarded below, so the caller can read the server's
                        // message.
                        if (jsonResponse.getBoolean("success") == true) {
                            apiToken = new Token(jsonResponse);
                            Globals.token = apiToken.getAuthenticationToken();
                            Globals.ttl = apiToken.getTtl();
                            Globals.isLoggedIn = true;
                            // Globals.loginTime was stamped when the request was sent, by
                            // getAuthToken or signInEmail.
                            CredentialStore.saveCredentials(context, providerCode, provider, email, password,
                                    tokens, apiToken, Globals.loginTime);
                            // don't need it anymore so delete it
                            CredentialStore.clearConfirmationCredentials(context);
                        }

                        // Send result back to the caller's handler
                        Message message = new Message();
                        // The caller gets the same bundle, with "response" and "target_url"
                        // untouched.
                        message.setData(bundle);
                        authenticationHandler.sendMessage(message);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // target_url is attached to the logged exception so a malformed reply can
                        // be traced to its endpoint.
                        CrashlyticsHelper.logNonFatalException(context,
                                new ObdeVanException("AuthenticationManager.signInHandler:" + target_url, ex));
                        authenticationHandler.sendEmptyMessage(0);
                    }
                } else {
                    authenticationHandler.sendEmptyMessage(0);
                }
            }
        };

        // Handles the registration reply: success false is forwarded to the caller as is, success
        // true triggers the authentication request with the same tokens and provider.
        isRegisteredHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                JSONObject jsonResponse;
                try {
                    Bundle bundle = message.getData();
                    // A missing or empty "response" is reported as failure without parsing.
                    if (bundle != null && bundle.containsKey("response") && !TextUtils.isEmpty(bundle.getString("response"))) {
                        jsonResponse = new JSONObject(bundle.getString("response"));
                        if (jsonResponse.getBoolean("success") == false) {
                            Message newMessage = new Message();
                            newMessage.setData(bundle);
                            authenticationHandler.sendMessage(newMessage);
                        } else {
                            getAuthToken(tokens, provider, EnvironmentHelper.getAuthenticationUrl(), signInHandler);
                        }
                        // Runs after either branch, for Facebook as well as Google flows, since
                        // the Google client is not needed once the tokens were sent.
                        googleApiClient.disconnect();
                    } else {
                        authenticationHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    authenticationHandler.sendEmptyMessage(0);
                }
            }
        };
    }

    /**
     * Asks for the account email and a server auth code for the configured service id, which
     * AsyncGetGoogleToken can exchange for the tokens parsed in googleTokenHandler.
     */
    private GoogleApiClient buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(EnvironmentHelper.getGoogleApiServiceId())
                .build();

        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * loginWithGoogle clears Globals.signedInGooglePlus, so the first connection clears the
     * default account and reconnects, setting the flag; the reconnect then lands in the last
     * branch and fixes provider and providerCode for Google.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("onConnected", "onConnected has been called");

        intentInProgress = false;
        if (isGplusSignOut) {
            signOutFromGplus();
        } else if (!Globals.signedInGooglePlus) {
            Log.d("AuthenticationManager.onConnected", "Clearing default account and reconnecting.");
            googleApiClient.clearDefaultAccountAndReconnect();
            Globals.signedInGooglePlus = true;
        } else {
            provider = "google_oauth2";
            providerCode = 3;

            googleSignInClicked = false;
        }
    }

    /**
     * Records the account email and id for the tokens map before starting the token request; any
     * exception thrown while starting it is only logged, and the caller gets no message.
     */
    public void getGoogleTokens(GoogleSignInAccount acct){
        googleAccountName = acct.getEmail();
        googleId = acct.getId();
        provider = "google_oauth2";
        providerCode = 3;

        try {
            new AsyncGetGoogleToken().execute(context, acct, EnvironmentHelper.getGoogleApiServiceId(),
                    EnvironmentHelper.getGoogleApiSecret());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Starts the sign-in screen only when the client is neither connecting nor connected; context
     * must be an Activity, and the result comes back there under Constants.GP_REQUEST_CODE.
     */
    public void loginWithGoogle() {
        provider = "google_oauth2";
        Globals.signedInGooglePlus = false;

        if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleSignInClicked = true;

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);

            ((Activity) context).startActivityForResult(signInIntent, Constants.GP_REQUEST_CODE);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("G+ sign in error", "cause = " + cause);
        intentInProgress = false;
    }

    /**
     * Does nothing when the stored failure has no resolution. If the resolution intent cannot be
     * sent, the flag is reset and a fresh connection attempt starts.
     */
    private void resolveSignInError() {
        if (googleConnectionResult.hasResolution()) {
            Log.d("AuthenticationManager.resolveSignInError", "Resolving ConnectionResult error.");
            try {
                intentInProgress = true;
                googleConnectionResult.startResolutionForResult((Activity) context, Constants.RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                intentInProgress = false;
                googleApiClient.connect();
            }
        }
    }

    /**
     * Three Play Services states are reported to the listener if context implements it.
     * SIGN_IN_FAILED, and any other error besides SIGN_IN_REQUIRED while an intent is running, end
     * as a failed sign-in. Everything else is stored and resolved only after a user click.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        if (result.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
            Log.w("AuthenticationManager.onConnectionFailed", "Google Play Services missing.");

            intentInProgress = false;
            if (context instanceof IGooglePlusLoginListener) {
                ((IGooglePlusLoginListener) context).onGooglePlayServicesMissing(result.getErrorCode());
            }

        } else if (result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Log.w("AuthenticationManager.onConnectionFailed", "Google Play Services update required.");

            intentInProgress = false;
            if (context instanceof IGooglePlusLoginListener) {
                ((IGooglePlusLoginListener) context).onGooglePlayServicesUpdateRequired(result.getErrorCode());
            }

        } else if (result.getErrorCode() == ConnectionResult.SERVICE_DISABLED) {
            Log.w("AuthenticationManager.onConnectionFailed", "Google Play Services disabled.");

            intentInProgress = false;
            if (context instanceof IGooglePlusLoginListener) {
                ((IGooglePlusLoginListener) context).onGooglePlayServicesDisabled(result.getErrorCode());
            }

        } else if (result.getErrorCode() == ConnectionResult.SIGN_IN_FAILED) {
            Log.w("AuthenticationManager.onConnectionFailed", "SIGN_IN_FAILED.");

            logGooglePlusSignInFailedResult();
            onSignInFailed();

        } else if (result.getErrorCode() != ConnectionResult.SIGN_IN_REQUIRED && intentInProgress) {

            /**
             * When the intent is still in progress and the error is not a sign-in requirement,
             * log it and report the failed sign-in.
             */
            logGooglePlusLoginUnsuccessful(result.getErrorCode());
            onSignInFailed();

        } else {
            googleConnectionResult = result;
            if (googleSignInClicked) {
                resolveSignInError();
            }
        }
    }

    /**
     * Clears the in-progress flag so a later failure is not taken as part of a running resolution,
     * then tells the listener if context implements it.
     */
    private void onSignInFailed() {
        intentInProgress = false;
        if (context instanceof IGooglePlusLoginListener) {
            ((IGooglePlusLoginListener) context).onGooglePlusLoginFailed();
        }
    }

    /**
     * An open session without the email permission asks for it, and the callback runs again with
     * the new state. With email granted, the access token goes to the backend and the session is
     * closed and cleared. Context must be a BaseLoginActivity here.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                List<String> permissionList = session.getPermissions();
                if (!permissionList.contains("email")) {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                            (Activity) context, Arrays.asList("email"));
                    session.requestNewReadPermissions(newPermissionsRequest);
                } else {
                    doFacebookAuthentication(session.getAccessToken());
                    session.closeAndClearTokenInformation();
                    ((BaseLoginActivity) context).facebookSignInClicked = false;
                }
            } else if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
                // A failed login only clears the session; no message reaches the caller's handler.
                session.closeAndClearTokenInformation();
            }
        }
    }

    /**
     * Reuses the active Facebook session or creates one. openForRead is used only for a session
     * neither opened nor closed; any other session goes through openActiveSession with the login
     * UI allowed.
     */
    public void loginWithFacebook() {
        Session.StatusCallback statusCallback = new SessionStatusCallback();
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(context);
        }

        Session.setActiveSession(session);
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(
                            new Session.OpenRequest((Activity) context)
                                    .setPermissions(Arrays.asList("public_profile", "email"))
                                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession((Activity) context, true, statusCallback);
        }
    }

    /**
     * For error code 8 the logged text reads "Google+ sign-in failed with error code 8. Phone:
     * <model>, Android version: <release>.", built from Build.MODEL and Build.VERSION.RELEASE.
     */
    private void logGooglePlusLoginUnsuccessful(int errorCode) {
        String phone = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String errorMessage = String.format("Google+ sign-in failed with error code %s. Phone: %s, Android version: %s.", errorCode, phone, osVersion);

        CrashlyticsHelper.logNonFatalException(context,
                new ObdeVanException("AuthenticationManager.logGooglePlusLoginUnsuccessful:" + errorMessage));
    }

    private void logGooglePlusSignInFailedResult() {
        String phone = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String errorMessage = String.format("Google+ sign-in failed with error code \"SIGN_IN_FAILED\". Phone: %s, Android version: %s.", phone, osVersion);

        CrashlyticsHelper.logNonFatalException(context,
                new ObdeVanException("AuthenticationManager.logGooglePlusSignInFailedResult:" + errorMessage));
    }

    @Override
    public void onResult(People.LoadPeopleResult result) {
    }

    /**
     * Starts the same registration-then-authentication flow as Google, with the single token key
     * fb_access_token.
     */
    public void doFacebookAuthentication(final String accessToken) {
        provider = "facebook";
        providerCode = 2;
        tokens = new HashMap<>();
        tokens.put("fb_access_token", accessToken);
        getAuthToken(tokens, provider, EnvironmentHelper.getRegistrationUrl(), isRegisteredHandler);
    }

    /**
     * Flattens params into a JSON body next to "provider"; for provider "facebook" and token "abc"
     * the body is {"provider":"facebook","fb_access_token":"abc"}. A params key named "provider"
     * would replace that member, since addProperty overwrites.
     */
    protected void getAuthToken(Map<String, String> params, String provider, String apiUrl,
                                final Handler handler) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("provider", provider);
        List<String> strList = new ArrayList<>(params.keySet());
        for (String key : strList) {
            jsonObject.addProperty(key, params.get(key));
        }
        // Stamped before the request, so signInHandler saves the time the request started.
        Globals.loginTime = System.currentTimeMillis();
        ApiClient.getInstance().doCallWithJsonBody(context, apiUrl, "POST", false, jsonObject, null, handler);
    }

    /**
     * Email and password stay in fields so signInHandler can save them on success; this path skips
     * the registration check and goes straight to the authentication URL.
     */
    public void signInEmail(String email, String password) {
        this.email = email;
        this.password = password;
        providerCode = 1;
        String registrationUrl = EnvironmentHelper.getAuthenticationUrl();
        JsonObject jsonObjcet = new JsonObject();
        jsonObjcet.addProperty("email", email);
        jsonObjcet.addProperty("password", password);
        ApiClient.getInstance().doCallWithJsonBody(context, registrationUrl, "POST", false, jsonObjcet, null, signInHandler);
        // Stamped right after the request is handed to ApiClient.
        Globals.loginTime = System.currentTimeMillis();
    }

    /**
     * Disconnect is skipped when the client is not connected.
     */
    public void disconnectGoogleClientAPI() {
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Connected: signs out, then disconnects and clears the Google flag in the result callback.
     * Otherwise it only connects, and onConnected sees isGplusSignOut and calls back here to
     * finish.
     */
    public void signOutFromGplus() {
        isGplusSignOut = true;
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            googleApiClient.disconnect();
                            Globals.signedInGooglePlus = false;
                        }
                    });
        } else {
            googleApiClient.connect();
        }
    }

}
