/*
 * When invoked, passes its task's id to the toggle callback.
 */
package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Task

internal class TaskToggleAction(private val onTaskToggle: (String) -> Unit, private val task: Task) : Function0<Unit> {
    override fun invoke() {
        onTaskToggle((task).id)
    }
}
