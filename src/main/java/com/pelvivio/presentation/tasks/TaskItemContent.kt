/*
 * Draws one task row for a given index, taking the task from items and its meta text from taskMeta
 * together with the member name map.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.common.ItemRow

internal class TaskItemContent(
    private val items: List<Task>,
    private val memberNames: Map<String, String>,
    private val onToggle: (String) -> Unit,
    private val onClick: (Task) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val t = items[index]
        // Every row is drawn as done with no drag handle and uses the Completed callbacks. Each
        // callback is remembered by handler and task, so it is rebuilt only when one of them
        // changes.
        ItemRow(
            title = t.title,
            meta = taskMeta(t, memberNames),
            done = true,
            showDragHandle = false,
            onToggle = remember(onToggle, t) { CompletedToggleCallback(onToggle, t) },
            onClick = remember(onClick, t) { CompletedOpenCallback(onClick, t) }
        )
    }
}
