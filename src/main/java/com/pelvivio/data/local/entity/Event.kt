package com.pelvivio.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * date is the start of the event's day; time is "HH:mm" or null.
 */
@Entity(tableName = "events")
data class Event(
    @PrimaryKey val id: String,
    val familyId: String,
    val title: String,
    val description: String? = null,
    val date: Long,
    val time: String? = null,
    val isAllDay: Boolean = false,
    val isRecurring: Boolean = false,
    val recurrenceRule: String? = null,
    val participants: List<String> = emptyList(),
    val isPersonal: Boolean = false,
    val hasReminder: Boolean = false,
    val reminderMinutes: Int? = null,
    val location: String? = null,
    val color: String? = null,
    val createdBy: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
