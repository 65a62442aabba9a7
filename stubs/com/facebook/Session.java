// Stand-in for the Facebook SDK's com.facebook.Session (not served here). There is no Facebook
// app or server to log in with: opening a session fails (CLOSED_LOGIN_FAILED) unless a test has
// handed over an access token and its granted permissions with setLoginResult, in which case the
// session opens with them. Callbacks arrive on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {

        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {

        private List<String> permissions = new ArrayList<>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<>(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {

        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<>(permissions);
        }
    }

    private static Session activeSession;
    private static String loginAccessToken;
    private static List<String> loginPermissions = Collections.emptyList();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<>();
    private StatusCallback callback;

    /**
     * Test hook: the access token, and the permissions the user grants, for the next logins. A
     * null token, the default, logs nobody in.
     */
    public static void setLoginResult(String accessToken, List<String> grantedPermissions) {
        loginAccessToken = accessToken;
        loginPermissions = grantedPermissions == null
                ? Collections.<String>emptyList() : new ArrayList<>(grantedPermissions);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /**
     * Asked permissions are ignored here: the session gets every permission set with
     * setLoginResult, while Facebook grants only those asked for.
     */
    public void openForRead(OpenRequest request) {
        callback = request.callback;
        state = SessionState.OPENING;
        if (loginAccessToken == null) {
            finish(SessionState.CLOSED_LOGIN_FAILED);
        } else {
            accessToken = loginAccessToken;
            permissions.clear();
            permissions.addAll(loginPermissions);
            finish(SessionState.OPENED);
        }
    }

    /**
     * The session keeps its token when every asked permission is granted; otherwise the login
     * counts as failed.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        if (loginPermissions.containsAll(request.permissions)) {
            for (String permission : request.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            finish(SessionState.OPENED_TOKEN_UPDATED);
        } else {
            finish(SessionState.CLOSED_LOGIN_FAILED);
        }
    }

    private void finish(final SessionState newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                if (callback != null) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    /** Nothing is started for a result, so no result is taken. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * No callback is told of the CLOSED state here, unlike the Facebook SDK.
     */
    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
    }
}
