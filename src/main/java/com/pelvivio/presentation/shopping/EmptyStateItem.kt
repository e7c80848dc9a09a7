/*
 * Draws the empty-list placeholder from the current ShoppingUiState snapshot, telling it whether
 * everything has been bought.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

internal class EmptyStateItem(
    private val uiState: State<ShoppingUiState>,
) {
@Composable
operator fun invoke(
    scope: LazyItemScope,
) {
    val uiState by uiState
    // allBought is true only when nothing is active and something is completed: 0 active and 3
    // completed gives true, while 0 and 0 gives false.
    EmptyShoppingState(allBought = uiState.activeItems.isEmpty() && uiState.completedItems.isNotEmpty())
}
}
