package com.pelvivio.data.local.entity

/**
 * A family a wishlist group is shared with: its short code and display name. Stored inside
 * wishlist_groups.sharedWith as JSON.
 */
data class SharedFamilyRef(
    val code: String,
    val name: String
)
