package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * googleId and email are unique, so a profile without a real email gets a synthetic one.
 */
@Entity(
    tableName = "users",
    indices = [Index(value = ["googleId"], unique = true), Index(value = ["email"], unique = true)]
)
data class User(
    @PrimaryKey val id: String,
    val googleId: String,
    val email: String,
    val displayName: String,
    val photoUrl: String? = null,
    val familyId: String? = null,
    val authProvider: String = "google",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    companion object {
        private const val SYNTHETIC_EMAIL_DOMAIN = "@users.pelvivio.local"

        /** Placeholder email derived from the user id. */
        fun syntheticEmail(id: String): String = "$id$SYNTHETIC_EMAIL_DOMAIN"

        fun isSyntheticEmail(email: String): Boolean = email.endsWith(SYNTHETIC_EMAIL_DOMAIN)
    }
}
