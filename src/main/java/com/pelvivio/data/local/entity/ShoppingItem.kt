/*
 * Room row for one shopping-list entry of a family. By default it is not completed, not personal
 * and not urgent, with priority 0 and position 0. completedAt and completedBy default to null.
 */
package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shopping_items")
data class ShoppingItem(
    @PrimaryKey val id: String,
    val familyId: String,
    val title: String,
    val category: String,
    val quantity: String? = null,
    val isCompleted: Boolean = false,
    val priority: Int = 0,
    val isPersonal: Boolean = false,
    val isUrgent: Boolean = false,
    val position: Long = 0,
    val createdBy: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val completedBy: String? = null,
    val isDeleted: Boolean = false
)
