/*
 * Builds an indexed lazy-list item lambda that renders the wish at the given index of items as a
 * WishCard, passing that wish to the reserve and click handlers.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun wishlistItemContent(
    items: List<WishUi>,
    group: GroupUi,
    onToggleReserved: (WishUi) -> Unit,
    onClickWish: (WishUi) -> Unit,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item: WishUi = items[index]
    // Wishes in an archived group can neither be edited nor reserved.
    val showActions: Boolean = !group.isArchived
    val showReserveClaim: Boolean = !group.isArchived
    WishCard(
        wish = item,
        showActionMenu = showActions,
        showReserveClaim = showReserveClaim,
        onToggleReserved = {
            onToggleReserved(item)
        },
        onClick = {
            onClickWish(item)
        },
    )
}
