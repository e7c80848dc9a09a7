/*
 * Creates a new wishlist group for the current family and user, and can also share it by a family
 * code. The name must not be blank after trimming. A given code must be exactly six letters or
 * digits, or an error is set before anything is inserted. Sharing is attempted only after the
 * insert succeeds, and any exception goes to setError.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.util.IdGenerator
import kotlinx.coroutines.CoroutineScope

internal class WishlistViewModelCreateGroupWithShare(private val name: String, private val viewModel: WishlistViewModel, private val code: String?) {
suspend operator fun invoke(scope: CoroutineScope) {
            try {
                val trimmed = name.trim()
                if (trimmed.isEmpty()) { viewModel.setError("Укажите название Вишлиста"); return }
                // For example, " ab12cd " becomes "AB12CD", while a blank code becomes null, so
                // the group is not shared.
                val shareCode = code?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
                if (shareCode != null && (shareCode.length != 6 || !shareCode.all { it.isLetterOrDigit() })) {
                    viewModel.setError("Код семьи — 6 символов (буквы и цифры)"); return
                }
                val newGroup = WishlistGroup(
                    id = IdGenerator.generateId(),
                    familyId = viewModel.currentFamilyId(),
                    name = trimmed,
                    emptyList(),
                    createdBy = viewModel.currentUserId(),
                )
                viewModel.groupRepository.insertGroup(newGroup)
                if (shareCode != null) viewModel.shareGroupByCode(newGroup, shareCode)
            } catch (e: Exception) {
                viewModel.setError(e.message)
            }
        }
}
