/*
 * Returns null as the content type for each index, after reading items at that index.
 */
package com.pelvivio.presentation.tasks

import com.pelvivio.data.local.entity.Task

internal class IndexedContentTypeLambda(private val items: List<Task>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
