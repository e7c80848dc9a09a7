package com.pelvivio.presentation.tasks

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.common.FamilyTopBar
import com.pelvivio.presentation.common.MemberPickerSheet
import com.pelvivio.presentation.common.UndoSnackbarEffect
import com.pelvivio.presentation.home.TaskSheet

@Composable
fun TasksScreen(
    viewModel: TaskViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val members by viewModel.members.collectAsState()
    val currentUserId = viewModel.currentUserId
    // The sheet flags and selectedTask use plain remember, so they reset after recreation. The
    // three filters use rememberSaveable and are kept.
    var showAddSheet by remember { mutableStateOf(false) }
    var selectedTask by remember { mutableStateOf<Task?>(null) }
    var assigneeFilter by rememberSaveable { mutableStateOf<String?>(null) }
    var showAssigneePicker by remember { mutableStateOf(false) }
    var showCompleted by rememberSaveable { mutableStateOf(false) }
    var mineOnly by rememberSaveable { mutableStateOf(false) }
    val undoEntry by viewModel.undoEntry.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Undo restores through the view model. Dismissing the snackbar without undo clears the
    // pending entry.
    UndoSnackbarEffect(
        hostState = snackbarHostState,
        entry = undoEntry,
        onUndo = { viewModel.undo() },
        onDismissed = { viewModel.clearUndo() },
    )

    Scaffold(
        topBar = { FamilyTopBar(title = "Задачи") },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AnimatedVisibility(
                visible = !showAddSheet,
                enter = scaleIn(spring(dampingRatio = Spring.DampingRatioMediumBouncy)),
                exit = scaleOut(),
            ) {
                FloatingActionButton(
                    onClick = { showAddSheet = true },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 10.dp,
                        pressedElevation = 14.dp,
                    ),
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Добавить",
                        modifier = Modifier.size(22.dp),
                    )
                }
            }
        },
    ) { padding ->
        TasksContent(
            uiState = uiState,
            memberNames = members.associate { it.id to it.name },
            assigneeId = assigneeFilter,
            assigneeName = assigneeFilter?.let { id -> members.find { it.id == id }?.name },
            onPickAssignee = { showAssigneePicker = true },
            onShowCompletedChange = { showCompleted = it },
            showCompleted = showCompleted,
            onlyMine = mineOnly,
            onOnlyMineChange = { mineOnly = it },
            onItemAction = { id, action ->
                when (action) {
                    // Code 0 opens the editor, looking in activeItems first and then
                    // completedItems. Code 1 deletes only ids found in activeItems, and code 2
                    // only ids found in completedItems. Any other code does nothing.
                    0 -> selectedTask = uiState.activeItems.find { it.id == id }
                        ?: uiState.completedItems.find { it.id == id }
                    1 -> uiState.activeItems.find { it.id == id }?.let { viewModel.deleteTask(id) }
                    2 -> uiState.completedItems.find { it.id == id }?.let { viewModel.deleteTask(id) }
                }
            },
            onToggle = { id ->
                uiState.activeItems.find { it.id == id }?.let { t ->
                    val wasActive = !(t.isCompleted || t.status == "done")
                    // wasActive is read before toggling. A task counts as done if either
                    // isCompleted or status "done" is set, so the award is only requested when a
                    // task moves out of the active state. Ids not found in activeItems are ignored
                    // by this callback.
                    viewModel.toggleCompleted(id)
                    if (wasActive) viewModel.awardTaskComplete(id)
                }
            },
            onEdit = { selectedTask = it },
            padding = padding,
        )
    }

    if (showAddSheet) {
        TaskSheet(
            members = members,
            currentUserId = currentUserId,
            onDismiss = { showAddSheet = false },
            onSave = { title, priority, assignedTo, reminder ->
                viewModel.addTask(title, priority, assignedTo, reminder)
                showAddSheet = false
            },
        )
    }

    // A delete callback is passed only when the current user created the task. For everyone else
    // onDelete is null.
    selectedTask?.let { task ->
        TaskSheet(
            members = members,
            currentUserId = currentUserId,
            taskToEdit = task,
            onDelete = if (task.createdBy == currentUserId) {
                {
                    viewModel.deleteTask(task.id)
                    selectedTask = null
                }
            } else {
                null
            },
            onDismiss = { selectedTask = null },
            onSave = { title, priority, assignedTo, reminder ->
                viewModel.updateTask(
                    task.copy(
                        title = title,
                        dueDate = null,
                        assignedTo = assignedTo,
                        priority = priority,
                        reminder = reminder,
                    ),
                )
                selectedTask = null
            },
        )
    }

    if (showAssigneePicker) {
        // The picker works as a single choice. Confirming an empty selection sets the filter back
        // to null, which means no assignee filter.
        MemberPickerSheet(
            title = "Исполнитель",
            members = members,
            selectedMemberIds = assigneeFilter?.let(::setOf).orEmpty(),
            multiSelect = false,
            onDismiss = { showAssigneePicker = false },
            onConfirm = { ids -> assigneeFilter = ids.firstOrNull() },
        )
    }

    // Both the OK button and dismissing the dialog clear the error, which closes it.
    uiState.error?.let { error ->
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = {
                TextButton(onClick = viewModel::clearError) { Text("OK") }
            },
            title = { Text("Ошибка") },
            text = { Text(error) },
        )
    }
}

