/*
 * Room row in family_members that ties userId to familyId. role defaults to "member", and
 * timestamps default to construction time.
 */
package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "family_members")
data class FamilyMember(
    @PrimaryKey val id: String,
    val familyId: String,
    val userId: String,
    val role: String = "member",
    val joinedAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
