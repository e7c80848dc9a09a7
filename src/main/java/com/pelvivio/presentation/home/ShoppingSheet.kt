/*
 * A bottom sheet form that creates a new shopping item or edits an existing one, depending on
 * whether `existing` is null. Each field lives in local Compose state, seeded once from
 * `existing`. Typing a title filters `suggestions` into up to three tappable rows, and tapping one
 * fills the title and possibly the quantity. The confirm button runs the title and quantity
 * through the two top-level helpers, then hands all five values to `onConfirm`. Deleting takes two
 * steps: the Delete button only raises a flag, and a separate confirm dialog then calls
 * `onDelete`.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalPharmacy
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.ConfirmDeleteDialog
import com.pelvivio.presentation.common.SheetSwitchRow
import com.pelvivio.presentation.common.SheetTileGrid
import com.pelvivio.presentation.common.SheetTileOption
import com.pelvivio.presentation.theme.suggestionBgColor
import com.pelvivio.presentation.theme.suggestionTextColor

import kotlinx.coroutines.delay

/**
 * The category tiles. Each tile's id string is what goes into `category` and then into
 * `onConfirm`. The default id "groceries" used for new items matches the first tile. An existing
 * item whose category is not one of these three ids still passes that id to the grid unchanged.
 */
private val SHOPPING_SHEET_CATEGORIES = listOf(
    SheetTileOption("groceries", "Продукты",    Icons.Default.ShoppingCart),
    SheetTileOption("household", "Хозтовары",   Icons.Default.Home),
    SheetTileOption("pharmacy",  "Аптека",      Icons.Default.LocalPharmacy)
)

/**
 * A title is submittable only if it has at least one non-whitespace character, so "" and "   "
 * both give false. The confirm button's enabled state comes from this check.
 */
fun shoppingSheetCanSubmit(title: String): Boolean = title.isNotBlank()

/**
 * Trims the quantity and turns a blank result into null. For example, " 2 л " becomes "2 л", and "
 * " becomes null, so `onConfirm` never receives an empty or padded quantity string.
 */
fun shoppingSheetQuantityOrNull(quantity: String): String? = quantity.trim().ifBlank { null }

// ── Bottom Sheet ──────────────────────────────────────────────────────────────

