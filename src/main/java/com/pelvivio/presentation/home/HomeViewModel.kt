/*
 * Feeds the home screen: on creation it starts one long-lived coroutine per repository stream
 * (tasks, events, active shopping items, all shopping items) plus one for family members, and each
 * coroutine filters what the current user may see before writing into a single HomeUiState flow
 * through update. Writes go the other way: the toggle and add methods only call repositories and
 * never edit the lists, so the screen changes only when a stream emits again. User and family ids
 * come from the session, with fixed fallbacks. A failure in any write method goes into error and
 * stays there until clearError resets it.
 */
package com.pelvivio.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.repository.EventRepository
import com.pelvivio.data.repository.ShoppingRepository
import com.pelvivio.data.repository.TaskRepository
import com.pelvivio.data.repository.UserRepository
import com.pelvivio.session.SessionManager
import com.pelvivio.util.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shared items are visible to everyone, and a personal item only to its creator, so a personal
 * item with a null createdBy is hidden from every user.
 */
fun isVisibleForUser(isPersonal: Boolean, createdBy: String?, me: String): Boolean =
    !isPersonal || createdBy == me

/**
 * Events add a third case: a personal event is also shown to anyone in its participants. Example:
 * personal, createdBy "a", participants ["b"], me "b" gives true.
 */
fun isEventVisibleForUser(
    event: Event,
    me: String
): Boolean = !event.isPersonal || event.createdBy == me || me in event.participants

/**
 * A one-time event falls on the day of its date; a recurring one on every day it recurs, from its
 * own date on.
 */
fun isEventOnDay(event: Event, dayStart: Long): Boolean =
    if (event.isRecurring && DateUtils.isRecurringRule(event.recurrenceRule)) {
        // The occurrence that nextOccurrence computes relative to dayStart is cut to its day start
        // and must equal dayStart exactly, so dayStart itself must come from getStartOfDay or
        // nothing ever matches.
        DateUtils.getStartOfDay(DateUtils.nextOccurrence(event.recurrenceRule, event.date, event.time, dayStart)) == dayStart
    } else {
        // Non-recurring events, and recurring ones whose rule isRecurringRule rejects, match only
        // on the day of their own date.
        DateUtils.getStartOfDay(event.date) == dayStart
    }

