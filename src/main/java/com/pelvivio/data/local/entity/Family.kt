/*
 * Room row for one family in the families table. Both timestamps default to construction time, and
 * lastSyncTime defaults to null.
 */
package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "families")
data class Family(
    @PrimaryKey val id: String,
    val name: String,
    val inviteCode: String,
    val createdBy: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val lastSyncTime: Long? = null
)
