/*
 * Wraps a bought-state toggle for one completed item as a no-argument callback that passes only
 * its id to the view model.
 */
package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

internal class ToggleCompletedItemAction(
    private val viewModel: ShoppingViewModel,
    private val item: ShoppingItem,
) : () -> Unit {
override fun invoke() {
    viewModel.toggleItemBought(item.id)
}
}
