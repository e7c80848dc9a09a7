/*
 * Turns a per-item key function into one that takes a list index instead.
 */
package com.pelvivio.presentation.calendar

class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
