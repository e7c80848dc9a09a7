/*
 * Combines the local items and groups into a single pair, which is the shape the local collector
 * expects.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem

internal class WishlistViewModelPairLocal {
suspend operator fun invoke(items: List<WishlistItem>, groups: List<WishlistGroup>): Pair<List<WishlistItem>, List<WishlistGroup>> = items to groups
}
