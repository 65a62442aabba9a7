// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (not
// served here). No Google account can be reached, so sign-in fails unless a test hands over an
// account first with setSignInAccount; the sign-in intent is then answered with that account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Status code of a failed sign-in. */
    private static final int SIGN_IN_FAILED = 12500;

    private static GoogleSignInAccount signInAccount;

    /**
     * Test hook: the account (with its server auth code) that the next sign-ins return. Null, the
     * default, signs nobody in.
     */
    public static void setSignInAccount(GoogleSignInAccount account) {
        signInAccount = account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (client.getContext() != null) {
            intent.setPackage(client.getContext().getPackageName());
        }
        return intent;
    }

    /**
     * The intent is ignored here; Play services reads the result from it.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = signInAccount;
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
        }
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