/**
 * Универсальный Bottom Sheet для покупок (создание и редактирование).
 *
 * @param existing     Текущий элемент для редактирования (null → создание)
 * @param suggestions  Подсказки для названия (показываются только при создании)
 * @param onDismiss    Закрыть без сохранения
 * @param onDelete     Удалить текущий элемент (null → кнопка удаления скрыта)
 * @param onConfirm    Подтвердить: (title, category, quantity, isPersonal, isUrgent)
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShoppingSheet(
    existing: ShoppingItem? = null,
    suggestions: List<PurchaseSuggestion> = emptyList(),
    onDismiss: () -> Unit,
    onDelete: (() -> Unit)? = null,
    onConfirm: (
        title: String,
        category: String,
        quantity: String?,
        isPersonal: Boolean,
        isUrgent: Boolean
    ) -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // These `remember` calls have no keys. Their initial values are read from `existing` only on
    // first composition, so a different `existing` passed later does not reset the fields.
    var title         by remember { mutableStateOf(existing?.title ?: "") }
    // Every title keystroke sets this to true. Picking a suggestion sets it to false. As a result,
    // the suggestion list stays hidden after a pick until the user edits the title again.
    var showSuggest   by remember { mutableStateOf(true) }
    var category      by remember { mutableStateOf(existing?.category ?: "groceries") }
    var quantity      by remember { mutableStateOf(existing?.quantity ?: "") }
    var isPersonal    by remember { mutableStateOf(existing?.isPersonal ?: false) }
    var isUrgent      by remember { mutableStateOf(existing?.isUrgent ?: false) }
    // Controls the delete confirmation dialog, which is drawn outside the sheet at the end of this
    // function.
    var showDeleteDlg by remember { mutableStateOf(false) }

    val focusRequester = remember { FocusRequester() }
    val keyboard       = LocalSoftwareKeyboardController.current

    // Фокус + клавиатура при открытии
    LaunchedEffect(Unit) {
        // The effect keyed on Unit runs once each time the sheet enters composition. After 150 ms
        // it focuses the title field and asks for the software keyboard. If no keyboard controller
        // exists, only focus is requested.
        delay(150)
        focusRequester.requestFocus()
        keyboard?.show()
    }

    // Swiping the sheet away or tapping the scrim calls `onDismiss` with nothing saved, just like
    // the close icon and Cancel.
    ModalBottomSheet(
        onDismissRequest  = onDismiss,
        sheetState        = sheetState,
        containerColor    = MaterialTheme.colorScheme.surface,
        dragHandle        = { BottomSheetDefaults.DragHandle() }
    ) {
        // The column scrolls vertically so the form stays reachable when it is taller than the
        // sheet. Navigation bar padding keeps the bottom buttons clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
        ) {
            // ── Заголовок строка ──────────────────────────────────────────────
            Row(
                modifier          = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The heading text depends on the mode: null `existing` means creating, non-null
                // means editing.
                Text(
                    text       = if (existing == null) "Новая покупка" else "Редактирование покупки",
                    modifier   = Modifier.weight(1f),
                    color      = MaterialTheme.colorScheme.onSurface,
                    fontSize   = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Closing here goes straight to `onDismiss`, and any edits in the local state are
                // dropped.
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector        = Icons.Default.Close,
                        contentDescription = "Закрыть",
                        tint               = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            // ── Поле названия ─────────────────────────────────────────────────
            OutlinedTextField(
                value         = title,
                onValueChange = { title = it; showSuggest = true },
                modifier      = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                label         = { Text("Что купить") },
                placeholder   = { Text("Молоко, батарейки") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences
                ),
                singleLine = true
            )

            // ── Подсказки (только при создании) ───────────────────────────────
            val matches = if (existing == null && showSuggest && title.trim().length >= 2) {
                // Matching runs only when creating, when the list is not hidden, and when the
                // trimmed title has at least 2 characters. It keeps suggestions whose trimmed
                // title starts with the trimmed input, ignoring case. It then drops later entries
                // whose lowercased title repeats an earlier one, and keeps the first 3. For
                // example, input "mi" against "Milk", "MILK", "Mints" and "Bread" gives "Milk" and
                // "Mints".
                suggestions
                    .filter { it.title.trim().startsWith(title.trim(), ignoreCase = true) }
                    .distinctBy { it.title.lowercase() }
                    .take(3)
            } else {
                // An empty list here means no spacer and no suggestion rows are drawn.
                emptyList()
            }
            if (matches.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // Picking a suggestion assigns the title directly rather than through
                // `onValueChange`, so `showSuggest` stays false. The quantity is overwritten only
                // when the suggestion has one. Otherwise, whatever the user already typed is kept.
                matches.forEach { s ->
                    SuggestionRow(
                        title    = s.title,
                        subtitle = s.quantity,
                        category = s.category,
                        onClick  = {
                            title        = s.title
                            s.quantity?.let { quantity = it }
                            showSuggest  = false
                        }
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // ── Количество ────────────────────────────────────────────────────
            OutlinedTextField(
                value         = quantity,
                onValueChange = { quantity = it },
                modifier      = Modifier.fillMaxWidth(),
                label         = { Text("Количество") },
                placeholder   = { Text("2 л, 1 кг") },
                singleLine    = true
            )

            Spacer(Modifier.height(12.dp))

            // ── Категория ─────────────────────────────────────────────────────
            FormSectionLabel("Категория")
            Spacer(Modifier.height(6.dp))
            // Tapping a tile writes its id into `category`, and the grid highlights the tile whose
            // id equals `selectedId`.
            SheetTileGrid(
                options          = SHOPPING_SHEET_CATEGORIES,
                selectedId       = category,
                onSelect         = { category = it }
            )

            Spacer(Modifier.height(12.dp))

            // ── Переключатели ─────────────────────────────────────────────────
            SheetSwitchRow(
                icon          = Icons.Default.PriorityHigh,
                label         = "Важное",
                sub           = "Показывать на главном экране",
                checked       = isUrgent,
                onCheckedChange = { isUrgent = it },
                emphasis      = true
            )
            Spacer(Modifier.height(4.dp))
            // Both switches only flip local flags. Nothing is persisted until the confirm button
            // passes them to `onConfirm`.
            SheetSwitchRow(
                icon          = Icons.Default.Lock,
                label         = "Личное",
                sub           = "Видно только вам",
                checked       = isPersonal,
                onCheckedChange = { isPersonal = it }
            )

            // Confirming sends the trimmed title, the selected category id, the normalised
            // quantity and both flags. Since the button is disabled for blank titles, `onConfirm`
            // never gets an empty title. No code in this composable hides the sheet after
            // confirming.
            Spacer(Modifier.height(16.dp))

            // ── Кнопка подтверждения ──────────────────────────────────────────
            Button(
                onClick  = {
                    onConfirm(
                        title.trim(),
                        category,
                        shoppingSheetQuantityOrNull(quantity),
                        isPersonal,
                        isUrgent
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled  = shoppingSheetCanSubmit(title),
                shape    = RoundedCornerShape(15.dp)
            ) {
                // The button label follows the same create-or-edit switch as the heading.
                Text(if (existing == null) "Добавить в список" else "Сохранить")
            }

            // ── Удалить / Отмена ──────────────────────────────────────────────
            if (onDelete != null) {
                // The Delete/Cancel row appears only when the caller supplies `onDelete`. A create
                // sheet opened without it therefore shows neither button.
                Row(
                    modifier          = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Delete does not remove anything by itself. It only opens the confirmation
                    // dialog below.
                    TextButton(onClick = { showDeleteDlg = true }) {
                        Text("Удалить")
                    }
                    // Cancel behaves exactly like the close icon and the swipe dismiss.
                    TextButton(onClick = onDismiss) {
                        Text("Отмена")
                    }
                }
            }
        }
    }

    // Диалог подтверждения удаления
    if (showDeleteDlg && onDelete != null) {
        // The dialog needs both the flag and a non-null `onDelete`. It shows the stored title of
        // `existing`, not the title currently being edited, and an empty string for a new item.
        // Confirming clears the flag before calling `onDelete`.
        ConfirmDeleteDialog(
            itemTitle  = existing?.title ?: "",
            onConfirm  = { showDeleteDlg = false; onDelete() },
            onDismiss  = { showDeleteDlg = false }
        )
    }
}

// ── Suggestion Row ────────────────────────────────────────────────────────────

@Composable
private fun SuggestionRow(
    title: String,
    subtitle: String?,
    category: String?,
    onClick: () -> Unit
) {
    // Modifier order matters here. The outer vertical padding comes before the clip and
    // background, which leaves a 2 dp gap between rows. The inner padding comes after `clickable`,
    // so the whole tinted area responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(suggestionBgColor())
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text  = title,
            color = suggestionTextColor(),
            style = MaterialTheme.typography.bodyLarge
        )
        // The quantity line is drawn only for a non-null, non-blank subtitle. A suggestion without
        // a quantity therefore shows a single line.
        if (subtitle != null && subtitle.isNotBlank()) {
            Text(
                text  = subtitle,
                color = suggestionTextColor(),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
