// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth), which is not
// served here: the credential GoogleAuthProvider.getCredential makes and signInWithCredential takes.
package com.google.firebase.auth

open class AuthCredential(
    /** The provider id, e.g. GoogleAuthProvider.PROVIDER_ID. */
    val provider: String,
    val idToken: String?,
    val accessToken: String?
)
