package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

private class MoveItemInGroupAction(
    private val viewModel: ShoppingViewModel,
    private val item: ShoppingItem,
    private val group: ShoppingGroup,
) : (Int) -> Unit {
/**
 * index is the target position inside this group; item and category are fixed at construction.
 */
override fun invoke(
    index: Int,
) {
    viewModel.moveItemInGroup(item.id, group.category, index)
}
}
