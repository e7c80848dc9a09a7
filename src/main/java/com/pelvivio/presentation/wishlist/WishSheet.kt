/*
 * Builds the form for adding or editing a wish inside FormSheet: a title field, a description
 * field and, when no group is fixed, a grid for picking the wish's group. Field state is seeded
 * once from the edited wish or from defaults. On confirm, the trimmed title, the description (or
 * null) and the chosen group id go to onConfirm. wishGroupOptions turns the groups into grid
 * options, and FormLabel draws the heading above the grid.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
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

import com.pelvivio.presentation.common.FormSheet
import com.pelvivio.presentation.common.SheetWishGrid
import com.pelvivio.presentation.common.SheetWishOption

import kotlinx.coroutines.delay

/** Лист добавления/редактирования желания.
 *  Если группа не зафиксирована, дополнительно выбирается группа желания. */
@Composable
fun WishSheet(
    groups: List<GroupUi>,
    ui: WishUi? = null,
    fixedGroupId: String? = null,
    onDelete: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onConfirm: (title: String, description: String?, groupId: String?) -> Unit,
) {
    // remember has no keys, so these values are read from ui only on first composition; a later
    // change to ui or groups does not reset what the user typed.
    var title by remember { mutableStateOf(ui?.title ?: "") }
    var desc by remember { mutableStateOf(ui?.description ?: "") }
    // The edited wish's group wins, even over fixedGroupId. Otherwise a fixed group is used, and
    // without one the first group is preselected. With groups empty and nothing fixed, it is null.
    var groupId by remember { mutableStateOf<String?>(ui?.groupId ?: if (fixedGroupId == null) groups.firstOrNull()?.id else fixedGroupId) }
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Открытие клавиатуры: после короткой паузы фокусируем поле названия
    // и принудительно показываем IME.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once when the sheet enters composition. If no keyboard
        // controller is available, only focus is requested.
        delay(150)
        focus.requestFocus()
        keyboard?.show()
    }

    // Confirm stays disabled until the title has a non-space character. On confirm, " Bike " is
    // sent as "Bike", and a description of only spaces is sent as null.
    FormSheet(
        title = if (ui == null) "Новое желание" else "Редактирование желания",
        confirmText = if (ui == null) "Добавить" else "Сохранить",
        confirmEnabled = title.isNotBlank(),
        onConfirm = { onConfirm(title.trim(), desc.trim().ifBlank { null }, groupId) },
        onDismiss = onDismiss,
        onDelete = onDelete,
        deleteObjectName = ui?.title,
    ) {
        OutlinedTextField(title, { title = it }, label = { Text("Название") },
            placeholder = { Text("Что хочется?") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences))
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(desc, { desc = it }, label = { Text("Описание") },
            placeholder = { Text("Подробности, ссылка") },
            modifier = Modifier.fillMaxWidth(), minLines = 2)
        // With a fixed group or an empty list, the grid is hidden and groupId keeps its initial
        // value.
        if (fixedGroupId == null && groups.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            FormLabel("Вишлист")
            Spacer(Modifier.height(6.dp))
            val options = wishGroupOptions(groups)
            // The selection writes straight into groupId, which onConfirm reads when pressed.
            SheetWishGrid(options = options, selectedId = groupId, onSelect = { groupId = it })
        }
    }
}

/** Варианты групп для выбора: группа другой семьи — иконка человека, своя — сердечко. */
fun wishGroupOptions(groups: List<GroupUi>): List<SheetWishOption> =
    groups.map { g ->
        SheetWishOption(
            key = g.id,
            label = g.name,
            icon = if (g.ownerFamilyName != null) Icons.Default.Person else Icons.Default.Favorite,
        )
    }

/**
 * A muted, small label used as the heading above the group grid.
 */
@Composable
private fun FormLabel(text: String) {
    Text(text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