/**
 * All collectors and writes run in viewModelScope, so they are cancelled when the ViewModel is
 * cleared.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val eventRepository: EventRepository,
    private val shoppingRepository: ShoppingRepository,
    private val userRepository: UserRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Four collectors write different fields of this one state, and each uses update so that no
     * collector overwrites another's change.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Kept apart from uiState and re-sorted by displayName on each emission.
     */
    private val _members = MutableStateFlow<List<User>>(emptyList())
    val members: StateFlow<List<User>> = _members.asStateFlow()

    /**
     * Read again from the session on each access; with no session, the fixed fallback id is used
     * both for filtering and as createdBy or completedBy.
     */
    val currentUserId: String
        get() = sessionManager.userIdOrNull() ?: "temp-user-id"

    /**
     * Read on each call, so every stream and every write uses the family id current at that
     * moment.
     */
    private fun currentFamilyId(): String =
        sessionManager.familyIdOrNull() ?: "demo-family"

    /**
     * Both loaders only launch coroutines and return at once; the data arrives later as the
     * streams emit.
     */
    init {
        loadTodayData()
        loadMembers()
    }

    private fun loadMembers() {
        viewModelScope.launch {
            try {
                // collect suspends for as long as the stream lives, and an exception ends this
                // coroutine and keeps the last member list.
                userRepository.getUsersByFamily(currentFamilyId()).collect { members ->
                    _members.value = members.sortedBy { it.displayName }
                }
            } catch (_: Exception) { }
        }
    }

    private fun loadTodayData() {
        viewModelScope.launch {
            // isLoading turns false only on the first task emission or on a task failure; the
            // other streams never touch it.
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The user id is captured once here, so a later session change does not refilter a
                // stream that is already collecting.
                val userId = currentUserId
                
                // Load tasks (живые обновления)
                taskRepository.getTasks(currentFamilyId()).collect { tasks ->
                    _uiState.update { state ->
                        state.copy(
                            isLoading = false,
                            todayTasks = tasks.filter { task ->
                                isVisibleForUser(task.isPersonal, task.createdBy, userId)
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                // Only a failure in the task stream reaches error. Failures in the member,
                // event and shopping streams are swallowed and leave the last values in place.
                _uiState.update { it.copy(error = e.message, isLoading = false) }
            }
        }

        viewModelScope.launch {
            try {
                val userId = currentUserId
                // today is fixed when this coroutine starts, and every later emission is filtered
                // against that same day start.
                val today = DateUtils.getStartOfDay(System.currentTimeMillis())
                eventRepository.getEvents(currentFamilyId()).collect { events ->
                    _uiState.update { state ->
                        state.copy(todayEvents = events.filter { isEventOnDay(it, today) && isEventVisibleForUser(it, userId) })
                    }
                }
            } catch (_: Exception) { }
        }
        
        // Load active shopping items (только видимые)
        viewModelScope.launch {
            try {
                val userId = currentUserId
                // Active items fill historyItems, not shoppingItems, with the same visibility
                // rule.
                shoppingRepository.getActiveItems(currentFamilyId()).collect { items ->
                    _uiState.update { state ->
                        state.copy(
                            historyItems = items.filter { item ->
                                isVisibleForUser(item.isPersonal, item.createdBy, userId)
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
        }

        viewModelScope.launch {
            try {
                val userId = currentUserId
                // This list feeds urgentItems and is the one toggleShoppingItemBought searches.
                shoppingRepository.getShoppingItems(currentFamilyId()).collect { items ->
                    _uiState.update { state ->
                        state.copy(
                            shoppingItems = items.filter { item ->
                                isVisibleForUser(item.isPersonal, item.createdBy, userId)
                            }
                        )
                    }
                }
            } catch (_: Exception) { }
        }
    }

    fun toggleTaskCompleted(taskId: String) {
        viewModelScope.launch {
            try {
                // The task is looked up in the currently visible list, so an id that is filtered
                // out or not yet loaded does nothing.
                val task = _uiState.value.todayTasks.find { it.id == taskId }
                task?.let {
                    // Completing stamps completedAt with the current time, and un-completing
                    // clears it.
                    taskRepository.updateTask(
                        it.copy(
                            isCompleted = !it.isCompleted,
                            completedAt = if (!it.isCompleted) System.currentTimeMillis() else null
                        )
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun toggleShoppingItemBought(itemId: String) {
        viewModelScope.launch {
            try {
                val item = _uiState.value.shoppingItems.find { it.id == itemId }
                item?.let {
                    // Marking an item bought records the time and the current user; unmarking
                    // clears both.
                    val updates = it.copy(
                        isCompleted = !it.isCompleted,
                        completedAt = if (!it.isCompleted) System.currentTimeMillis() else null,
                        completedBy = if (!it.isCompleted) currentUserId else null
                    )
                    shoppingRepository.updateItem(updates)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Only the message is reset; the lists and isLoading stay as they are.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun addTask(title: String, priority: String, assignedTo: String, isPersonal: Boolean = false) {
        viewModelScope.launch {
            try {
                // A blank assignedTo falls back to the current user, and every task from here has
                // no due date, repeat or reminder.
                taskRepository.createTask(
                    familyId = currentFamilyId(),
                    title = title,
                    description = null,
                    dueDate = null,
                    assignedTo = assignedTo.ifBlank { currentUserId },
                    isRecurring = false,
                    repeatPattern = null,
                    hasReminder = false,
                    reminderMinutes = null,
                    priority = priority,
                    createdBy = currentUserId,
                    isPersonal = isPersonal
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun addEvent(
        title: String,
        timestamp: Long,
        location: String?,
        participants: List<String>,
        isPersonal: Boolean,
        recurrenceRule: String? = null
    ) {
        viewModelScope.launch {
            try {
                // Time of day is formatted from the timestamp in the device's default time zone
                // with US digits, for example "14:05", and stored next to the full timestamp.
                val time = SimpleDateFormat("HH:mm", Locale.US).format(Date(timestamp))
                // isRecurring is derived from the normalized rule, so the two stored fields always
                // agree.
                val normalizedRule = DateUtils.normalizeRule(recurrenceRule)
                eventRepository.createEvent(
                    familyId = currentFamilyId(),
                    title = title,
                    description = null,
                    date = timestamp,
                    time = time,
                    isAllDay = false,
                    isRecurring = DateUtils.isRecurringRule(normalizedRule),
                    recurrenceRule = normalizedRule,
                    hasReminder = false,
                    reminderMinutes = null,
                    location = location,
                    color = null,
                    createdBy = currentUserId,
                    participants = participants,
                    isPersonal = isPersonal
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * On success nothing is written to uiState; the new item appears only through the shopping
     * streams.
     */
    fun addShoppingItem(title: String, category: String, quantity: String?, isPersonal: Boolean = false, isUrgent: Boolean = false) {
        viewModelScope.launch {
            try {
                shoppingRepository.createShoppingItem(
                    familyId = currentFamilyId(),
                    title = title,
                    category = category,
                    quantity = quantity,
                    createdBy = currentUserId,
                    isPersonal = isPersonal,
                    isUrgent = isUrgent
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }
}
