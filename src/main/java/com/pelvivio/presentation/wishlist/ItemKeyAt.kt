/*
 * Maps a list index to the key of the wish at that index; an index outside items throws.
 */
package com.pelvivio.presentation.wishlist

internal class ItemKeyAt(
    private val key: (WishUi) -> Any,
    private val items: List<WishUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
