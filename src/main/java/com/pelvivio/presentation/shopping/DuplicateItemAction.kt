/*
 * Wraps a duplicate request for one shopping item as a no-argument callback that passes only the
 * item's id to the view model.
 */
package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

internal class DuplicateItemAction(
    private val viewModel: ShoppingViewModel,
    private val item: ShoppingItem,
) : () -> Unit {
override fun invoke() {
    viewModel.duplicateShoppingItem(item.id)
}
}
