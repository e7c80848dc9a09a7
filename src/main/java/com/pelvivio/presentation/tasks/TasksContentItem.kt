package com.pelvivio.presentation.tasks

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.common.ItemRow

internal class TasksContentItem(
    private val items: List<Task>,
    private val memberNames: Map<String, String>,
    private val canReorder: Boolean,
    private val onMove: (String, Int) -> Unit,
    private val onToggle: (String) -> Unit,
    private val onClick: (Task) -> Unit
) {

    /**
     * animateItem once was an experimental foundation API, hence the opt-in.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws.
        val task = items[index]
        // animateItem is an extension inside LazyItemScope, hence with(scope); the
        // callback gets an absolute position, e.g. row 3 moved by -1 asks for 2.
        ItemRow(
            title = task.title,
            meta = taskMeta(task, memberNames),
            done = false,
            showDragHandle = canReorder,
            onToggle = { onToggle(task.id) },
            onClick = { onClick(task) },
            trailingIcon = if (task.priority == "high") Icons.Default.PriorityHigh else null,
            modifier = with(scope) { Modifier.animateItem() },
            // Moving is only offered when the list may be reordered
            onDragStep = if (canReorder) ({ delta: Int -> onMove(task.id, index + delta) }) else null
        )
    }
}
