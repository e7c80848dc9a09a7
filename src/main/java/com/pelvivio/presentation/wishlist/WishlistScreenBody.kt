/*
 * Renders the wishlist screen's body inside a padded slot. While the state reports loading it
 * shows only a centered spinner; otherwise it passes the current state to WishlistContent along
 * with callbacks. Filter, collapse, unarchive, retry-revoke and reserve actions call the view
 * model directly. Edit, share and wish-edit actions only write the tapped group or wish into the
 * caller's states. The pending-revoke set is collected here, so each row's pending check reflects
 * the latest emitted value.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The screen's content for a (PaddingValues) slot, called as `{ WishlistScreenBody(...)(it) }`. Edit,
 * share and wish targets go to caller-owned states, not the view model.
 */
class WishlistScreenBody(private val viewModel: WishlistViewModel, private val uiState: State<WishlistUiState>, private val editGroupId: MutableState<String?>, private val shareGroup: MutableState<GroupUi?>, private val editingWish: MutableState<WishUi?>) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Read as state, so a revoke confirmed on retry takes its warning off the header.
        val revokePending = viewModel.revokePending.collectAsState()
        // Reading uiState.value during composition subscribes this body, so flipping isLoading
        // recomposes it and swaps the spinner for the list or back.
        if (uiState.value.isLoading) {
            // The slot padding is applied before centering, so the spinner sits in the middle of
            // the area the slot leaves free.
            Box(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // onToggleArchived reads showArchived when clicked, not when composed, so a click
            // sends the inverse of the current flag: true gives false. isPendingRevoke checks the
            // given id against the pending-revoke collection from the view model.
            WishlistContent(
                uiState = uiState.value,
                onFilterSelected = { viewModel.setFilter(it) },
                onToggleArchived = { viewModel.setArchivedFilter(!uiState.value.showArchived) },
                onExpandAll = { viewModel.expandAll() },
                onCollapseAll = { viewModel.collapseAll() },
                onToggleCollapse = { viewModel.toggleGroupCollapsed(it) },
                onEditGroup = { editGroupId.value = it.id },
                onShareGroup = { shareGroup.value = it },
                onUnarchiveGroup = { viewModel.unarchiveGroup(it) },
                onRetryRevoke = { viewModel.retryRevoke(it); },
                isPendingRevoke = { id -> id in revokePending.value },
                onToggleReserved = { viewModel.toggleReserved(it) },
                onEditWish = { editingWish.value = it },
                paddingValues = paddingValues
            )
        }
    }
}
