package com.pelvivio.presentation.shopping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.ItemRow

/**
 * Rows from this list are always shown unchecked, and urgent items get a priority icon. The drag
 * handle shows only when reordering is allowed.
 */
internal fun ReorderableItemContent(
  items: List<ShoppingItem>,
  canReorder: Boolean,
  viewModel: ShoppingViewModel,
  group: ShoppingGroup,
  editingItemState: MutableState<ShoppingItem?>,
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
  val item = items[index]
  ItemRow(
    title = item.title,
    quantity = item.quantity,
    done = false,
    showDragHandle = canReorder,
    onToggle = remember(viewModel, item) { ToggleItemBoughtAction(viewModel, item) },
    onClick = remember(item) { EditItemAction(item, editingItemState) },
    onDuplicate = remember(viewModel, item) { DuplicateItemAction(viewModel, item) },
    trailingIcon = if (item.isUrgent) Icons.Default.PriorityHigh else null,
    modifier = Modifier.animateItem(),
    // Only reorderable lists get a move callback
    onDragStep = if (canReorder) {
      // The group is part of the remember key, so an item seen under a different group gets a
      // callback that moves it within that group.
      remember(viewModel, item, group) { MoveItemInGroupAction(viewModel, item, group) }
    } else {
      null
    },
  )
}
