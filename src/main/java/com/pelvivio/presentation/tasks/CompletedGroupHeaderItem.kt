/*
 * Renders the header row for the completed task group. It uses the same icon as the active header
 * and differs only in its title and in which list it counts.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable

import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.common.GroupHeader

internal class CompletedGroupHeaderItem(
    private val completed: List<Task>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        GroupHeader(
            icon = Icons.Default.CheckCircle,
            title = "Выполненные",
            count = completed.size
        )
    }
}
