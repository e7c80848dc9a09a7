/*
 * Holds calendar screen state. Events are kept both grouped into sections and as one flat list,
 * and a null error means no error.
 */
package com.pelvivio.presentation.calendar

data class CalendarUiState(
    val isLoading: Boolean = false,
    val sections: List<CalendarSectionUi> = emptyList(),
    val allEvents: List<EventUi> = emptyList(),
    val filters: CalendarFilters = CalendarFilters(),
    val error: String? = null,
)
