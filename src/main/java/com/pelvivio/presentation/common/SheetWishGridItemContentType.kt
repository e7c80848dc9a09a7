/*
 * Adapts a per-item content-type function to the grid's index form, looking up items[index].
 */
package com.pelvivio.presentation.common

internal class SheetWishGridItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
