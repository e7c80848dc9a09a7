/*
 * Turns a per-item content-type function into one that takes a list index instead.
 */
package com.pelvivio.presentation.calendar

class IndexedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
