/*
 * Holds the task screen's loading flag, task list and error message, and splits the tasks by
 * completion.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

data class TasksUiState(
    val isLoading: Boolean = false,
    val tasks: List<Task> = emptyList(),
    val error: String? = null,
) {
    /**
     * Refiltered on every read.
     */
    val activeItems: List<Task> get() = tasks.filter { !it.isCompleted }
    val completedItems: List<Task> get() = tasks.filter { it.isCompleted }
}
