/*
 * Declares the contract for Google sign-in and sign-out. Sign-in suspends, needs an activity
 * context, and declares package-lookup and token-parsing exceptions.
 */
package com.pelvivio.data.auth

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import org.json.JSONException

interface GoogleAuthClient {
    @Throws(
        PackageManager.NameNotFoundException::class,
        GoogleIdTokenParsingException::class,
        JSONException::class
    )
    suspend fun requestGoogleSignIn(activityContext: Context): GoogleAccount
    suspend fun signOut()
}
