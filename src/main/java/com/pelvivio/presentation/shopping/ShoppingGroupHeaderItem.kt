/*
 * Draws the header for one category group, with the category's icon, label and item count.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelvivio.presentation.common.GroupHeader

internal class ShoppingGroupHeaderItem(
    private val group: ShoppingGroup,
) {
@Composable
operator fun invoke(
    scope: LazyItemScope,
) {
    // Accent styling is turned on only for the "urgent" category. The count is the number of items
    // in the group as given.
    GroupHeader(
        icon = shoppingCategoryIcon(group.category),
        title = shoppingCategoryLabel(group.category),
        count = group.items.size,
        accent = group.category == "urgent",
    )
}
}
