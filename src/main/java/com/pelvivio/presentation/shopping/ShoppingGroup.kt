/*
 * Groups shopping items under a single category name for sectioned display.
 */
package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

data class ShoppingGroup(
    val category: String,
    val items: List<ShoppingItem>
)
