/*
 * Groups calendar events under one title, with a string key that identifies the group.
 */
package com.pelvivio.presentation.calendar

data class CalendarSectionUi(
    val key: String,
    val title: String,
    val events: List<EventUi>,
)
