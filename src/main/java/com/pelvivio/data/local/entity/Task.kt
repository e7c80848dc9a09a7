package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * assigneeIds is kept as JSON text; TaskDao matches it as a string.
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey val id: String,
    val familyId: String?,
    val title: String,
    val description: String? = null,
    val dueDate: Long? = null,
    val isCompleted: Boolean = false,
    val completedAt: Long? = null,
    val assignedTo: String? = null,
    val assigneeIds: List<String> = emptyList(),
    val isRecurring: Boolean = false,
    val repeatPattern: String? = null,
    val hasReminder: Boolean = false,
    val reminderMinutes: Int? = null,
    val priority: String = "normal",
    val isPersonal: Boolean = false,
    val position: Long = 0,
    val createdBy: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
