/*
 * Calendar screen state holder: it turns the family's event and user streams into filtered,
 * day-sectioned lists and sends create, edit and delete requests to the event repository.
 * loadEvents combines both streams, caches the newest pair in latestEvents and latestUsers, and
 * rebuilds uiState from them. Filter setters and refreshSections rebuild from that same cache
 * without collecting again. selectVisible filters and enriches events, and buildSections buckets
 * its output by day. Edits and deletes take a snapshot from the cache before changing anything and
 * give UndoManager a closure that writes the snapshot back; failures land in uiState.error.
 */
package com.pelvivio.presentation.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.repository.EventRepository
import com.pelvivio.data.repository.UserRepository
import com.pelvivio.data.undo.UndoEntry
import com.pelvivio.data.undo.UndoManager
import com.pelvivio.session.SessionManager
import com.pelvivio.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * Экран календаря: собирает события с UI-обогащением (вычисленным ближайшим
 * появлением, именами участников), раскладывает их по секциям времени,
 * применяет фильтры и создаёт, изменяет и удаляет события с возможностью
 * отмены.
 */
@HiltViewModel
class CalendarViewModel @Inject constructor(
    private val eventRepository: EventRepository,
    private val userRepository: UserRepository,
    private val sessionManager: SessionManager,
    private val undoManager: UndoManager
) : ViewModel() {

    /**
     * Filters, sections, the flat allEvents list, isLoading and error are replaced together
     * through update, so the fields stay consistent with each other.
     */
    private val _uiState = MutableStateFlow(CalendarUiState())
    val uiState: StateFlow<CalendarUiState> = _uiState.asStateFlow()

    /**
     * Member list for pickers, fed by its own subscription in loadMembers and kept separate from
     * the users paired with events in loadEvents.
     */
    private val _members = MutableStateFlow<List<User>>(emptyList())
    val members: StateFlow<List<User>> = _members.asStateFlow()

    /**
     * Exposes the manager's pending undo entry as it is; this class only offers, runs and clears
     * entries.
     */
    val undoEntry: StateFlow<UndoEntry?> = undoManager.entry

    /** Последние сырые снимки для пересборки при смене фильтра без нового `Flow`. */
    private var latestEvents: List<Event> = emptyList()
    private var latestUsers: List<User> = emptyList()

    init {
        // Both collections start at construction, so the family id is read once, when these
        // coroutines start; a later session change does not redirect these streams.
        loadEvents(); loadMembers()
    }

    /**
     * Read on every call, so visibility checks and the delete permission use whichever user the
     * session holds at that moment; with no session the fixed fallback string is used.
     */
    val currentUserId: String get() = sessionManager.userIdOrNull() ?: "temp-user-id"

    private val currentFamilyId: String get() = sessionManager.familyIdOrNull() ?: "demo-family"

    private fun loadMembers() {
        viewModelScope.launch {
            // Each emission replaces the list, sorted by displayName; an exception ends
            // collection, keeps the last list and reports no error.
            try { userRepository.getUsersByFamily(currentFamilyId).collect { list -> _members.value = list.sortedBy { it.displayName } } }
            catch (_: Exception) { }
        }
    }

    // --- Фильтры -----------------------------------------------------------

    fun setHidePast(enabled: Boolean) = updateFilters { it.copy(hidePast = enabled) }
    fun setShowAnniversaries(enabled: Boolean) = updateFilters { it.copy(showAnniversaries = enabled) }
    fun setParticipants(ids: Set<String>) = updateFilters { it.copy(participantIds = ids) }
    fun setOnlyPersonal(enabled: Boolean) = updateFilters { it.copy(onlyPersonal = enabled) }

    /**
     * Filters, sections and allEvents are derived inside one update lambda, so the UI never sees
     * new filters with old sections. Example: setHidePast(true) rebuilds from the cached snapshot
     * and drops the past section.
     */
    private fun updateFilters(transform: (CalendarFilters) -> CalendarFilters) {
        _uiState.update { state ->
            val newFilters = transform(state.filters)
            state.copy(
                filters = newFilters,
                sections = buildSections(latestEvents, latestUsers, newFilters),
                allEvents = selectVisible(latestEvents, latestUsers, newFilters)
            )
        }
    }

    // --- Загрузка и сборка секций -----------------------------------------

    private fun loadEvents() {
        viewModelScope.launch {
            // isLoading stays true until combine has a first value from both streams.
            _uiState.update { it.copy(isLoading = true) }
            try {
                combine(
                    eventRepository.getEvents(currentFamilyId),
                    userRepository.getUsersByFamily(currentFamilyId)
                ) { events, users -> events to users }
                    .collect { (events, users) ->
                        latestEvents = events
                        // Together with the line above, this caches the pair before state is
                        // updated, so filter changes and refreshSections rebuild from the newest
                        // data.
                        latestUsers = users
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                sections = buildSections(events, users, it.filters),
                                allEvents = selectVisible(events, users, it.filters)
                            )
                        }
                    }
            } catch (e: Exception) {
                // A failure in either stream ends the combined collection; after that, sections
                // change only through filters or refreshSections applied to the cached snapshot.
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Принудительно пересобрать секции из последнего снимка — например, когда
     * наступил следующий день, а поток событий сам не менялся.
     */
    fun refreshSections() {
        // buildSections is called without now, so today and tomorrow are recomputed from the clock
        // at this moment.
        _uiState.update { state ->
            state.copy(
                sections = buildSections(latestEvents, latestUsers, state.filters),
                allEvents = selectVisible(latestEvents, latestUsers, state.filters)
            )
        }
    }

    /**
     * Разложить события по секциям времени. Чистая функция (только от входов);
     * `now` можно передать явно, по умолчанию — текущее время.
     */
    internal fun buildSections(
        events: List<Event>,
        users: List<User>,
        filters: CalendarFilters,
        now: Long = System.currentTimeMillis()
    ): List<CalendarSectionUi> {
        // Buckets compare day starts by equality, so events at 00:00 and 23:59 of the same day
        // land in the same bucket.
        val startOfToday = DateUtils.getStartOfDay(now)
        val startOfTomorrow = DateUtils.addDays(startOfToday, 1)

        // Filtering runs again here instead of reusing allEvents, so this function depends only on
        // its arguments.
        val visible = selectVisible(events, users, filters)

        val today = mutableListOf<EventUi>()
        val tomorrow = mutableListOf<EventUi>()
        val later = mutableListOf<EventUi>()
        val past = mutableListOf<EventUi>()

        for (item in visible) {
            // This is the same two-part recurrence test used in selectVisible and effectiveStart,
            // so an event with isRecurring set but a rule DateUtils rejects is treated as one-off
            // in all three places.
            val rec = item.event.isRecurring && DateUtils.isRecurringRule(item.event.recurrenceRule)
            val displayDay = DateUtils.getStartOfDay(item.displayStart)
            // Порядок веток важен: рекуррентные/будущие бакеты проверяются ДО
            // "прошедших".
            when {
                // Example with now on day D: a one-off at D 18:00 goes to today, one at D+1 09:00
                // to tomorrow, one on D+5 to later and one on D-2 to past; a recurring item whose
                // displayDay is D-2 still goes to later.
                displayDay == startOfToday -> today += item
                displayDay == startOfTomorrow -> tomorrow += item
                // Повторяющееся событие никогда не попадает в "Прошедшие":
                // если оно не сегодня и не завтра, оно идёт в "Позже".
                rec || displayDay > startOfTomorrow -> later += item
                else -> past += item
            }
        }

        val result = mutableListOf<CalendarSectionUi>()
        // Sections come out in the fixed order today, tomorrow, later, past, and an empty bucket
        // yields no section; the first three sort by displayStart, earliest first.
        if (today.isNotEmpty()) result += CalendarSectionUi("today", "Сегодня", today.sortedBy { it.displayStart })
        if (tomorrow.isNotEmpty()) result += CalendarSectionUi("tomorrow", "Завтра", tomorrow.sortedBy { it.displayStart })
        if (later.isNotEmpty()) result += CalendarSectionUi("later", "Позже", later.sortedBy { it.displayStart })
        // "hidePast" скрывает секцию прошедших разовых событий.
        if (past.isNotEmpty() && !filters.hidePast) {
            // Sorting newest first puts the most recently finished event at the top of the
            // section.
            result += CalendarSectionUi("past", "Прошедшие", past.sortedByDescending { it.displayStart })
        }
        return result
    }

    internal fun selectVisible(
        events: List<Event>,
        users: List<User>,
        filters: CalendarFilters
    ): List<EventUi> {
        val activeUserId = currentUserId
        // Names are looked up by id; a participant id with no matching user is left out of
        // participantNames.
        val usersById = users.associateBy { it.id }
        // Filters run in sequence: personal visibility, then recurring events hidden unless
        // showAnniversaries is set, then the exact participant set, then onlyPersonal. Participant
        // example: the selection {a, b} matches [b, a] or [a, b, a], because duplicates collapse
        // in toSet, but not [a] or [a, b, c].
        return events
            // Личное событие видно только создателю и участникам.
            .filter { !it.isPersonal || it.createdBy == activeUserId || activeUserId in it.participants }
            .filter { filters.showAnniversaries || !(it.isRecurring && DateUtils.isRecurringRule(it.recurrenceRule)) }
            // Фильтр "с участием": ТОЧНЫЙ набор — события, чей список
            // участников в точности совпадает с выбранным набором.
            // Пустой набор — участник не выбран, фильтр _выключен_ (не
            // «совпадает с ничем»).
            .filter { filters.participantIds.isEmpty() || it.participants.toSet() == filters.participantIds }
            .filter { !filters.onlyPersonal || it.isPersonal }
            .map { event ->
                EventUi(
                    event = event,
                    displayStart = effectiveStart(event),
                    participantNames = event.participants.mapNotNull { usersById[it]?.displayName }
                )
            }
    }

    /**
     * Ближайшее появление повторяющегося события. Разовое событие использует
     * своё поле `time`, а не полночь дня.
     */
    private fun effectiveStart(event: Event): Long =
        if (event.isRecurring && DateUtils.isRecurringRule(event.recurrenceRule)) {
            // The rule, the stored date and the time string are passed through; DateUtils decides
            // what nextOccurrence returns for a given rule.
            DateUtils.nextOccurrence(event.recurrenceRule, event.date, event.time)
        } else {
            // A one-off event uses its stored date with its HH:mm time applied.
            applyTime(event.date, event.time)
        }

    /**
     * Применить поле `time` ("HH:mm") к дню [dayStart]; при пустом или
     * некорректном `time` — вернуть [dayStart] как есть.
     */
    internal fun applyTime(dayStart: Long, time: String?): Long {
        // Examples: null or an empty string returns dayStart; "9" has no minute part and returns
        // dayStart; "25:70" is clamped to 23:59; "07:05:30" uses 07:05 and ignores the rest.
        if (time.isNullOrBlank()) return dayStart
        val parts = time.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: return dayStart
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: return dayStart
        // Calendar.getInstance uses the default time zone, as SimpleDateFormat in timeString does,
        // so a time written by timeString reads back to the same wall-clock minute.
        val cal = Calendar.getInstance().apply { timeInMillis = dayStart }
        cal.set(Calendar.HOUR_OF_DAY, hour.coerceIn(0, 23))
        cal.set(Calendar.MINUTE, minute.coerceIn(0, 59))
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * Locale.US keeps the digits ASCII so that applyTime's toIntOrNull can parse the result; a new
     * formatter is built on each call, so coroutines share no SimpleDateFormat instance.
     */
    private fun timeString(timestamp: Long): String =
        SimpleDateFormat("HH:mm", Locale.US).format(Date(timestamp))

    // --- CRUD --------------------------------------------------------------

    /**
     * Разовое событие по умолчанию. Повторяющееся событие идёт через эту же
     * функцию с непустым [recurrenceRule]: `isRecurring =
     * DateUtils.isRecurringRule(recurrenceRule)` вычисляем, а не задаём.
     */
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
                // The rule is normalized first and the recurrence flag is derived from the
                // normalized value, so the two stored fields agree.
                val rule = DateUtils.normalizeRule(recurrenceRule)
                // date receives the full timestamp, not its day start; effectiveStart still lands
                // on the same minute because applyTime overwrites hour, minute, second and
                // millisecond. No undo entry is offered for creation.
                eventRepository.createEvent(
                    familyId = currentFamilyId,
                    title = title,
                    description = null,
                    date = timestamp,
                    time = timeString(timestamp),
                    isAllDay = false,
                    isRecurring = DateUtils.isRecurringRule(rule),
                    recurrenceRule = rule,
                    hasReminder = false,
                    reminderMinutes = null,
                    location = location,
                    color = null,
                    createdBy = currentUserId,
                    participants = participants,
                    isPersonal = isPersonal
                )
            } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun updateEvent(
        base: Event,
        title: String,
        timestamp: Long,
        location: String?,
        participants: List<String>,
        isPersonal: Boolean,
        recurrenceRule: String? = null
    ) {
        viewModelScope.launch {
            try {
                // Снимок до редактирования — для отмены.
                val before = latestEvents.firstOrNull { it.id == base.id } ?: base
                val rule = DateUtils.normalizeRule(recurrenceRule)
                // Unlike addEvent, date is stored as the day start and the clock time goes only
                // into time.
                val startOfDay = DateUtils.getStartOfDay(timestamp)
                eventRepository.updateEvent(
                    base.copy(
                        title = title,
                        date = startOfDay,
                        time = timeString(timestamp),
                        isAllDay = false,
                        isRecurring = DateUtils.isRecurringRule(rule),
                        recurrenceRule = rule,
                        participants = participants,
                        isPersonal = isPersonal,
                        location = location
                    )
                )
                // The entry is offered only after updateEvent returns without throwing, and undo
                // writes the whole before row back, so every field of the edit is reverted.
                undoManager.offer(UndoEntry("Изменено: $title") { eventRepository.updateEvent(before) })
            } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    /**
     * Удалить событие; удалять может только его создатель. После удаления
     * предлагается отмена.
     */
    fun deleteEvent(eventId: String) {
        viewModelScope.launch {
            try {
                // Снимок до удаления — для отмены.
                val before = latestEvents.firstOrNull { it.id == eventId } ?: return@launch
                // Permission rests only on createdBy matching the current session user; other
                // participants of the event cannot delete it.
                if (before.createdBy != currentUserId) {
                    _uiState.update { it.copy(error = "Удалить может только создатель события") }
                    return@launch
                }
                eventRepository.deleteEvent(eventId)
                // The restore goes through updateEvent with isDeleted cleared on the snapshot
                // rather than through createEvent, so the event keeps its id.
                undoManager.offer(UndoEntry("Удалено: ${before.title}") { eventRepository.updateEvent(before.copy(isDeleted = false)) })
            } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    /** Отменить последнее действие (если ещё доступно). */
    fun undo() {
        viewModelScope.launch {
            // Exceptions thrown by the stored undo closure show up as uiState.error.
            try { undoManager.undo() } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun clearUndo() = undoManager.clear()

    /**
     * Only error is reset; all other state fields keep their values.
     */
    fun clearError() = _uiState.update { it.copy(error = null) }
}
