/*
 * Lets the user pick family members from a modal bottom sheet in either checkbox or radio style.
 * The sheet copies selectedMemberIds into a local selection, every row tap rewrites that set, and
 * nothing reaches the caller until «Готово», which passes the set to onConfirm and then calls
 * onDismiss. Closing by the icon or a dismiss gesture calls only onDismiss, so edits made in the
 * sheet are dropped. The drag handle, close icon and button labels are passed in as shared
 * composable values.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvivio.data.local.entity.User

/**
 * Лист выбора участников. При [multiSelect] = false выбирается не больше одного (повторное
 * нажатие снимает выбор). «Сбросить» очищает выбор, «Готово» отдаёт его в [onConfirm] и закрывает
 * лист через [onDismiss].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemberPickerSheet(
    title: String,
    members: List<User>,
    selectedMemberIds: Set<String>,
    multiSelect: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Set<String>) -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // remember has no key, so the set is seeded from selectedMemberIds once when the sheet enters
    // composition; later changes to that parameter do not reach it.
    var selection by remember { mutableStateOf(selectedMemberIds) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = memberPickerDragHandle,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                IconButton(onClick = onDismiss, content = memberPickerCloseIcon)
            }

            // weight(1f, fill = false) lets the list shrink to its content yet never grow past the
            // space left over, so a long member list scrolls while the buttons below stay visible.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                // With no members only this message shows, and «Готово» then returns the seeded
                // selection unchanged.
                if (members.isEmpty()) {
                    Text(
                        "Список участников недоступен",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                members.forEach { user ->
                    val checked = user.id in selection
                    // On each tap a checked member is removed in both modes; an unchecked one is
                    // added in multi-select, or replaces the whole set in single-select. Single
                    // mode, selection {a}: tapping b gives {b}, tapping b again gives the empty
                    // set.
                    val toggle = {
                        selection = when {
                            checked -> selection - user.id
                            multiSelect -> selection + user.id
                            else -> setOf(user.id)
                        }
                    }
                    // The whole row is the click target with a Checkbox or RadioButton role, so
                    // the indicator inside gets a null callback and the row is announced as one
                    // control.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (multiSelect) Modifier.toggleable(checked, role = Role.Checkbox) { toggle() }
                                else Modifier.selectable(checked, role = Role.RadioButton, onClick = toggle)
                            )
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (multiSelect) Checkbox(checked = checked, onCheckedChange = null)
                        else RadioButton(selected = checked, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Text(user.displayName, style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(vertical = 10.dp))
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reset only empties the local set; the caller learns of it only if «Готово»
                // follows.
                OutlinedButton(
                    onClick = { selection = emptySet() },
                    modifier = Modifier.weight(1f),
                    content = memberPickerResetLabel,
                )
                // onConfirm gets the set before onDismiss runs, so the caller can store the result
                // before removing the sheet.
                Button(
                    onClick = { onConfirm(selection); onDismiss() },
                    modifier = Modifier.weight(1f),
                    content = memberPickerDoneLabel,
                )
            }
        }
    }
}
