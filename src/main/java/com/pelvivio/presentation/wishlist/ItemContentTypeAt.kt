/*
 * Maps a list index to the content type of the wish at that index; an index outside items throws.
 */
package com.pelvivio.presentation.wishlist

internal class ItemContentTypeAt(
    private val contentType: (WishUi) -> Any?,
    private val items: List<WishUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
