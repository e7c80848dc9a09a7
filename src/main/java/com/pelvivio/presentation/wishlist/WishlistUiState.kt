/*
 * Holds wishlist screen state: chosen filter, groups, collapsed group ids, archive toggle, loading
 * and error flags, and lastRefreshAt. Defaults start with the ALL filter and nothing loaded.
 */
package com.pelvivio.presentation.wishlist

data class WishlistUiState(
    val isLoading: Boolean = false,
    val filter: WishlistFilter = WishlistFilter.ALL,
    val groups: List<GroupUi> = emptyList(),
    val collapsedGroupIds: Set<String> = emptySet(),
    val error: String? = null,
    val showArchived: Boolean = false,
    val connectionError: Boolean = false,
    val lastRefreshAt: Long? = null
)
