/*
 * Shows the confirm button caption: "Добавить" when there is no existing ShoppingItem, otherwise
 * "Сохранить".
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pelvivio.data.local.entity.ShoppingItem

private class ShoppingEditButtonText(
    private val existing: ShoppingItem?,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(if (existing == null) "Добавить" else "Сохранить")
    }
}
