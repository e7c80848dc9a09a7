/*
 * Holds everything the home screen shows as one immutable value, so each change is a copy; the
 * three derived lists are recomputed from the stored lists on every read.
 */
package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task

data class HomeUiState(
    val isLoading: Boolean = false,
    val todayTasks: List<Task> = emptyList(),
    val todayEvents: List<Event> = emptyList(),
    val shoppingItems: List<ShoppingItem> = emptyList(),
    val historyItems: List<ShoppingItem> = emptyList(),
    val error: String? = null
) {
    /**
     * Only an exact "high" priority counts, and completed tasks drop out, so finishing a task
     * removes it from this list.
     */
    val importantTasks: List<Task>
        get() = todayTasks.filter { !it.isCompleted && it.priority == "high" }

    val urgentItems: List<ShoppingItem>
        get() = shoppingItems.filter { !it.isCompleted && it.isUrgent }

    /**
     * Ties in time keep their order in todayEvents, because sortedBy is stable.
     */
    val upcomingEvents: List<Event>
        get() = todayEvents.sortedBy { it.time }
}
