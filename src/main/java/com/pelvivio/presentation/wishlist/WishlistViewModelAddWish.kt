/*
 * Adds a wish with the given title and description for the current user, but only into their own
 * groups. If a group id is given and the group belongs to someone else, the guest error is set and
 * nothing is written. If the id is null, the user's default group is used, and it is created when
 * missing. Any exception is reported through setError.
 */
package com.pelvivio.presentation.wishlist

import kotlinx.coroutines.CoroutineScope

internal class WishlistViewModelAddWish(private val groupId: String?, private val viewModel: WishlistViewModel, private val title: String, private val description: String) {
suspend operator fun invoke(scope: CoroutineScope) {
            try {
                // Защита: в чужую группу добавлять нельзя.
                if (groupId != null && !viewModel.isOwnGroup(groupId)) {
                    viewModel.setError(WishlistViewModel.GUEST_ERROR)
                    return
                }
                // Если группа не выбрана — своя дефолтная.
                val targetGroup =
                    groupId ?: viewModel.groupRepository.getDefaultGroupOrCreate(
                        viewModel.currentFamilyId(), viewModel.currentUserId(),
                    ).id
                viewModel.wishlistRepository.createWishlistItem(
                    viewModel.currentFamilyId(),
                    title,
                    description,
                    null,
                    null,
                    "normal",
                    viewModel.currentUserId(),
                    targetGroup,
                )
                // This runs after the insert, so any republish of the shared group sees the new
                // item.
                viewModel.publishGroupIfShared(targetGroup)
            } catch (e: Exception) {
                viewModel.setError(e.message)
            }
        }
}
