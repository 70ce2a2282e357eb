// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth), which is not served
// here: the signed-in user, of which the app reads email.
package com.google.firebase.auth

class FirebaseUser(
    val uid: String,
    val email: String?,
    val providerId: String
)
