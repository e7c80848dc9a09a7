package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Task

// Maps a list index to the key of the task at that position.
internal class TaskItemKey(private val key: (Task) -> Any, private val items: List<Task>) : Function1<Int, Any> {
    /**
     * index must lie within items; an out-of-range index makes the lookup throw.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
