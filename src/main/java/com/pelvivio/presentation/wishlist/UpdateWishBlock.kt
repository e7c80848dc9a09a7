/*
 * Runs as a coroutine body that saves an edited wish with its new title, description and group. It
 * then calls publishGroupIfShared for both the previous and the new group, and registers an undo
 * that writes the original item back. Any exception is reported through the view model's error.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistItem
import com.pelvivio.data.undo.UndoEntry
import kotlinx.coroutines.CoroutineScope

/** Тело корутины [WishlistViewModel.updateWish]: сохраняет изменения и предлагает отмену. */
internal class UpdateWishBlock(
    private val item: WishlistItem,
    private val title: String,
    private val description: String?,
    private val groupId: String?,
    private val viewModel: WishlistViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The group is read before copy, and item itself stays unchanged, so the undo can
            // restore it exactly.
            val oldGroupId = item.groupId
            val updated = item.copy(
                title = title,
                description = description,
                groupId = groupId
            )
            viewModel.wishlistRepository.updateWishlistItem(updated)
            viewModel.publishGroupIfShared(oldGroupId)
            // If the group did not change, the same group is published twice.
            viewModel.publishGroupIfShared(groupId)
            // The undo is offered only after the save succeeds; if the update throws, no undo
            // entry is created.
            viewModel.undoManager.offer(
                UndoEntry(
                    "Изменено: $title",
                    UpdateWishUndo(viewModel, item, oldGroupId, groupId)
                )
            )
        } catch (e: Exception) {
            viewModel.setError(e.message)
        }
    }
}
