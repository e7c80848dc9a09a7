package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.ShoppingItem

// Maps a list index to the key of the shopping item at that position.
internal class ShoppingItemKey(private val key: (ShoppingItem) -> Any, private val items: List<ShoppingItem>) : Function1<Int, Any> {
    /**
     * index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
