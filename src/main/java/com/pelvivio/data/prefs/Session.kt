/*
 * Holds a user's id and display name, with an optional familyId and an optional email that
 * defaults to null.
 */
package com.pelvivio.data.prefs

data class Session(
    val userId: String,
    val displayName: String,
    val familyId: String?,
    val email: String? = null
)
