package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

internal class MoveItemInGroupAction(
    private val viewModel: ShoppingViewModel,
    private val item: ShoppingItem,
    private val group: ShoppingGroup,
) : (Int) -> Unit {
/**
 * step is the handle's move inside this group (-1 up, +1 down); item and category are fixed at
 * construction.
 */
override fun invoke(
    step: Int,
) {
    viewModel.moveItemInGroup(item.id, group.category, step)
}
}
