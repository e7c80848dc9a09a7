/*
 * Holds the state of a family task list screen. On creation it starts collecting the family's
 * tasks and members from the repositories. It hides personal tasks that other users created and
 * orders active tasks before completed ones. Add, update, toggle, move and delete only write
 * through TaskRepository, and the list on screen changes only when the collected flow emits again.
 * Update, toggle and delete hand UndoManager an entry that writes the earlier task back, and
 * undo() runs that entry. Any failure is put in uiState.error until clearError() resets it.
 */
package com.pelvivio.presentation.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.repository.TaskRepository
import com.pelvivio.data.repository.UserRepository
import com.pelvivio.data.undo.UndoEntry
import com.pelvivio.data.undo.UndoManager
import com.pelvivio.session.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TaskViewModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val userRepository: UserRepository,
    private val sessionManager: SessionManager,
    private val undoManager: UndoManager,
) : ViewModel() {

    /**
     * Without a session these fixed fallback ids are used, so every query and write still gets a
     * non-null family and user id.
     */
    private fun currentFamilyId(): String = sessionManager.familyIdOrNull() ?: "demo-family"
    private fun currentUserId(): String = sessionManager.userIdOrNull() ?: "temp-user-id"
    fun getCurrentUserId(): String = currentUserId()

    private val _uiState = MutableStateFlow(TasksUiState())
    val uiState: StateFlow<TasksUiState> = _uiState.asStateFlow()

    private val _members = MutableStateFlow<List<User>>(emptyList())
    val members: StateFlow<List<User>> = _members.asStateFlow()

    /** Последнее действие, доступное для отмены — для snackbar с Undo. */
    val undoEntry: StateFlow<UndoEntry?> = undoManager.entry

    /**
     * Each call launches its own coroutine, so tasks and members load independently and neither
     * waits for the other.
     */
    init {
        loadTasks()
        loadMembers()
    }

    private fun loadTasks() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val myId = currentUserId()
                // collect keeps running while the flow emits, and isLoading stays true until the
                // first list arrives. An exception ends the subscription for good, because nothing
                // here retries it.
                taskRepository.getTasks(currentFamilyId()).collect { list ->
                    val filtered = list.filter {
                        // If my id is "u1", a personal task created by "u2" is dropped, while my
                        // own personal tasks and every non-personal task are kept.
                        !(it.isPersonal && it.createdBy != myId)
                    }
                    // sortTasks puts false before true, so active tasks come first, ordered by
                    // position. For example, active positions 2000 and 1000 and a completed task
                    // at 500 come out as 1000, 2000, 500.
                    _uiState.update { it.copy(isLoading = false, tasks = sortTasks(filtered)) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message, isLoading = false) }
            }
        }
    }

    private fun loadMembers() {
        viewModelScope.launch {
            try {
                // A member list that fails to load leaves the previous value in place, which is an
                // empty list until the first successful load.
                userRepository.getUsersByFamily(currentFamilyId()).collect { list ->
                    _members.value = list.sortedBy { it.displayName }
                }
            } catch (_: Exception) {
                // Список участников — вспомогательные данные: падение загрузки не ломает экран.
            }
        }
    }

    /** Сначала активные (по position), потом выполненные. */
    private fun sortTasks(tasks: List<Task>): List<Task> =
        tasks.sortedWith(compareBy({ it.isCompleted }, { it.position }))

    // region Add / Update / Toggle

    /** Позиция для новой активной задачи — в самом конце списка активных. */
    private fun nextPosition(): Long =
        (_uiState.value.tasks.filter { !it.isCompleted }.maxOfOrNull { it.position } ?: 0L) + 1000L

    /**
     * nextPosition takes the highest active position in the current uiState and adds 1000. Active
     * tasks at 1000 and 3000 give 4000, and an empty list gives 1000.
     */
    fun addTask(title: String, priority: String, assignedTo: String, isPersonal: Boolean = false) {
        viewModelScope.launch {
            try {
                val familyId = currentFamilyId()
                // A blank assignee means the task is assigned to its creator.
                val resolvedAssignedTo = assignedTo.ifBlank { currentUserId() }
                val createdBy = currentUserId()
                taskRepository.createTask(
                    familyId = familyId,
                    title = title,
                    description = null,
                    dueDate = null,
                    assignedTo = resolvedAssignedTo,
                    isRecurring = false,
                    repeatPattern = null,
                    hasReminder = false,
                    reminderMinutes = null,
                    priority = priority,
                    createdBy = createdBy,
                    isPersonal = isPersonal,
                    position = nextPosition(),
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun updateTask(task: Task) {
        viewModelScope.launch {
            try {
                // The previous version comes from the on-screen snapshot and is read before the
                // write. An undo entry is offered only if that version was found and actually
                // differs from the new task.
                val before = _uiState.value.tasks.find { it.id == task.id }
                taskRepository.updateTask(task)
                if (before != null && before != task) {
                    undoManager.offer(
                        UndoEntry("Изменено: ${task.title}") { taskRepository.updateTask(before) },
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun toggleTaskCompleted(taskId: String) {
        viewModelScope.launch {
            try {
                // An id that is not in the current list does nothing and offers no undo.
                val task = _uiState.value.tasks.find { it.id == taskId } ?: return@launch
                val newCompleted = !task.isCompleted
                taskRepository.updateTask(
                    task = task.copy(
                        isCompleted = newCompleted,
                        completedAt = if (newCompleted) System.currentTimeMillis() else null,
                    ),
                )
                val label = if (newCompleted) "Выполнено: ${task.title}" else "Возвращено: ${task.title}"
                undoManager.offer(UndoEntry(label) { taskRepository.updateTask(task) })
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Перемещение активной задачи [id] на позицию [toIndex] среди активных (drag & drop).
     * Новый порядок активных задач целиком передаётся в репозиторий.
     */
    fun moveTask(id: String, toIndex: Int) {
        val active = _uiState.value.tasks.filter { !it.isCompleted }
        val fromIndex = active.indexOfFirst { it.id == id }
        if (fromIndex < 0) return
        // fromIndex >= 0 means the active list is not empty, so the range is valid. With active
        // [A,B,C] and moveTask(A, 5), the target is clamped to 2 and the result is [B,C,A].
        val target = toIndex.coerceIn(0, active.size - 1)
        if (target == fromIndex) return

        val reordered = active.toMutableList()
        // The target index applies to the list after removal, which gives the usual drag-and-drop
        // meaning.
        reordered.add(target, reordered.removeAt(fromIndex))

        viewModelScope.launch {
            try {
                // Only active ids are sent, so completed tasks are not part of the new order.
                taskRepository.reorderTasks(reordered.map { it.id })
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    // endregion

    // region Delete + Undo

    fun deleteTask(taskId: String) {
        viewModelScope.launch {
            try {
                val task = _uiState.value.tasks.find { it.id == taskId }
                // Only the creator may delete. A task missing from the snapshot skips this check,
                // is deleted anyway, and gets no undo entry.
                if (task != null && task.createdBy != currentUserId()) {
                    _uiState.update { it.copy(error = "Удалить может только создатель задачи") }
                    return@launch
                }
                taskRepository.deleteTask(taskId)
                if (task != null) {
                    // Восстановление — снятие флага удаления, а не повторная вставка.
                    undoManager.offer(
                        UndoEntry("Удалено: ${task.title}") {
                            // The undo writes the captured task back with isDeleted set to false.
                            taskRepository.updateTask(task.copy(isDeleted = false))
                        },
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /** Отменить последнее действие. */
    fun undo() {
        viewModelScope.launch {
            try {
                // Whatever the latest entry's action throws is shown as a screen error.
                undoManager.undo()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun clearUndo() {
        undoManager.clear()
    }

    fun clearError() {
        // Only error is reset, and the tasks and isLoading keep their current values.
        _uiState.update { it.copy(error = null) }
    }

    // endregion
}
