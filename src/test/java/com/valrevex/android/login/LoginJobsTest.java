/*
 * Exercises LoginActivity and the screens it starts against a local server store. It covers
 * automatic log-in from stored credentials, including refresh of an old token and the version
 * gate, the e-mail form, Facebook and Google sign-in, sign-up, confirmation links and password
 * reset. Each test seeds the store or CredentialStore, starts an activity through Robolectric,
 * then polls with waitFor for a started intent, a dialog text or a store change. Static sign-in
 * results and the default ProxySelector are changed by some tests and put back after each one.
 */
package com.valrevex.android.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;
import com.obdevan.android.library.login.ResetPasswordActivity;
import com.obdevan.android.library.login.SignUpActivity;
import com.obdevan.android.library.model.Token;
import com.obdevan.android.library.net.ApiClient;
import com.valrevex.android.activities.OnboardingActivity;
import com.obdevan.android.library.utilities.CredentialStore;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.obdevan.android.library.utilities.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTestBase {

    private static final String EMAIL = "ann@studyapp.example";
    /**
     * One hour in milliseconds, 3,600,000. Tests back-date log-ins by 3 * HOUR, which is past the
     * 7200-second ttl that storeSession stores.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Captured when the test instance is built, so resetStandIns can restore the JVM-wide selector
     * that routeWebHostToServer replaces. Without this, later tests would keep routing the web
     * host to the server.
     */
    private final ProxySelector defaultProxySelector = ProxySelector.getDefault();

    @After
    public void resetStandIns() {
        // The sign-in results and proxy selector are static, so they are cleared after every test
        // to keep them from reaching the next one.
        Session.setLoginResult(null, null);
        GoogleSignInApi.setSignInAccount(null);
        ProxySelector.setDefault(defaultProxySelector);
    }

    private LoginActivity start(Intent intent) {
        // setup() takes the activity through its whole start-up lifecycle. A null intent starts it
        // as from the launcher, with no link data.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private LoginActivity openLoginForm() {
        LoginActivity activity = start(null);
        // The tests type only once the e-mail field is actually on screen.
        waitFor("login form", () -> activity.findViewById(R.id.et_email).isShown());
        return activity;
    }

    private void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_signIn).performClick();
    }

    private void waitForStart(Activity activity, Class<?> screen) {
        // Each poll drains every queued started intent and succeeds on the first whose component
        // is the wanted class. Intents of other classes are consumed and not kept.
        waitFor(screen.getSimpleName(), () -> {
            Intent next;
            while ((next = nextStartedActivity(activity)) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Stores a session as a past e-mail log-in left it. */
    private String storeSession(int userId, String password, long loginTime) throws Exception {
        // A token the server store accepts for this user.
        String token = server.store().mintToken(userId);
        // The ttl is 7200 seconds, two hours. With loginTime set to now the token counts as fresh;
        // three hours back puts it past expiry.
        Token stored = new Token(new JSONObject().put("authentication_token", token).put("ttl", 7200));
        // The password is saved with the token, so the app can sign in again when the token must
        // be renewed.
        CredentialStore.saveCredentials(app, 1, null, EMAIL, password, null, stored, loginTime);
        return token;
    }

    private void setVersionSetting(String versionJson) throws IOException {
        File data = File.createTempFile("version", ".json");
        data.deleteOnExit();
        // The version object is wrapped as settings.version and written to a temporary file, which
        // the store then loads.
        Files.write(data.toPath(), ("{\"settings\":{\"version\":" + versionJson + "}}").getBytes(StandardCharsets.UTF_8));
        server.store().load(data);
    }

    private JsonObject user(String email) {
        // Returns the first user row with that e-mail; get(0) throws if there is none.
        return server.store().where("users", u -> u.get("email").getAsString().equals(email)).get(0);
    }


    @Test
    public void storedTokenLogsInWithoutTheForm() throws Exception {
        int id = server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        // A fresh token, so the app should reach HomeActivity without showing the form and adopt
        // this very token.
        String token = storeSession(id, "secret-1", System.currentTimeMillis());

        LoginActivity activity = start(null);

        waitForStart(activity, HomeActivity.class);
        assertEquals(token, Globals.token);
        assertFalse(activity.findViewById(R.id.et_email).isShown());
    }

    @Test
    public void expiredTokenIsRefreshedFirst() throws Exception {
        int id = server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        // Three hours back against a two-hour ttl: the app must get a new token before opening
        // home and save it back to CredentialStore.
        String old = storeSession(id, "secret-1", System.currentTimeMillis() - 3 * HOUR);

        LoginActivity activity = start(null);

        waitForStart(activity, HomeActivity.class);
        assertNotEquals(old, Globals.token);
        assertEquals(Globals.token, CredentialStore.getCredentials(app).getToken());
    }

    @Test
    public void failedRefreshShowsTheForm() throws Exception {
        int id = server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        // The saved password no longer matches, so renewal fails. The form is expected, pre-filled
        // with the stored e-mail, and no screen is started.
        storeSession(id, "changed-elsewhere", System.currentTimeMillis() - 3 * HOUR);

        LoginActivity activity = start(null);

        waitFor("login form", () -> activity.findViewById(R.id.et_email).isShown());
        assertEquals(EMAIL, ((EditText) activity.findViewById(R.id.et_email)).getText().toString());
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void oddVersionReplyStillLogsIn() throws Exception {
        // A minimum version that is not a number must not stop the log-in.
        setVersionSetting("{\"min_supported_version\":\"soon\"}");
        int id = server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        storeSession(id, "secret-1", System.currentTimeMillis());

        waitForStart(start(null), HomeActivity.class);
    }

    @Test
    public void unsupportedVersionBlocksLogIn() throws Exception {
        // With these minimums the upgrade dialog is expected, and log-in must start no screen.
        setVersionSetting("{\"min_supported_version\":\"1.0\",\"android\":{\"consumption_app\":{\"min_supported_version\":\"188.1\"}}}");
        int id = server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        storeSession(id, "secret-1", System.currentTimeMillis());

        LoginActivity activity = start(null);

        waitFor("upgrade dialog", () -> latestDialogText().contains(activity.getString(R.string.upgrade_required_message)));
        assertNull(nextStartedActivity(activity));
    }


    @Test
    public void logInWithEmailAndPasswordOpensHome() {
        server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        LoginActivity activity = openLoginForm();

        logIn(activity, EMAIL, "secret-1");

        waitForStart(activity, HomeActivity.class);
        assertTrue(Globals.isLoggedIn);
    }

    @Test
    public void wrongPasswordIsRefusedAndCleared() {
        server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        LoginActivity activity = openLoginForm();

        logIn(activity, EMAIL, "wrong");

        waitFor("refusal dialog", () -> latestDialogText().contains(activity.getString(R.string.authentication_failed)));
        // The dialog is expected to carry the server's own message as well as the generic title.
        // The password field is expected to be emptied after the refusal.
        assertTrue(latestDialogText(), latestDialogText().contains("Invalid email or password."));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void offlineLogInOnlyShowsADialog() {
        LoginActivity activity = openLoginForm();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network marks the device offline. The Facebook result is set so that only
        // the connectivity check can stop the log-in, and the store must stay without users.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Session.setLoginResult("fb-token-1", Arrays.asList("public_profile", "email"));

        activity.findViewById(R.id.btn_login_facebook).performClick();

        waitFor("offline dialog", () -> latestDialogText().contains(activity.getString(R.string.no_connectivity_message)));
        assertTrue(server.store().where("users", u -> true).isEmpty());
    }


    @Test
    public void facebookLogInRegistersAndStartsOnboarding() {
        // The Facebook result carries a token and the granted permissions. With no account in the
        // store, a new user should be made with that token and sent to onboarding.
        Session.setLoginResult("fb-token-1", Arrays.asList("public_profile", "email"));
        LoginActivity activity = openLoginForm();

        activity.findViewById(R.id.btn_login_facebook).performClick();

        waitForStart(activity, OnboardingActivity.class);
        assertTrue(Globals.isLoggedIn);
        List<JsonObject> users = server.store().where("users", u -> u.has("fb_access_token"));
        assertEquals("fb-token-1", users.get(0).get("fb_access_token").getAsString());
    }


    private LoginActivity signInWithGoogle(GoogleSignInAccount account) {
        GoogleSignInApi.setSignInAccount(account);
        LoginActivity activity = openLoginForm();
        // With GET_ACCOUNTS granted, the click goes straight to the sign-in activity instead of
        // asking for the permission.
        shadowOf((Application) app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        activity.findViewById(R.id.btn_login_google).performClick();

        // The sign-in screen is started for a result. Feeding RESULT_OK back to it hands the
        // preset account to the activity's result handling.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        return activity;
    }

    @Test
    public void googleLogInOpensHomeOfTheSameEmail() {
        // An account with the same e-mail already exists. Google sign-in is expected to land on
        // that account's id and mark its provider as google_oauth2.
        int id = server.store().addAccount("gina@studyapp.example", "secret-2", "{\"first_name\":\"Gina\"}");

        LoginActivity activity = signInWithGoogle(new GoogleSignInAccount("g-1", "gina@studyapp.example", "auth-code-1"));

        waitForStart(activity, HomeActivity.class);
        assertEquals(id, Globals.profile.getId());
        assertEquals("google_oauth2", user("gina@studyapp.example").get("provider").getAsString());
    }

    @Test
    public void googleLogInWithoutTokensFails() {
        // With the account's third field null, sign-in should fail and create no user.
        LoginActivity activity = signInWithGoogle(new GoogleSignInAccount("g-1", "gina@studyapp.example", null));

        waitFor("failure dialog", () -> latestDialogText().contains(activity.getString(R.string.authentication_failed)));
        assertTrue(server.store().where("users", u -> true).isEmpty());
    }

    @Test
    public void googleLogInAsksForAccountsFirst() {
        // The permission is not granted here, so the click should only request it.
        GoogleSignInApi.setSignInAccount(new GoogleSignInAccount("g-1", "gina@studyapp.example", "auth-code-1"));
        LoginActivity activity = openLoginForm();

        activity.findViewById(R.id.btn_login_google).performClick();

        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.GET_ACCOUNTS));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The request intent is the only one started for a result: sign-in itself has not been
        // launched.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }


    @Test
    public void signUpRegistersAndKeepsConfirmationCredentials() {
        LoginActivity login = openLoginForm();
        // The sign-up handler is called directly. The intent it starts is then used to build
        // SignUpActivity.
        login.signUpWithEmail(null);
        Intent next = nextStartedActivity(login);
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        String[] values = {"Sam", "Lee", "sam@studyapp.example", "secret-3"};
        // Inputs are found by hint text, in the same order as the values above.
        EditText[] inputs = {findInput(activity, "First name"), findInput(activity, "Last name"),
                findInput(activity, "Email"), findInput(activity, "Password")};
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].setText(values[i]);
        }

        // findButton takes the first Button in layout order, as views collects them.
        findButton(activity).performClick();

        waitFor("confirmation message", () -> latestDialogText().contains("confirm it with the link"));
        // The new account must stay unconfirmed, with the e-mail kept as confirmation credentials
        // for when the link is opened.
        assertFalse(user("sam@studyapp.example").get("confirmed").getAsBoolean());
        assertEquals("sam@studyapp.example", CredentialStore.getConfirmationCredentials(app).getEmail());
    }

    private static EditText findInput(Activity activity, String hint) {
        for (EditText input : views(activity, EditText.class)) {
            // contentEquals compares against the hint as a CharSequence. If no input matches, the
            // loop ends and an AssertionError names the hint.
            if (hint.contentEquals(input.getHint())) {
                return input;
            }
        }
        throw new AssertionError("no input " + hint);
    }

    private static Button findButton(Activity activity) {
        return views(activity, Button.class).get(0);
    }

    private static <T extends android.view.View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        // The walk starts at the window's decor view, so views outside the content layout are
        // included too.
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Pre-order depth-first walk: a parent is added before its children, so list order follows
     * layout order.
     */
    private static <T extends android.view.View> void collect(android.view.View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }


    /** The device's network reaches the web host of the links through the stand-in, as a proxy would. */
    private void routeWebHostToServer() {
        URI base = URI.create(server.baseUrl());
        // Requests for studyapp.example or any of its subdomains go through an HTTP proxy at the
        // server's host and port. Every other host connects directly.
        final InetSocketAddress address = new InetSocketAddress(base.getHost(), base.getPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // An empty string replaces a null host so that equals and endsWith can run.
                String host = uri.getHost() == null ? "" : uri.getHost();
                return host.equals("studyapp.example") || host.endsWith(".studyapp.example")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, address))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private Intent confirmationLink(String host, String token) {
        // A VIEW intent for the confirmation URL, as a tapped e-mail link would deliver it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + host + "/users/confirmation?confirmation_token=" + token));
    }

    private JsonObject unconfirmedUser(String token) {
        server.store().addAccount("sam@studyapp.example", "secret-3", "{\"first_name\":\"Sam\"}");
        JsonObject sam = user("sam@studyapp.example");
        // The account is marked unconfirmed with this token, and its credentials are saved as
        // sign-up leaves them.
        sam.addProperty("confirmed", false);
        sam.addProperty("confirmation_token", token);
        CredentialStore.saveConfirmationCredentials(app, "sam@studyapp.example", "secret-3");
        return sam;
    }

    @Test
    public void confirmationLinkConfirmsAndLogsIn() {
        JsonObject sam = unconfirmedUser("ct-1");
        // The link's host must reach the server for the confirmation request to be answered.
        routeWebHostToServer();

        // Opening the link should confirm the user, log in with the saved confirmation credentials
        // and open home.
        LoginActivity activity = start(confirmationLink("studyapp.example", "ct-1"));

        waitForStart(activity, HomeActivity.class);
        assertTrue(sam.get("confirmed").getAsBoolean());
        assertEquals("sam@studyapp.example", CredentialStore.getCredentials(app).getEmail());
    }

    @Test
    public void linkOfAnotherHostIsNotFollowed() {
        JsonObject sam = unconfirmedUser("ct-1");
        routeWebHostToServer();
        // "studyapp.example.other" ends with ".other", so it neither equals studyapp.example nor
        // ends with ".studyapp.example". The app should ignore it.
        Intent link = confirmationLink("studyapp.example.other", "ct-1");

        LoginActivity activity = start(link);

        waitFor("login form", () -> activity.findViewById(R.id.et_email).isShown());
        // No GET for the link's URL is recorded, so the app never requested it, and the user stays
        // unconfirmed.
        assertNull(ApiClient.getLastRequest("GET", link.getDataString()));
        assertFalse(sam.get("confirmed").getAsBoolean());
    }


    private ResetPasswordActivity openResetPassword() {
        LoginActivity login = openLoginForm();
        // The reset handler is called directly. The intent it starts is used to build
        // ResetPasswordActivity.
        login.resetPassword(null);
        return Robolectric.buildActivity(ResetPasswordActivity.class, nextStartedActivity(login)).setup().get();
    }

    @Test
    public void resetPasswordIsRequested() {
        server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        ResetPasswordActivity activity = openResetPassword();

        ((EditText) activity.findViewById(R.id.et_email)).setText(EMAIL);
        activity.resetPassword(null);

        waitFor("reset dialog", () -> latestDialogText().contains(activity.getString(R.string.password_reset_success_message)));
        // A successful request leaves a reset token on the user row.
        assertTrue(user(EMAIL).has("reset_password_token"));
    }

    @Test
    public void badEmailIsNotSent() {
        server.store().addAccount(EMAIL, "secret-1", "{\"first_name\":\"Ann\"}");
        ResetPasswordActivity activity = openResetPassword();

        ((EditText) activity.findViewById(R.id.et_email)).setText("ann-at-studyapp");
        // The text has no "@", so it should be refused before sending, and no reset token is set.
        activity.resetPassword(null);

        waitFor("invalid e-mail dialog", () -> latestDialogText().contains(activity.getString(R.string.invalid_email)));
        assertFalse(user(EMAIL).has("reset_password_token"));
    }
}