@Composable
private fun TasksContent(
    uiState: TasksUiState,
    memberNames: Map<String, String>,
    assigneeId: String?,
    assigneeName: String?,
    onPickAssignee: () -> Unit,
    showCompleted: Boolean,
    onShowCompletedChange: (Boolean) -> Unit,
    onlyMine: Boolean,
    onOnlyMineChange: (Boolean) -> Unit,
    onItemAction: (String, Int) -> Unit,
    onToggle: (String) -> Unit,
    onEdit: (Task) -> Unit,
    padding: PaddingValues,
) {
    // Подсказка показывается только без активных фильтров
    val noFilters = assigneeId == null && !showCompleted && !onlyMine
    val active = filterTasks(uiState.activeItems, assigneeId, onlyMine, true)
    val completed = filterTasks(uiState.completedItems, assigneeId, onlyMine, true)

    // The 96.dp bottom padding keeps the last row clear of the floating button.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Every key in this list must be unique, including the fixed keys "filters", "h_active",
        // "h_done", "empty" and "empty2". Task ids share the same key space, so an id present in
        // both the active and completed lists would produce a duplicate key.
        item(key = "filters") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = assigneeId != null,
                    onClick = onPickAssignee,
                    label = { Text(assigneeName ?: "Исполнитель") },
                )
                FilterChip(
                    selected = onlyMine,
                    onClick = { onOnlyMineChange(!onlyMine) },
                    label = { Text("Мои") },
                )
                FilterChip(
                    selected = showCompleted,
                    onClick = { onShowCompletedChange(!showCompleted) },
                    label = { Text("Выполненные") },
                )
            }
        }

        if (active.isNotEmpty()) {
            item(key = "h_active") {
                Text(
                    text = "Активные · ${active.size}",
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // The index is used only to place the hint under the first active row.
            itemsIndexed(active, key = { _, t -> t.id }) { index, task ->
                Column {
                    ListItem(
                        headlineContent = { Text(task.title) },
                        supportingContent = { Text(taskMeta(task, memberNames)) },
                        leadingContent = {
                            Checkbox(checked = false, onCheckedChange = { onToggle(task.id) })
                        },
                        trailingContent = {
                            IconButton(onClick = { onItemAction(task.id, 1) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Удалить")
                            }
                        },
                        modifier = Modifier.clickable { onEdit(task) },
                    )
                    // With any filter on, the first row may not be the first task, so the hint is
                    // shown only when no filter is set.
                    if (noFilters && index == 0) {
                        Text(
                            text = "Нажмите на задачу, чтобы изменить её",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }

        if (showCompleted && completed.isNotEmpty()) {
            item(key = "h_done") {
                Text(
                    text = "Выполненные · ${completed.size}",
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            items(completed, key = { it.id }) { task ->
                ListItem(
                    headlineContent = { Text(task.title) },
                    supportingContent = { Text(taskMeta(task, memberNames)) },
                    leadingContent = {
                        Checkbox(checked = true, onCheckedChange = { onToggle(task.id) })
                    },
                    modifier = Modifier.clickable { onEdit(task) },
                )
            }
        }

        // allDone reads the unfiltered completedItems. So with filters on, the "all done" message
        // can appear even when the hidden completed list matches nothing. When completed tasks are
        // shown and some match, neither empty state is added.
        if (active.isEmpty() && !showCompleted) {
            item(key = "empty") {
                EmptyTasksState(allDone = uiState.completedItems.isNotEmpty())
            }
        } else if (active.isEmpty() && showCompleted && completed.isEmpty()) {
            item(key = "empty2") {
                EmptyTasksState()
            }
        }
    }
}

private fun taskMeta(task: Task, memberNames: Map<String, String>): String {
    // A null, blank or unknown assignee id gives no name. The line then shows only the priority
    // label.
    val assignee = task.assignedTo?.takeIf { it.isNotBlank() }?.let { memberNames[it] }
    return if (assignee != null) {
        "${priorityLabel(task.priority)} · Исполнитель: $assignee"
    } else {
        priorityLabel(task.priority)
    }
}

@Composable
private fun EmptyTasksState(allDone: Boolean = false) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = if (allDone) "Все задачи выполнены" else "Задач нет",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (allDone) {
                "Включите фильтр «Выполненные», чтобы увидеть историю"
            } else {
                "Нажмите «Добавить», чтобы добавить первую задачу"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Any value other than "high" or "low", including an empty string, is labelled as normal priority.
 */
internal fun priorityLabel(priority: String): String = when (priority) {
    "high" -> "Высокий"
    "low" -> "Низкий"
    else -> "Обычный"
}
