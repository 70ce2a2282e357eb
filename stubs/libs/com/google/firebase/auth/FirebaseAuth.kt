// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here:
// getInstance(), currentUser, signOut() and signInWithCredential(AuthCredential) as a real gms Task.
// No network: a Google credential signs in when its id token is a JWT whose payload has a "sub"
// (the Google Sign-In stand-in makes such tokens); the user's email is the token's "email" claim.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signOut() {
        currentUser = null
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = decodeClaims(credential.idToken)
        if (credential.provider != GoogleAuthProvider.PROVIDER_ID || claims == null) {
            return Tasks.forException<AuthResult>(IllegalArgumentException("The supplied auth credential is malformed"))
        }
        val subject = claims.optString("sub", "")
        if (subject.isEmpty()) {
            return Tasks.forException<AuthResult>(IllegalArgumentException("The id token has no subject"))
        }
        val email = if (claims.has("email")) claims.optString("email") else null
        val signedIn = FirebaseUser(subject, email, credential.provider)
        currentUser = signedIn
        return Tasks.forResult<AuthResult>(object : AuthResult {
            override val user: FirebaseUser? = signedIn
        })
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** The payload of a JWT (header.payload.signature) as JSON, or null if it is not one. */
        private fun decodeClaims(token: String?): JSONObject? {
            val parts = token?.split('.') ?: return null
            if (parts.size < 2) return null
            return try {
                val bytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
                JSONObject(String(bytes, Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
        }
    }
}
