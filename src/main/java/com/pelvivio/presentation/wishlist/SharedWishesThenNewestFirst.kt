/*
 * Wraps a base comparator for shared wishes. On a tie, both updatedAt values are negated, which
 * puts the most recently updated wish first.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.wishlist.SharedWishDoc

internal class SharedWishesThenNewestFirst(private val base: Comparator<SharedWishDoc>) : Comparator<SharedWishDoc> {
override fun compare(a: SharedWishDoc, b: SharedWishDoc): Int = base.compare(a, b).let { if (it != 0) it else compareValues(-a.updatedAt, -b.updatedAt) }
}
