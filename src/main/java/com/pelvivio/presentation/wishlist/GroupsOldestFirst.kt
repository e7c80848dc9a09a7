/*
 * Orders wishlist groups by creation time ascending, so the oldest group comes first.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistGroup

internal class GroupsOldestFirst : Comparator<WishlistGroup> {
override fun compare(a: WishlistGroup, b: WishlistGroup): Int = compareValues(a.createdAt, b.createdAt)
}
