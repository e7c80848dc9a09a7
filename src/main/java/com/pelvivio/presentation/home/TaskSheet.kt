/*
 * Shows a form sheet that creates a task when no task is given and edits the given one otherwise.
 * Title, priority, assignee and the personal flag live in local state, seeded once from the task
 * or from defaults. Each control writes back into that state. Confirming sends the trimmed title
 * and the other three values to onConfirm, while dismissing and deleting go straight to the
 * caller's callbacks.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.presentation.common.FormSheet
import com.pelvivio.presentation.common.SheetChipsRow
import com.pelvivio.presentation.common.SheetSwitchRow
import com.pelvivio.presentation.common.SheetTilesRow
import com.pelvivio.presentation.common.memberChipOptions
import kotlinx.coroutines.delay

/**
 * The first value of each pair is what priority stores and reports; the second is the label on the
 * tile. The default "normal" matches the middle tile.
 */
private val TASK_PRIORITY_TILES = listOf(
    "low" to "Низкий",
    "normal" to "Обычный",
    "high" to "Высокий"
)

/**
 * Готовая модалка задачи (создание, если [task] == null, иначе редактирование).
 * Инкапсулирует весь state + автофокус на поле названия.
 */
@Composable
fun TaskSheet(
    members: List<User>,
    defaultAssigneeId: String,
    task: Task? = null,
    onDelete: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onConfirm: (title: String, priority: String, assignedTo: String, isPersonal: Boolean) -> Unit
) {
    // Сохранение состояния
    var title by remember { mutableStateOf(task?.title ?: "") }
    // These remember calls have no keys, so the fields are seeded only on first composition. A
    // different task passed in later leaves them unchanged.
    var priority by remember { mutableStateOf(task?.priority ?: "normal") }
    // A null or blank assignee falls back to defaultAssigneeId; for example, a task with
    // assignedTo "" opens with the default assignee chosen.
    var assignedTo by remember { mutableStateOf(task?.assignedTo?.takeIf { it.isNotBlank() } ?: defaultAssigneeId) }
    var isPersonal by remember { mutableStateOf(task?.isPersonal ?: false) }

    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // The Unit key runs this once per entry into composition. After the 150 ms delay it focuses
    // the title field through the requester attached below, then shows the keyboard if a
    // controller exists.
    LaunchedEffect(Unit) {
        delay(150)
        focusRequester.requestFocus()
        keyboard?.show()
    }

    // A title of only spaces keeps confirm disabled. A title such as "  Milk " is sent as "Milk".
    FormSheet(
        title = if (task == null) "Новая задача" else "Редактирование задачи",
        onDismiss = onDismiss,
        confirmText = if (task == null) "Добавить" else "Сохранить",
        confirmEnabled = title.isNotBlank(),
        onConfirm = { onConfirm(title.trim(), priority, assignedTo, isPersonal) },
        onDelete = onDelete,
        deleteObjectName = task?.title
    ) {
        OutlinedTextField(
            value = title,
            onValueChange = { title = it },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
            label = { Text("Название") },
            placeholder = { Text("Например, купить продукты") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
        )
        Spacer(Modifier.height(8.dp))

        FormSectionLabel("Приоритет")
        Spacer(Modifier.height(6.dp))
        SheetTilesRow(TASK_PRIORITY_TILES, priority, onSelect = { priority = it })

        Spacer(Modifier.height(8.dp))

        FormSectionLabel("Исполнитель")
        Spacer(Modifier.height(6.dp))
        // With no members no chips are shown, but the seeded assignedTo is still passed to
        // onConfirm.
        if (members.isEmpty()) {
            Text("Список участников недоступен",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            val options = memberChipOptions(members, defaultAssigneeId)
            SheetChipsRow(options, assignedTo, onSelect = { assignedTo = it })
        }

        Spacer(Modifier.height(8.dp))

        // Toggling the switch only flips isPersonal, which reaches the caller on confirm.
        SheetSwitchRow(
            Icons.Default.Lock,
            "Личное",
            "Видно только вам",
            isPersonal,
            { isPersonal = it }
        )
    }
}
