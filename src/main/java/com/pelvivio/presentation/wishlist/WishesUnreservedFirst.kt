/*
 * Sorts local wishlist items so unreserved ones come before reserved ones, because false compares
 * below true.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistItem

internal class WishesUnreservedFirst : Comparator<WishlistItem> {
override fun compare(a: WishlistItem, b: WishlistItem): Int = compareValues(a.isReserved, b.isReserved)
}
