/*
 * Renders the header row for the active task group, showing a check-circle icon, a fixed title and
 * the size of the list it was built with.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable

import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.common.GroupHeader

internal class ActiveGroupHeaderItem(
    private val active: List<Task>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        GroupHeader(
            icon = Icons.Default.CheckCircle,
            title = "Активные",
            count = active.size
        )
    }
}
