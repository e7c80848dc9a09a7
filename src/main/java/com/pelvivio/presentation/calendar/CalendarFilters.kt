/*
 * Immutable bundle of calendar filter options; each field has its own default value.
 */
package com.pelvivio.presentation.calendar

data class CalendarFilters(
    val hidePast: Boolean = false,
    val showAnniversaries: Boolean = true,
    val participantIds: Set<String> = emptySet(),
    val onlyPersonal: Boolean = false
)
