package com.pelvivio.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.ItemRow

internal class ShoppingItemContent(private val items: List<ShoppingItem>, private val onShoppingItemToggle: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item: ShoppingItem = items[index]
        // The toggle handler is rebuilt only when the callback or item changes; a tap on the card
        // always gets the same do-nothing object, and no drag handle is drawn.
        ItemRow(
            title = item.title,
            quantity = item.quantity,
            done = item.isCompleted,
            accent = false,
            onToggle = remember(onShoppingItemToggle, item) { ShoppingItemToggleAction(onShoppingItemToggle, item) },
            onClick = remember { NoOpShoppingItemAction },
            showDragHandle = false
        )
    }
}
