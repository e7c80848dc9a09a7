/*
 * Turns a relative move into an absolute target position. For example, a task at index 3 moved by
 * -1 is reported as onMove(id, 2).
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal class MoveTaskCallback(
    private val onMove: (String, Int) -> Unit,
    private val task: Task,
    private val index: Int
) : (Int) -> Unit {
    override fun invoke(delta: Int) {
        onMove(task.id, index + delta)
    }
}
