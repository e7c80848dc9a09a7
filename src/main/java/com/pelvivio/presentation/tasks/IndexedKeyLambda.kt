/*
 * Adapts a key function that takes an index and a task to a lookup by index over items.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal  class IndexedKeyLambda(
    private val key: (Int, Task) -> Any,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
