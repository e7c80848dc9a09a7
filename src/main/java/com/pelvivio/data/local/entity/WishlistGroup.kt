/*
 * Room entity for a named wishlist group owned by a family. familyId must match a families row,
 * and deleting that family cascades to its groups.
 */
package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The table is the one MIGRATION_1_2 creates plus isArchived/archivedAt from MIGRATION_6_7.
 */
@Entity(
    tableName = "wishlist_groups",
    foreignKeys = [
        ForeignKey(
            entity = Family::class,
            parentColumns = ["id"],
            childColumns = ["familyId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("familyId"), Index("createdBy")]
)
/**
 * sharedWith holds SharedFamilyRef entries stored as JSON. isDeleted and isArchived are separate
 * flags, and archivedAt defaults to null.
 */
data class WishlistGroup(
    @PrimaryKey val id: String,
    val familyId: String,
    val name: String,
    val sharedWith: List<SharedFamilyRef> = emptyList(),
    val createdBy: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val isArchived: Boolean = false,
    val archivedAt: Long? = null
)
