package com.pelvivio.presentation.calendar

import com.pelvivio.data.local.entity.Event

// Событие для отображения
data class EventUi(
    val event: Event,
    /** Время начала, показываемое в списке. */
    val displayStart: Long,
    /** Имена участников. */
    val participantNames: List<String>,
)
