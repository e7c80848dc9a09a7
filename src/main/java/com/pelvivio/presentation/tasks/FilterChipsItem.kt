package com.pelvivio.presentation.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle

/**
 * Filter chips for the task list. The search field is fixed empty with a no-op handler, so only
 * the three toggles react.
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
        // The assignee chip shows selected whenever assigneeId is non-null and opens the picker.
        // The other two remember keys include the current flag, so a tap always sends its
        // negation.
        FilterChipsRow(
            keywords = emptyList(),
            query = "",
            onQueryChange = remember { { _: String -> } },
            toggles = listOf(
                FilterToggle(
                    selected = assigneeId != null,
                    label = assigneeLabel,
                    onToggle = onOpenAssigneePicker
                ),
                FilterToggle(
                    selected = onlyPersonal,
                    label = "Личное",
                    onToggle = remember(onOnlyPersonalChanged, onlyPersonal) {
                        { onOnlyPersonalChanged(!onlyPersonal) }
                    }
                ),
                FilterToggle(
                    selected = showCompleted,
                    label = "Выполненные",
                    onToggle = remember(onShowCompletedChanged, showCompleted) {
                        { onShowCompletedChanged(!showCompleted) }
                    }
                )
            )
        )
    }
}
