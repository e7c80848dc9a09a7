/*
 * Shows the tasks screen body: a centered progress spinner while the state reports loading,
 * otherwise the full task list. The screen's state holders come in from the caller. Each
 * recomposition reads their current values, and the callbacks write straight back to them. So the
 * completed and personal filters, the assignee picker flag and the task being edited belong to the
 * caller. Only moving a task and toggling its completion go through the view model.
 */
package com.pelvivio.presentation.tasks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User

internal class TasksScreenContent(
    private val showCompleted: MutableState<Boolean>,
    private val onlyPersonal: MutableState<Boolean>,
    private val viewModel: TaskViewModel,
    private val uiState: State<TasksUiState>,
    private val members: State<List<User>>,
    private val selectedAssigneeId: MutableState<String?>,
    private val showAssigneePicker: MutableState<Boolean>,
    private val editingTask: MutableState<Task?>
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        if (uiState.value.isLoading) {
            // Padding by the scaffold's paddingValues keeps the spinner centered in the space left
            // by the bars.
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            TasksContent(
                state = uiState.value,
                memberNames = members.value.associate { it.id to it.displayName },
                selectedAssigneeId = selectedAssigneeId.value,
                assigneeFilterLabel = assigneeFilterLabel(
                    members.value.firstOrNull {
                        // The label gets null when no assignee is selected or the selected id
                        // matches no loaded member.
                        it.id == selectedAssigneeId.value
                    }?.displayName
                ),
                onOpenAssigneePicker = { showAssigneePicker.value = true },
                showCompleted = showCompleted.value,
                onShowCompletedChange = { showCompleted.value = it },
                onlyPersonal = onlyPersonal.value,
                onOnlyPersonalChange = { onlyPersonal.value = it },
                onMove = { id, index -> viewModel.moveTask(id, index) },
                onToggle = { viewModel.toggleTaskCompleted(it) },
                onEdit = { editingTask.value = it },
                paddingValues = paddingValues
            )
        }
    }
}
