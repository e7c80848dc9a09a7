/*
 * Renders the shopping list screen: it collects the view model's UI state and undo entry, hosts a
 * scaffold with an add button, and shows sheets for adding or editing items plus an error dialog.
 * Filter state and the item being edited live here as MutableState objects and are handed to
 * ShoppingScreenPaddingContent, so that content can read and change them; setting the editing
 * state to an item opens the edit sheet below. Each confirm, delete or dismiss callback closes its
 * sheet by resetting local state. Undo runs through UndoSnackbarEffect, which gets callbacks to
 * the model's undo and clearUndo.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.common.AppExtendedFab
import com.pelvivio.presentation.common.UndoSnackbarEffect
import com.pelvivio.presentation.home.PurchaseSuggestion
import com.pelvivio.presentation.home.ShoppingSheet
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShoppingScreen(model: ShoppingViewModel = hiltViewModel()) {
    // Kept as a State holder so the padded content receives the live state object, while the next
    // line delegates to it for reading here.
    val uiStateHolder = model.uiState.collectAsState()
    val uiState by uiStateHolder
    val currentUserId = model.currentUserId
    // Plain remember, unlike the filters, so after activity recreation the add sheet starts closed
    // again.
    var showAddSheet by remember { mutableStateOf(false) }
    // Passed as an object to the padded content; the delegate on the next line reads the same
    // state, so whenever the content stores an item, the edit sheet appears.
    val editingItem = remember { mutableStateOf<ShoppingItem?>(null) }
    var selectedItem by editingItem
    // The filter, the personal toggle and the done toggle use rememberSaveable, so they survive
    // configuration changes. "all" is the starting filter.
    val filter = rememberSaveable { mutableStateOf("all") }
    val onlyPersonal = rememberSaveable { mutableStateOf(false) }
    val showDone = rememberSaveable { mutableStateOf(false) }
    val undoEntry by model.undoEntry.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Callbacks are remembered with model as the key, so the same lambda instances are passed on
    // each recomposition.
    UndoSnackbarEffect(
        hostState = snackbarHostState,
        entry = undoEntry,
        onUndo = remember(model) { { model.undo() } },
        onDismiss = remember(model) { { model.clearUndo() } },
    )

    // ShoppingScreenPaddingContent returns something that is then invoked with the scaffold's
    // inner padding.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Покупки") }) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AppExtendedFab("Добавить") { showAddSheet = true }
        },
    ) { innerPadding ->
        ShoppingScreenPaddingContent(
            selectedCategory = filter,
            onlyPersonal = onlyPersonal,
            showCompleted = showDone,
            viewModel = model,
            uiState = uiStateHolder,
            editingItem = editingItem,
        )(innerPadding)
    }

    // ── Шторка добавления ──────────────────────────────────────────────────
    if (showAddSheet) {
        // Подсказки из текущего списка, без повторов по названию
        val suggestions = uiState.items
            .map { PurchaseSuggestion(it.title, it.quantity, it.category) }
            .distinctBy { it.title.lowercase(Locale.ROOT) }
        // The existing note on de-duplication compares titles lowercased with Locale.ROOT, and
        // distinctBy keeps the first match, so "Milk" and then "milk" yield a single "Milk"
        // suggestion.
        ShoppingSheet(
            suggestions = suggestions,
            onDismiss = remember { { showAddSheet = false } },
            onConfirm = remember(model) {
                { title: String, category: String, quantity: String?, isPersonal: Boolean, isUrgent: Boolean ->
                    model.addShoppingItem(
                        title = title,
                        category = category,
                        quantity = quantity,
                        isPersonal = isPersonal,
                        isUrgent = isUrgent,
                    )
                    // The sheet closes right after the values are handed to the model.
                    showAddSheet = false
                }
            },
        )
    }

    // ── Шторка редактирования ──────────────────────────────────────────────
    selectedItem?.let { item ->
        ShoppingSheet(
            existing = item,
            onDismiss = remember { { selectedItem = null } },
            onDelete = if (item.createdBy == currentUserId) {
                // Delete is offered only when the item's createdBy equals the current user id; for
                // anyone else onDelete is null. The item key makes a newly selected item get a
                // lambda that captures its own id.
                remember(item, model) {
                    {
                        model.deleteShoppingItem(item.id)
                        selectedItem = null
                    }
                }
            } else null,
            onConfirm = remember(item, model) {
                { t: String, cat: String, qty: String?, isPersonal: Boolean, isUrgent: Boolean ->
                    model.updateShoppingItem(
                        item.copy(
                            title = t,
                            category = cat,
                            quantity = qty,
                            isPersonal = isPersonal,
                            isUrgent = isUrgent,
                        ),
                    )
                    // copy keeps the id, creator and every other field of the original item,
                    // replacing only the five edited fields.
                    selectedItem = null
                }
            },
        )
    }

    // ── Ошибка ─────────────────────────────────────────────────────────────
    val shoppingError = uiState.error
    // The dialog stays shown while the state carries a non-null error message.
    if (shoppingError != null) {
        // Both dismissing the dialog and pressing OK go through this single remembered clearError
        // call.
        val clearError = remember(model) { { model.clearError() } }
        AlertDialog(
            onDismissRequest = clearError,
            confirmButton = { TextButton(onClick = clearError) { Text("OK") } },
            title = { Text("Ошибка") },
            text = { Text(shoppingError) },
        )
    }
}

/**
 * With allBought true it shows the "everything bought" wording that points to the Completed
 * filter; the default false shows the empty-list wording that points to the Add button.
 */
@Composable
internal fun EmptyShoppingState(allBought: Boolean = false) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services treat the icon as decorative.
        Icon(
            imageVector = Icons.Default.ShoppingCart,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = if (allBought) "Всё куплено" else "Список покупок пуст",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // Wording is chosen by the same allBought flag as the title above, so the two lines always
        // match.
        Text(
            text = if (allBought) "Включите фильтр «Выполненные», чтобы увидеть историю"
            else "Нажмите «Добавить», чтобы добавить первую покупку",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
