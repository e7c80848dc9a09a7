/*
 * Filters tasks by assignee, personal flag and completion status, and builds the assignee filter's
 * label.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

/**
 * A null assigneeId keeps every assignee; onlyPersonal false keeps both personal and shared tasks.
 */
fun filterTasks(
    tasks: List<Task>,
    assigneeId: String?,
    onlyPersonal: Boolean,
    showCompleted: Boolean
): List<Task> = tasks.filter { task ->
    (assigneeId == null || task.assignedTo == assigneeId) &&
        (!onlyPersonal || task.isPersonal) &&
        (showCompleted || !task.isCompleted)
}

fun assigneeFilterLabel(assigneeName: String?): String {
    // Null or blank names get the bare label, with no colon.
    if (assigneeName.isNullOrBlank()) return "Исполнитель"
    return "Исполнитель: $assigneeName"
}
