/*
 * Adapts a per-task content-type function to a lookup by index over the given list.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal class ItemContentTypeLambda(
    private val contentType: (Task) -> Any,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
