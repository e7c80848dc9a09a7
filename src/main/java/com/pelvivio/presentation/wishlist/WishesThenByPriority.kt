/*
 * Sorts by the wrapped comparator and, only on its ties, by the view model's priority rank, lower
 * rank first.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistItem

internal class WishesThenByPriority(
    private val thisByComparator: Comparator<WishlistItem>,
    private val model: WishlistViewModel,
) : Comparator<WishlistItem> {
    override fun compare(a: WishlistItem, b: WishlistItem): Int {
        val primary = thisByComparator.compare(a, b)
        if (primary != 0) return primary
        // Reached only when the primary comparator returns 0.
        return compareValues(model.priorityRank(a.priority), model.priorityRank(b.priority))
    }
}
