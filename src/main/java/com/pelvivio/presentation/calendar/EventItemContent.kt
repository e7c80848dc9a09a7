/*
 * Draws the event at a list position as an EventCard, and a click passes that item's Event to
 * onClick.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvivio.data.local.entity.Event

class EventItemContent(
    private val items: List<EventUi>,
    private val onClick: (Event) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        // Keyed on item, so a reused slot never reports an earlier event.
        val onItemClick = remember(onClick, item) {
            { onClick(item.event) }
        }
        EventCard(item, onItemClick)
    }
}
