package com.pelvivio.presentation.shopping

import androidx.compose.foundation.ExperimentalFoundationApi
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
 * The opt-in covers animateItemPlacement. Rows from this list are always shown unchecked, and
 * urgent items get a priority icon. The drag handle shows only when reordering is allowed.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun ReorderableItemContent(
  items: List<ShoppingItem>,
  canReorder: Boolean,
  viewModel: ShoppingViewModel,
  group: ShoppingGroup,
  editingItemState: MutableState<ShoppingItem?>,
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
  val item = items[index]
  ItemRow(
    text = item.title,
    quantity = item.quantity,
    isChecked = false,
    showDragHandle = canReorder,
    onToggle = remember(viewModel, item) { { viewModel.toggleChecked(item) } },
    onClick = remember(item) { { editingItemState.value = item } },
    onDelete = remember(viewModel, item) { { viewModel.deleteItem(item) } },
    leadingIcon = if (item.isUrgent) Icons.Default.PriorityHigh else null,
    modifier = Modifier.animateItemPlacement(),
    // Only reorderable lists get a move callback
    onMove = if (canReorder) {
      // The group is part of the remember key, so an item seen under a different group gets a
      // callback that moves it within that group.
      remember(viewModel, item, group) {
        { toIndex: Int ->
          viewModel.moveItem(
            item,
            group,
            toIndex,
          )
        }
      }
    } else {
      null
    },
  )
}
