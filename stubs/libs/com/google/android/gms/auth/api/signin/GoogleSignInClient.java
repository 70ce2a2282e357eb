// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth),
// which is not served here: getSignInIntent(), signOut() and revokeAccess() (real gms Tasks).
// Nothing is held on a server, so signing out and revoking complete at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The Intent to start for a result. Whoever answers it returns an Intent carrying the extras
     * GoogleSignIn.EXTRA_EMAIL, EXTRA_ID and/or EXTRA_ID_TOKEN (see GoogleSignIn).
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
        intent.putExtra(GoogleSignIn.EXTRA_CALLER_PACKAGE, context.getPackageName());
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.<Void>forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.<Void>forResult(null);
    }
}
