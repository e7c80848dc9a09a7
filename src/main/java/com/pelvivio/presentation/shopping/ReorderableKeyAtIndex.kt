/*
 * Turns a per-item key function into a lookup by index into items.
 */
package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

private fun ReorderableKeyAtIndex(
    key: (ShoppingItem) -> Any?,
    items: List<ShoppingItem>,
): (Int) -> Any? = { index -> key(items[index]) }
