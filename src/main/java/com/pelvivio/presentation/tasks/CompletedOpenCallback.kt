/*
 * Binds one task to a click handler, giving a no-argument callback that opens that task.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal class CompletedOpenCallback(
    private val onClick: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onClick(task)
    }
}
