/*
 * Undoes a soft delete by saving a copy of the item with isDeleted cleared, then republishes the
 * item's group if that group is shared.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistItem

internal class WishlistViewModelRestoreDeletedWish(private val viewModel: WishlistViewModel, private val item: WishlistItem) {
suspend operator fun invoke() {
            val restored = item.copy(
                isDeleted = false,
            )
            viewModel.wishlistRepository.updateWishlistItem(restored)
            viewModel.publishGroupIfShared(item.groupId)
        }
}
