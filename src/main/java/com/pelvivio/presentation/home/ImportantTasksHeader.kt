/*
 * Draws the important tasks section header with a fixed title and a priority icon.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.runtime.Composable
import com.pelvivio.presentation.common.SectionHeader

internal class ImportantTasksHeader(private val uiState: HomeUiState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The count is the size of importantTasks turned into text, so an empty list shows 0.
        SectionHeader(
            title = "Важные задачи",
            icon = Icons.Default.PriorityHigh,
            count = uiState.importantTasks.size.toString()
        )
    }
}
