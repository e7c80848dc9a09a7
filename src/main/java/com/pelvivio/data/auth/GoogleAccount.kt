/*
 * Holds the Google profile fields and ID token returned by sign-in.
 */
package com.pelvivio.data.auth

data class GoogleAccount(
    val googleId: String,
    val displayName: String,
    val photoUrl: String?,
    val email: String = "",
    val idToken: String = ""
)
