/*
 * Reverts an edit by saving the pre-edit item back, then publishing the old and new group so both
 * reflect the restore.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistItem

/** Отмена для [WishlistViewModel.updateWish]: восстанавливает исходный элемент. */
internal class UpdateWishUndo(
    private val viewModel: WishlistViewModel,
    private val item: WishlistItem,
    private val oldGroupId: String?,
    private val groupId: String?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.wishlistRepository.updateWishlistItem(item)
        viewModel.publishGroupIfShared(oldGroupId)
        // The edited-to group is published too, since the item leaves it when the groups differ.
        viewModel.publishGroupIfShared(groupId)
    }
}
