// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth),
// which is not served here: the signed-in account, with getId(), getIdToken() and getEmail().
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;

    GoogleSignInAccount(String id, String idToken, String email) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
