/*
 * Sorts shared wishes so unreserved ones come before reserved ones, because false compares below
 * true.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.wishlist.SharedWishDoc

internal class SharedWishesUnreservedFirst : Comparator<SharedWishDoc> {
override fun compare(a: SharedWishDoc, b: SharedWishDoc): Int = compareValues(a.isReserved, b.isReserved)
}
