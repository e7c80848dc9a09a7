/*
 * Shows the task list screen and its dialogs. TasksScreen collects the view model's UI state,
 * members and undo entry, and hands raw state holders to TasksScreenContent for the list body, so
 * writes made there show up here. Bottom sheets for adding, editing and choosing an assignee
 * filter, an undo snackbar and an error dialog are drawn after the Scaffold whenever their state
 * says so. TasksContent filters the active and completed tasks and builds a LazyColumn of a filter
 * row, group headers, task rows and empty states. taskMeta and priorityLabel turn a task's
 * priority and assignee into caption text.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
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
    // Each flow is kept both as its State holder, to pass to TasksScreenContent, and as a
    // delegated value for reads in this function; getCurrentUserId is called again on every
    // recomposition.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val membersHolder = viewModel.members.collectAsState()
    val members by membersHolder
    val currentUserId = viewModel.getCurrentUserId()
    // The sheet flags and selectedTask use plain remember, so they reset after recreation. The
    // three filters use rememberSaveable and are kept. The holders go to TasksScreenContent as
    // they are.
    var showAddSheet by remember { mutableStateOf(false) }
    // This holder is shared with TasksScreenContent, so setting it to a task there opens the edit
    // sheet below, and setting it back to null closes it.
    val editingTask = remember { mutableStateOf<Task?>(null) }
    var selectedTask by editingTask
    val assigneeFilterHolder = rememberSaveable { mutableStateOf<String?>(null) }
    var assigneeFilter by assigneeFilterHolder
    // Also passed on as a holder; a true written through it shows the MemberPickerSheet below.
    val assigneePickerHolder = remember { mutableStateOf(false) }
    var showAssigneePicker by assigneePickerHolder
    val showCompleted = rememberSaveable { mutableStateOf(false) }
    val mineOnly = rememberSaveable { mutableStateOf(false) }
    val undoEntry by viewModel.undoEntry.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect gets the view model's current undo entry; choosing undo calls viewModel.undo, and
    // a dismissal clears the entry through clearUndo.
    UndoSnackbarEffect(
        hostState = snackbarHostState,
        entry = undoEntry,
        onUndo = { viewModel.undo() },
        onDismiss = { viewModel.clearUndo() },
    )

    // The FAB is wrapped in AnimatedVisibility keyed to showAddSheet, so it scales out while the
    // add sheet is open and springs back in once the sheet closes.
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
        TasksScreenContent(
            showCompleted = showCompleted,
            onlyPersonal = mineOnly,
            viewModel = viewModel,
            uiState = uiStateHolder,
            members = membersHolder,
            selectedAssigneeId = assigneeFilterHolder,
            showAssigneePicker = assigneePickerHolder,
            editingTask = editingTask,
        )(padding)
    }

    if (showAddSheet) {
        // Confirming adds the task and then closes the sheet; dismissing only closes it, and
        // nothing is added.
        TaskSheet(
            members = members,
            defaultAssigneeId = currentUserId,
            onDismiss = { showAddSheet = false },
            onConfirm = { title, priority, assignedTo, isPersonal ->
                viewModel.addTask(title, priority, assignedTo, isPersonal)
                showAddSheet = false
            },
        )
    }

    // The edit sheet starts from a copy of the task, so only title, assignee, priority and
    // personal flag change, and id, createdBy and every other field are kept for updateTask.
    selectedTask?.let { task ->
        TaskSheet(
            members = members,
            defaultAssigneeId = currentUserId,
            task = task,
            onDelete = if (task.createdBy == currentUserId) {
                {
                    // The delete action exists only when the current user created the task; after
                    // deleteTask, clearing selectedTask removes the sheet.
                    viewModel.deleteTask(task.id)
                    selectedTask = null
                }
            } else {
                // For tasks created by someone else, TaskSheet gets no delete callback.
                null
            },
            onDismiss = { selectedTask = null },
            onConfirm = { title, priority, assignedTo, isPersonal ->
                viewModel.updateTask(
                    task.copy(
                        title = title,
                        assignedTo = assignedTo,
                        priority = priority,
                        isPersonal = isPersonal,
                    ),
                )
                selectedTask = null
            },
        )
    }

    // The assignee filter is single-select: confirming stores the first chosen id, and an empty
    // selection yields null, which removes the filter.
    if (showAssigneePicker) {
        MemberPickerSheet(
            title = "Исполнитель",
            members = members,
            selectedMemberIds = assigneeFilter?.let(::setOf).orEmpty(),
            multiSelect = false,
            onDismiss = { showAssigneePicker = false },
            onConfirm = { ids -> assigneeFilter = ids.firstOrNull() },
        )
    }

    // The dialog stays up while uiState.error is non-null; both the OK button and an outside
    // dismiss call clearError.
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
internal fun TasksContent(
    state: TasksUiState,
    memberNames: Map<String, String>,
    selectedAssigneeId: String?,
    assigneeFilterLabel: String,
    onOpenAssigneePicker: () -> Unit,
    showCompleted: Boolean,
    onShowCompletedChange: (Boolean) -> Unit,
    onlyPersonal: Boolean,
    onOnlyPersonalChange: (Boolean) -> Unit,
    onMove: (String, Int) -> Unit,
    onToggle: (String) -> Unit,
    onEdit: (Task) -> Unit,
    paddingValues: PaddingValues,
) {
    // moveTask counts positions among all active tasks, so the drag handle is offered only while
    // no filter narrows the active list.
    val canReorder = selectedAssigneeId == null && !onlyPersonal
    // Both lists go through filterTasks with the same assignee and personal-only settings, so
    // headers, rows and empty states all see the filtered lists.
    val active = filterTasks(state.activeItems, selectedAssigneeId, onlyPersonal, true)
    val completed = filterTasks(state.completedItems, selectedAssigneeId, onlyPersonal, true)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The filter chips are always the first item, with a fixed key so Compose keeps their slot
        // while the rows below change.
        item(key = "filters") {
            FilterChipsItem(
                selectedAssigneeId, onOpenAssigneePicker, assigneeFilterLabel,
                onlyPersonal, onOnlyPersonalChange, showCompleted, onShowCompletedChange,
            )(this)
        }

        if (active.isNotEmpty()) {
            // Group headers are added only when their list has rows, so an empty group shows
            // neither header nor rows.
            item(key = "h_active") { ActiveGroupHeaderItem(active)(this) }
            // Rows are keyed by task id, so each id must be unique across both lists and must
            // differ from the fixed keys "filters", "h_active", "h_done", "empty" and "empty2".
            itemsIndexed(active, key = { _, t -> t.id }) { index, _ ->
                TasksContentItem(active, memberNames, canReorder, onMove, onToggle, onEdit)(this, index)
            }
        }

        if (showCompleted && completed.isNotEmpty()) {
            item(key = "h_done") { CompletedGroupHeaderItem(completed)(this) }
            // Completed rows go through TaskItemContent, which gets no canReorder or onMove, so
            // done tasks are never dragged.
            itemsIndexed(completed, key = { _, t -> t.id }) { index, _ ->
                TaskItemContent(completed, memberNames, onToggle, onEdit)(this, index)
            }
        }

        // The first empty state reads the unfiltered lists. So with filters on, the "all done"
        // message can appear even when the hidden completed list matches nothing. When completed
        // tasks are shown and some match, neither empty state is added.
        if (active.isEmpty() && !showCompleted) {
            item(key = "empty") { EmptyTasksItem(state)(this) }
        } else if (active.isEmpty() && showCompleted && completed.isEmpty()) {
            item(key = "empty2") {
                // Called with the default allDone = false, so this case shows "Задач нет" and the
                // hint to add a first task.
                EmptyTasksState()
            }
        }
    }
}

/**
 * An assignee is shown only when assignedTo is non-blank and found in memberNames. For example,
 * priority "high" with an id that memberNames maps to a name gives "Высокий · Исполнитель: " plus
 * that name, while a blank or unknown id gives just "Высокий".
 */
internal fun taskMeta(task: Task, memberNames: Map<String, String>): String {
    val assignee = task.assignedTo?.takeIf { it.isNotBlank() }?.let { memberNames[it] }
    return if (assignee != null) {
        "${priorityLabel(task.priority)} · Исполнитель: $assignee"
    } else {
        priorityLabel(task.priority)
    }
}

@Composable
internal fun EmptyTasksState(allDone: Boolean = false) {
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
 * Matching is exact and case-sensitive, so any other value, including "High", an empty string or
 * an unknown level, is labelled "Обычный".
 */
internal fun priorityLabel(priority: String): String = when (priority) {
    "high" -> "Высокий"
    "low" -> "Низкий"
    else -> "Обычный"
}
