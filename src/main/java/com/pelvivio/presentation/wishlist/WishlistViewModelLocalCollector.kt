/*
 * Receives local wishes and groups as one pair and stores both lists on the view model before
 * rebuilding, so the rebuild sees matching data.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem
import kotlinx.coroutines.flow.FlowCollector

internal class WishlistViewModelLocalCollector(private val viewModel: WishlistViewModel) : FlowCollector<Pair<List<WishlistItem>, List<WishlistGroup>>> {
override suspend fun emit(value: Pair<List<WishlistItem>, List<WishlistGroup>>) {
            val (items, groups) = value
            viewModel.localItems = items
            viewModel.localGroups = groups
            viewModel.rebuild()
        }
}
