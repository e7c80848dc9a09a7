package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Task

// Maps a list index to the content type of the task at that position.
internal class TaskItemContentType(private val contentType: (Task) -> Any?, private val items: List<Task>) : Function1<Int, Any?> {
    /**
     * Forwards the task found at index in items to contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
