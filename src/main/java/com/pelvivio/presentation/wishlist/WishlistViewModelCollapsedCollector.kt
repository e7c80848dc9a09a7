/*
 * Stores each emitted set of strings as the collapsed state and then rebuilds, so the display
 * follows the new set.
 */
package com.pelvivio.presentation.wishlist

import kotlinx.coroutines.flow.FlowCollector

internal class WishlistViewModelCollapsedCollector(private val viewModel: WishlistViewModel) : FlowCollector<Set<String>> {
override suspend fun emit(value: Set<String>) {
            viewModel.collapsed.value = value
            viewModel.rebuild()
        }
}
