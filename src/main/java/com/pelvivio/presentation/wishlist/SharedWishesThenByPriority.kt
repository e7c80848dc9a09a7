/*
 * Wraps a base comparator for shared wishes. When the base comparator reports a tie, the view
 * model's priority rank breaks it, with the lower rank first.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.wishlist.SharedWishDoc

internal class SharedWishesThenByPriority(private val base: Comparator<SharedWishDoc>, private val viewModel: WishlistViewModel) : Comparator<SharedWishDoc> {
override fun compare(a: SharedWishDoc, b: SharedWishDoc): Int = base.compare(a, b).let { if (it != 0) it else compareValues(viewModel.priorityRank(a.priority), viewModel.priorityRank(b.priority)) }
}
