/*
 * Renders completed shopping items by index as done rows with no drag handle or accent.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.ItemRow

/**
 * The lambda keeps this items list, so every index the lazy list requests must lie within it; each
 * callback is remembered keyed on the item, and on the view model where one is passed, so it is
 * rebuilt only when these change.
 */
internal fun ShoppingItemContent(
    items: List<ShoppingItem>,
    viewModel: ShoppingViewModel,
    editingItemState: MutableState<ShoppingItem?>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index: Int ->
      val item = items[index]
      ItemRow(
          title = item.title,
          quantity = item.quantity,
          done = true,
          showDragHandle = false,
          onToggle = remember(viewModel, item) { ToggleCompletedItemAction(viewModel, item) },
          onClick = remember(item) { EditCompletedItemAction(item, editingItemState) },
          onDuplicate = remember(viewModel, item) { DuplicateCompletedItemAction(viewModel, item) },
          accent = false,
      )
    }
