/*
 * Binds one task to a toggle handler, passing only the task's id when it is invoked.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal class ActiveToggleCallback(
    private val onToggle: (String) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onToggle(task.id)
    }
}
