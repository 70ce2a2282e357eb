// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), which is
// not served here: getClient(Activity, GoogleSignInOptions) and getSignedInAccountFromIntent(Intent).
// No Google servers: the account comes from the extras of the Intent that answered the sign-in
// Intent. When no id token is given, an unsigned JWT ({"alg":"none"}) with "sub" = the account id
// and "email" is made, which the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class GoogleSignIn {

    /** Action of the sign-in Intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the sign-in Intent. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_CALLER_PACKAGE = "callerPackage";
    /** Extras read from the result Intent. */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return failure(CommonStatusCodes.CANCELED, "Sign-in was cancelled");
        }
        String email = emptyToNull(data.getStringExtra(EXTRA_EMAIL));
        String id = emptyToNull(data.getStringExtra(EXTRA_ID));
        String idToken = emptyToNull(data.getStringExtra(EXTRA_ID_TOKEN));
        if (idToken != null) {
            JSONObject claims = readClaims(idToken);
            if (claims != null) {
                if (id == null) id = emptyToNull(claims.optString("sub", ""));
                if (email == null) email = emptyToNull(claims.optString("email", ""));
            }
        }
        // Unlike the real library, where the account id comes from Google, this stub derives one
        // from the lower-cased email. It takes a name-based UUID, keeps its high 64 bits and
        // clears the sign bit, so the same email in any letter case always gives the same
        // non-negative decimal id.
        if (id == null && email != null) {
            UUID uuid = UUID.nameUUIDFromBytes(
                    email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            id = Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
        }
        if (id == null) {
            return failure(CommonStatusCodes.SIGN_IN_REQUIRED, "The result carries no account");
        }
        // The real library gives a null id token when none was requested in the options. This stub
        // always fills one in, so getIdToken() never returns null here.
        if (idToken == null) {
            idToken = makeIdToken(id, email);
        }
        return Tasks.forResult(new GoogleSignInAccount(id, idToken, email));
    }

    private static Task<GoogleSignInAccount> failure(int statusCode, String message) {
        return Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(statusCode, message)));
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static String makeIdToken(String id, String email) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject().put("sub", id);
            if (email != null) payload.put("email", email);
            return encode(header.toString()) + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), B64);
    }

    private static JSONObject readClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            return new JSONObject(new String(Base64.decode(parts[1], B64), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
