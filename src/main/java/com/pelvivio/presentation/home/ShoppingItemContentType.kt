package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.ShoppingItem

// Maps a list index to the content type of the shopping item at that position.
internal class ShoppingItemContentType(private val contentType: (ShoppingItem) -> Any?, private val items: List<ShoppingItem>) : Function1<Int, Any?> {
    /**
     * Forwards the shopping item at index to contentType; index must stay within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
