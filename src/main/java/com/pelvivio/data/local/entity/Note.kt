package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An unshared note is seen only by its author.
 */
@Entity(tableName = "notes")
data class Note(
    @PrimaryKey val id: String,
    val familyId: String,
    val title: String,
    val content: String,
    val photoUris: List<String>? = null,
    val isShared: Boolean = true,
    val createdBy: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
