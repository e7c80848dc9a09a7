/*
 * Draws the header for the bought-items section of a lazy list, with a check icon and the label
 * "Куплено".
 */
package com.pelvivio.presentation.shopping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable

import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.GroupHeader

internal class CompletedHeaderItem(
    private val filteredCompleted: List<ShoppingItem>,
) {
@Composable
operator fun invoke(
    scope: LazyItemScope,
) {
    // The count is the size of the list passed at construction, so it follows whatever filtering
    // the caller applied; an empty list shows 0.
    GroupHeader(Icons.Default.Check, "Куплено", filteredCompleted.size)
}
}
