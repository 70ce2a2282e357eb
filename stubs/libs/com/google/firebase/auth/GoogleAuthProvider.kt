// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth), which is not
// served here: getCredential(idToken, accessToken).
package com.google.firebase.auth

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential(PROVIDER_ID, idToken, accessToken)
}
