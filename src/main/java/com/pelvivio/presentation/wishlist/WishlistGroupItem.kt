/*
 * Builds a lazy-list item lambda that renders one group's header. Its collapsed and pending states
 * are looked up by group.id, from uiState.collapsedGroupIds and isRevokePending, each time the
 * item composes. Each header callback is wrapped so it forwards this group, or its id, to the
 * matching handler.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun wishlistGroupItem(
    group: GroupUi,
    uiState: WishlistUiState,
    isRevokePending: (String) -> Boolean,
    onToggleGroup: (groupId: String) -> Unit,
    onEditGroup: (GroupUi) -> Unit,
    onShareGroup: (GroupUi) -> Unit,
    onUnarchive: (groupId: String) -> Unit,
    onRetryRevoke: (groupId: String) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    val isCollapsed: Boolean = uiState.collapsedGroupIds.contains(group.id)
    val isPending: Boolean = isRevokePending(group.id)
    GroupHeader(
        group = group,
        isCollapsed = isCollapsed,
        isPending = isPending,
        onToggle = {
            onToggleGroup(group.id)
        },
        // The header passes a group back; this item always acts on its own group.
        onEdit = {
            onEditGroup(group)
        },
        onShare = {
            onShareGroup(group)
        },
        onUnarchive = {
            onUnarchive(group.id)
        },
        onRetryRevoke = {
            onRetryRevoke(group.id)
        },
    )
}
