/*
 * Callback that marks one completed item as being edited by storing it in shared Compose state.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.pelvivio.data.local.entity.ShoppingItem

internal class EditCompletedItemAction(
    private val item: ShoppingItem,
    private val editingItemState: MutableState<ShoppingItem?>,
) : () -> Unit {
override fun invoke() {
    // The delegate writes through to editingItemState, so every composable reading that same
    // MutableState recomposes with this item.
    var editingItem by editingItemState
    editingItem = item
}
}
