/*
 * Sorts by the wrapped comparator first; its ties put the larger createdAt first.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistItem

internal class WishesThenNewestFirst(
    private val thisByComparator: Comparator<WishlistItem>,
) : Comparator<WishlistItem> {
    override fun compare(a: WishlistItem, b: WishlistItem): Int {
        val primary = thisByComparator.compare(a, b)
        if (primary != 0) return primary
        // Negation flips the order: createdAt 200 and 100 give -200 < -100, so 200 comes first.
        return compareValues(-a.createdAt, -b.createdAt)
    }
}
