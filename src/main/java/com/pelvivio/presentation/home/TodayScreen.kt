/*
 * Builds the "Сегодня" tab from HomeViewModel's uiState and members. Tasks and purchases are
 * narrowed to the important or urgent ones, plus any ticked during this visit. They are shown with
 * today's events in one sectioned LazyColumn. The floating button opens AddTypeDialog, whose
 * choice picks one of three edit dialogs, and each of those calls an add method on the view model.
 * While the profile is open, it replaces the whole tab.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvivio.presentation.common.ErrorDialog
import com.pelvivio.presentation.common.EmptyState
import com.pelvivio.presentation.common.AppExtendedFab
import com.pelvivio.presentation.common.SectionHeader
import com.pelvivio.util.DateUtils
import java.util.Locale

/**
 * Вкладка «Сегодня»: важные задачи, события дня и важные покупки семьи, быстрое добавление через
 * [AddTypeDialog]. Профиль открывается поверх вкладки; выход из него вызывает [onLogout].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayScreen(
    onLogout: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each new uiState or members value.
    val uiState by viewModel.uiState.collectAsState()
    val members by viewModel.members.collectAsState()
    // Only this flag uses rememberSaveable, so an open profile survives a recreated composition,
    // while the dialog flags and ticked ids reset.
    var showProfile by rememberSaveable { mutableStateOf(false) }
    // Adding takes two steps: showAddType shows the type picker, then addType chooses the edit
    // dialog, with null meaning none.
    var showAddType by remember { mutableStateOf(false) }
    var addType by remember { mutableStateOf<AddItemType?>(null) }
    // A row ticked here keeps its place until the tab is left, so the tick can be taken back.
    var tickedTaskIds by remember { mutableStateOf(emptySet<String>()) }
    // Ids are only ever added while this composition lives. A second tap leaves the id in place
    // and just toggles the item again in the view model.
    var tickedItemIds by remember { mutableStateOf(emptySet<String>()) }

    // The early return skips everything below, including the add dialogs and ErrorDialog, for as
    // long as the profile is shown.
    if (showProfile) {
        ProfileScreen(onLogout = onLogout, onBack = { showProfile = false })
        return
    }

    // A task stays in the list if it is important or its id was ticked here. A task ticked done
    // therefore keeps its row even if it leaves importantTasks, and the order follows todayTasks.
    val tasks = uiState.todayTasks.filter { it.id in tickedTaskIds || it in uiState.importantTasks }
    // Events are shown as they come, without any filtering.
    val events = uiState.upcomingEvents
    val purchases = uiState.shoppingItems.filter { it.id in tickedItemIds || it in uiState.urgentItems }
    // The id is recorded before the view model call, so the row is already pinned when the next
    // uiState arrives.
    val onTaskToggle: (String) -> Unit = { id ->
        tickedTaskIds = tickedTaskIds + id
        viewModel.toggleTaskCompleted(id)
    }
    val onShoppingItemToggle: (String) -> Unit = { id ->
        tickedItemIds = tickedItemIds + id
        viewModel.toggleShoppingItemBought(id)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Сегодня")
                        // The date comes from the current clock each time the title recomposes.
                        Text(
                            DateUtils.formatDate(System.currentTimeMillis()),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { showProfile = true }) {
                        Icon(Icons.Default.AccountCircle, contentDescription = "Профиль")
                    }
                },
            )
        },
        floatingActionButton = {
            AppExtendedFab("Добавить") { showAddType = true }
        },
    ) { padding ->
        if (uiState.isLoading) {
            // While loading, the spinner replaces the whole list, so the empty state is not shown.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The 96.dp bottom padding keeps the last row clear of the floating button. Keys carry a
            // prefix per section, so ids from different tables never collide.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (tasks.isNotEmpty()) {
                    // Header keys such as "h_tasks" have no item prefix, so they cannot clash with
                    // item keys.
                    item(key = "h_tasks") { ImportantTasksHeader(uiState)(this) }
                    // For example, task id "5" gets the key "t_5", while event id "5" gets "e_5".
                    items(
                        count = tasks.size,
                        key = TaskItemKey({ "t_" + it.id }, tasks),
                        contentType = TaskItemContentType(NullTaskContentType, tasks),
                    ) { index -> TaskItemContent(tasks, onTaskToggle)(this, index) }
                }
                if (events.isNotEmpty()) {
                    item(key = "h_events") {
                        SectionHeader(
                            title = "События сегодня",
                            icon = Icons.Default.Event,
                            count = events.size.toString()
                        )
                    }
                    items(
                        count = events.size,
                        key = EventItemKey({ "e_" + it.id }, events),
                        contentType = EventItemContentType(NullEventContentType, events),
                    ) { index -> EventItemContent(events)(this, index) }
                }
                if (purchases.isNotEmpty()) {
                    item(key = "h_urgent") { UrgentItemsHeader(uiState)(this) }
                    items(
                        count = purchases.size,
                        key = ShoppingItemKey({ "s_" + it.id }, purchases),
                        contentType = ShoppingItemContentType(NullShoppingContentType, purchases),
                    ) { index -> ShoppingItemContent(purchases, onShoppingItemToggle)(this, index) }
                }
                // The empty state appears only when all three sections are empty after filtering.
                if (tasks.isEmpty() && events.isEmpty() && purchases.isEmpty()) {
                    item(key = "empty") { EmptyDayState() }
                }
            }
        }
    }

    // Choosing a type closes the picker and sets addType in the same click, so the picker and an
    // edit dialog are never shown together.
    if (showAddType) {
        AddTypeDialog(
            onSelect = { type ->
                showAddType = false
                addType = type
            },
            onDismiss = { showAddType = false },
        )
    }

    // Every dismiss and confirm resets addType to null, which closes the dialog.
    when (addType) {
        AddItemType.TASK -> TaskEditDialog(
            members = members,
            defaultAssigneeId = viewModel.currentUserId,
            onDismiss = { addType = null },
            onConfirm = { title, priority, assignedTo, isPersonal ->
                viewModel.addTask(title, priority, assignedTo, isPersonal)
                addType = null
            },
        )
        // A blank location is stored as null rather than as an empty string.
        AddItemType.EVENT -> EventEditDialog(
            members = members,
            defaultParticipantId = viewModel.currentUserId,
            onDismiss = { addType = null },
            onConfirm = { title, dateTime, location, participants, isPersonal, recurrenceRule ->
                viewModel.addEvent(title, dateTime, location.ifBlank { null }, participants, isPersonal, recurrenceRule)
                addType = null
            },
        )
        // distinctBy keeps the first purchase for each lowercased title, so with "Milk" then
        // "milk" only the first is suggested.
        AddItemType.SHOPPING -> ShoppingEditDialog(
            // Suggestions come from the family's purchases, one per title.
            suggestions = uiState.shoppingItems
                .map { PurchaseSuggestion(it.title, it.quantity, it.category) }
                .distinctBy { it.title.lowercase(Locale.ROOT) },
            onDismiss = { addType = null },
            onConfirm = { title, category, quantity, isPersonal ->
                // "urgent" is offered beside the categories, but the lists read the isUrgent flag
                // and group by the real categories, so an urgent purchase is stored as a flagged
                // one in the first category.
                val isUrgent = category == "urgent"
                viewModel.addShoppingItem(
                    title = title,
                    category = if (isUrgent) "groceries" else category,
                    quantity = quantity.ifBlank { null },
                    isPersonal = isPersonal,
                    isUrgent = isUrgent,
                )
                addType = null
            },
        )
        null -> Unit
    }

    // The error dialog is driven by uiState.error and clears it through the view model.
    ErrorDialog(uiState.error, viewModel::clearError)
}

/**
 * This is the empty state for a day with no tasks, events or purchases left after filtering.
 */
@Composable
private fun EmptyDayState() =
    EmptyState(Icons.Default.WbSunny, "На сегодня ничего нет", "Нажмите «Добавить», чтобы добавить задачу, событие или покупку")
