package com.pelvivio.presentation.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyTasksItem(
    private val uiState: TasksUiState
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // allDone is true only when there are no active items but some completed ones.
        EmptyTasksState(
            allDone = uiState.activeItems.isEmpty() && !uiState.completedItems.isEmpty()
        )
    }
}
