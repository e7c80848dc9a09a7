/*
 * Renders the confirm button label: create text when `existing` is null, save text otherwise.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class GroupEditDialogCreateOrSave(
    private val existing: GroupUi?,
) {
    @Composable
    fun Content() {
        Text(
            text = if (existing == null) "Создать" else "Сохранить",
        )
    }
}
