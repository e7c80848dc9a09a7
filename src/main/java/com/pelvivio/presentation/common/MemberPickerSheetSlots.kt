/*
 * Defines shared composable slots for a member picker bottom sheet: a drag handle, a close icon,
 * and reset and done labels. Each is a top-level value, so every caller passes the same lambda
 * instance.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Opt-in is required because BottomSheetDefaults.DragHandle is experimental; the outline color is
 * read during composition, so it follows the active theme.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val memberPickerDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle(
        width = 38.dp,
        color = MaterialTheme.colorScheme.outline,
    )
}

internal val memberPickerCloseIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Закрыть")
}

/**
 * The RowScope receiver fits RowScope content slots, such as a Material3 Button's, so the label
 * passes in directly.
 */
internal val memberPickerResetLabel: @Composable RowScope.() -> Unit = {
    Text("Сбросить")
}

internal val memberPickerDoneLabel: @Composable RowScope.() -> Unit = {
    Text("Готово")
}
