/*
 * Shows an extended floating button whose click only sets the shared showAddDialog flag to true.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pelvivio.presentation.common.AppExtendedFab

private class TasksScreenFab(
    private val showAddDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        AppExtendedFab(
            text = "Добавить",
            onClick = { showAddDialog.value = true }
        )
    }
}
