/*
 * Provides a common frame for form sheets: a fully expanded modal bottom sheet with a title row,
 * the caller's fields, a confirm button and, optionally, delete and cancel actions. Closing,
 * confirming and deleting are all delegated to callbacks; the sheet keeps one piece of state of
 * its own, whether the delete confirmation is showing. Deletion takes two steps: «Удалить» only
 * raises that flag, and only the confirmation dialog, composed after the sheet, calls onDelete.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Общий Bottom Sheet формы: заголовок с крестиком, [content], кнопка [confirmText] и, если задан
 * [onDelete], «Удалить» (с подтверждением по [deleteObjectName]) / «Отмена».
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormSheet(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
    onDelete: (() -> Unit)? = null,
    deleteObjectName: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Opens fully, so a focused field is not left below the fold.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Local flag for the confirmation dialog; it is remembered inside FormSheet, so it starts
    // false again whenever the sheet re-enters composition.
    var showDeleteDlg by remember { mutableStateOf(false) }

    // Swiping down or tapping outside, the close icon and «Отмена» all end in onDismiss; whether
    // the sheet goes away is up to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // The whole body scrolls, so a long form together with its buttons stays reachable, and
        // navigationBarsPadding keeps the last button above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = MaterialTheme.colorScheme.onSurface)
                }
            }

            content()

            Spacer(Modifier.height(16.dp))
            // onConfirm does not close the sheet by itself, and the button stays disabled while
            // confirmEnabled is false, so validation and closing after saving both live with the
            // caller.
            Button(
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = confirmEnabled,
                shape = RoundedCornerShape(15.dp),
            ) {
                Text(confirmText)
            }

            // Without onDelete the sheet ends at the confirm button, with no «Отмена» either,
            // leaving only the close icon and dismiss gestures.
            if (onDelete != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    TextButton(onClick = { showDeleteDlg = true }) {
                        Text("Удалить", color = MaterialTheme.colorScheme.error)
                    }
                    TextButton(onClick = onDismiss) { Text("Отмена") }
                }
            }
        }
    }

    // onDelete is checked again here so it can be called; the flag is cleared before onDelete
    // runs, and a null deleteObjectName gives the dialog an empty item title.
    if (showDeleteDlg && onDelete != null) {
        ConfirmDeleteDialog(
            itemTitle = deleteObjectName ?: "",
            onConfirm = { showDeleteDlg = false; onDelete() },
            onDismiss = { showDeleteDlg = false },
        )
    }
}
