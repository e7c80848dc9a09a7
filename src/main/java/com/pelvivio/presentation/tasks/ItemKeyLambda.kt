/*
 * Adapts a per-task key function to a lookup by index over items.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal class ItemKeyLambda(
    private val key: (Task) -> Any,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
