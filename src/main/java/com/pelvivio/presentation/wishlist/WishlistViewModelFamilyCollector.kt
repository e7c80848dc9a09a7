/*
 * Copies the emitted family's invite code and name into view model state, setting both to null
 * when there is no family, then rebuilds.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.Family
import kotlinx.coroutines.flow.FlowCollector

internal class WishlistViewModelFamilyCollector(private val viewModel: WishlistViewModel) : FlowCollector<Family?> {
override suspend fun emit(value: Family?) {
            viewModel.ownFamilyCode.value = value?.inviteCode
            viewModel.ownFamilyName.value = value?.name
            viewModel.rebuild()
        }
}
