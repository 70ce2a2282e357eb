// Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth), which is not served
// here: the result of signInWithCredential.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}
