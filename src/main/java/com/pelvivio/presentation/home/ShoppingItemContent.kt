package com.pelvivio.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.ItemRow

private class ShoppingItemContent(private val items: List<ShoppingItem>, private val onShoppingItemToggle: (String) -> Unit) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    public override fun invoke(scope: LazyItemScope, index: Int) {
        val item: ShoppingItem = items[index]
        // The toggle handler is rebuilt only when the callback or item changes; delete always gets
        // the same do-nothing object, and no divider is drawn.
        ItemRow(
            title = item.title,
            quantity = item.quantity,
            isCompleted = item.isCompleted,
            isImportant = false,
            onToggle = remember(onShoppingItemToggle, item) { ShoppingItemToggleAction(onShoppingItemToggle, item) },
            onDelete = remember { NoOpShoppingItemAction },
            showDivider = false
        )
    }
}
