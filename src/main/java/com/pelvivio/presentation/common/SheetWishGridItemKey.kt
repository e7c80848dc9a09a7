/*
 * Adapts a per-item key function to an index lookup; index must be within items.
 */
package com.pelvivio.presentation.common

private class SheetWishGridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
