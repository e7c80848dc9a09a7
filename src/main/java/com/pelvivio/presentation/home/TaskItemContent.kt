/*
 * Draws the task at the given list index as a row with a priority label and a toggle bound to that
 * task. Clicking the row does nothing.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.common.ItemRow

internal class TaskItemContent(private val items: List<Task>, private val onTaskToggle: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item: Task = items[index]
        // A priority of "high" gets the high label and an extra priority icon, and "low" gets the
        // low label. Any other value, including unexpected text, gets the normal label and no
        // icon.
        ItemRow(
            title = item.title,
            meta = when (item.priority) {
                "high" -> "Высокий"
                "low" -> "Низкий"
                else -> "Обычный"
            },
            done = item.isCompleted,
            accent = false,
            showDragHandle = false,
            onToggle = remember(onTaskToggle, item) { TaskToggleAction(onTaskToggle, item) },
            onClick = remember { NoOpTaskAction },
            trailingIcon = if (item.priority == "high") Icons.Default.PriorityHigh else null
        )
    }
}
