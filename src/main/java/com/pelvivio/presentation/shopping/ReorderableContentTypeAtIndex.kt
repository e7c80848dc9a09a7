/*
 * Turns a per-item content-type function into a lookup by index into items.
 */
package com.pelvivio.presentation.shopping

import com.pelvivio.data.local.entity.ShoppingItem

private fun ReorderableContentTypeAtIndex(
  contentType: (ShoppingItem) -> Any?,
  items: List<ShoppingItem>,
): (Int) -> Any? = { index -> contentType(items[index]) }
