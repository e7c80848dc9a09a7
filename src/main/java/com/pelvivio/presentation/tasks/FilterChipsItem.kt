/*
 * Builds the filter row above the task list from the filter state and handlers given at
 * construction. Each chip's highlight mirrors that state. A click only reports the wanted change
 * upward, so the row changes once the caller rebuilds it with new values.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle

/**
 * Filter chips for the task list. There are no option chips (the select handler is a no-op), so
 * only the three toggles react.
 */
internal class FilterChipsItem(
    private val assigneeId: String?,
    private val onOpenAssigneePicker: () -> Unit,
    private val assigneeLabel: String,
    private val onlyPersonal: Boolean,
    private val onOnlyPersonalChanged: (Boolean) -> Unit,
    private val showCompleted: Boolean,
    private val onShowCompletedChanged: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // The assignee chip is active whenever an id is set, and clicking it opens the picker. The
        // other two chips send the negated current value. That value is a remember key, so the
        // stored lambda is rebuilt after each change. For example, with onlyPersonal false a click
        // sends true, and once the caller passes true the next click sends false.
        FilterChipsRow(
            options = emptyList(),
            selected = "",
            onSelect = remember { { _: String -> } },
            toggleChips = listOf(
                FilterToggle(
                    active = assigneeId != null,
                    label = assigneeLabel,
                    onClick = onOpenAssigneePicker
                ),
                FilterToggle(
                    active = onlyPersonal,
                    label = "Личное",
                    onClick = remember(onOnlyPersonalChanged, onlyPersonal) {
                        { onOnlyPersonalChanged(!onlyPersonal) }
                    }
                ),
                FilterToggle(
                    active = showCompleted,
                    label = "Выполненные",
                    onClick = remember(onShowCompletedChanged, showCompleted) {
                        { onShowCompletedChanged(!showCompleted) }
                    }
                )
            )
        )
    }
}
