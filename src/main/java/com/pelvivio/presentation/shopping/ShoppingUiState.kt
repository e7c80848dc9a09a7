package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

data class ShoppingUiState(
    val isLoading: Boolean = false,
    val items: List<ShoppingItem> = emptyList(),
    val error: String? = null
) {
    /**
     * Recomputed on every read; each access filters the full list again.
     */
    val activeItems: List<ShoppingItem> get() = items.filter { !it.isCompleted }
    val completedItems: List<ShoppingItem> get() = items.filter { it.isCompleted }
}
