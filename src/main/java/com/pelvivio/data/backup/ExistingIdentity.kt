/*
 * Holds a user id, display name and organizer flag as one immutable value.
 */
package com.pelvivio.data.backup

data class ExistingIdentity(
    val userId: String,
    val displayName: String,
    val isOrganizer: Boolean,
)
