/*
 * Renders the event at the given list index as an EventCard. An index outside the list throws.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelvivio.data.local.entity.Event

internal class EventItemContent(private val items: List<Event>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item: Event = items[index]
        EventCard(event = item)
    }
}
