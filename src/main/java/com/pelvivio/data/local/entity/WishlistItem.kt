package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A null groupId means the wish is in no group.
 */
@Entity(tableName = "wishlist_items")
data class WishlistItem(
    @PrimaryKey val id: String,
    val familyId: String,
    val ownerId: String,
    val title: String,
    val description: String? = null,
    val url: String? = null,
    val imageUrl: String? = null,
    val priority: String = "normal",
    val groupId: String? = null,
    val isReserved: Boolean = false,
    val reservedBy: String? = null,
    val reservedAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
