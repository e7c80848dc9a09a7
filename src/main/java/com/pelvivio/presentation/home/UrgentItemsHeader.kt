/*
 * Draws the shopping section header with a fixed title and a cart icon.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import com.pelvivio.presentation.common.SectionHeader

internal class UrgentItemsHeader(private val uiState: HomeUiState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The count is the size of urgentItems turned into text, so it follows the state passed
        // in.
        SectionHeader(
            title = "Важные покупки",
            icon = Icons.Default.ShoppingCart,
            count = uiState.urgentItems.size.toString()
        )
    }
}
