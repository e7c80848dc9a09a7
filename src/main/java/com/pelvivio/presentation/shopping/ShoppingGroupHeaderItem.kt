package com.pelvivio.presentation.shopping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelvivio.presentation.common.GroupHeader

private class ShoppingGroupHeaderItem(
    private val group: ShoppingGroup,
) : @Composable LazyItemScope.() -> Unit {
@Composable
override fun invoke(
    scope: LazyItemScope,
) {
    // Header is flagged urgent only for the exact "urgent" key; count is the group's size at
    // construction.
    GroupHeader(
        icon = shoppingCategoryIcon(group.category),
        title = shoppingCategoryLabel(group.category),
        count = group.items.size,
        isUrgent = group.category == "urgent",
    )
}
}
